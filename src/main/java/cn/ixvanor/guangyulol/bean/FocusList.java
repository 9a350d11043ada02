/*
 * Read-only data holder for one followed-feed item. Its fields have getters only, so they are
 * filled by parsing and never changed afterwards.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * An item of the followed feed; time is "Y-M-D|hh:mm".
 */
public class FocusList {
	private int id;
	private int type;
	private String title;
	private String url;
	private String time;
	private String image;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}

	public String getImage() {
		return image;
	}
}

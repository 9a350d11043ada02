/*
 * Read-only holder of one promotion entry: picture, title, type and url. What the url means
 * depends on the type.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A promotion entry; for type 1 the url holds a game id.
 */
public class Recommand {
	private String image;
	private String title;
	private int type;
	private String url;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}

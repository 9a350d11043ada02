/*
 * Read-only holder of a related game's id, title and thumbnail address.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A related game on the game detail page.
 */
public class Related_Download {
	private int id;
	private String title;
	private String thumb;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}
}

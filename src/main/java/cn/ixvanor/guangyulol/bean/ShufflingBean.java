/*
 * Read-only holder of one banner picture: its id, its type as text, and its thumbnail address.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A banner picture of the recommend page.
 */
public class ShufflingBean {
	private int id;
	private String type;
	private String thumb;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getThumb() {
		return thumb;
	}
}

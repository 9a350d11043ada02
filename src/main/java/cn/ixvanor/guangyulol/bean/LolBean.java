/*
 * Read-only holder shared by several strips, carrying only an id, a title and a picture address.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A game, anchor video or topic in a strip: id, title and picture.
 */
public class LolBean {
	private int id;
	private String title;
	private String image;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}
}

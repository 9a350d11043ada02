/*
 * Read-only holder of a banner's caption, picture address and target url; its fields have getters
 * only.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A banner item of the followed feed.
 */
public class ImageList {
	private String title;
	private String image;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}

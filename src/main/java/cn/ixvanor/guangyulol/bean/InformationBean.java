/*
 * Holds one page of news: a status code, the news items and one promotion. Each item, and the
 * promotion, is a read-only nested holder.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of news: status, items and the promotion shown at row 2.
 */
public class InformationBean {
	/**
	 * status and data are public fields as well as having getters, so callers may read or replace
	 * them directly.
	 */
	public int status;
	/**
	 * Starts empty, so a page without items gives an empty list.
	 */
	public List<Information> data = new ArrayList<Information>();
	private Tuiguang tuiguang;

	public List<Information> getData() {
		return data;
	}

	public Tuiguang getTuiguang() {
		return tuiguang;
	}

	/**
	 * A news item; time is "Y-M-D|hh:mm".
	 */
	public static class Information {
		private int id;
		private int type;
		private String title;
		private String image;
		private String url;
		private String time;

		public int getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}

		public String getTime() {
			return time;
		}
	}

	/**
	 * The promotion of a news page.
	 */
	public static class Tuiguang {
		private String title;
		private String url;
		private String image;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getImage() {
			return image;
		}
	}
}

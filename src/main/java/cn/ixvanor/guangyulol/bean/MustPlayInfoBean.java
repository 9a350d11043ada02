/*
 * Holds one must-play collection page: info describes the collection and list holds its games.
 * Each game is an AppBean, so the download buttons can use it.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A must-play collection with its games.
 */
public class MustPlayInfoBean {
	private PlayInfo info;
	/**
	 * Starts empty, so a collection without games yields an empty list.
	 */
	private List<MustPlayInfoItem> list = new ArrayList<MustPlayInfoItem>();

	public PlayInfo getInfo() {
		return info;
	}

	public List<MustPlayInfoItem> getList() {
		return list;
	}

	/**
	 * The collection itself; create_time is a formatted date and time.
	 */
	public static class PlayInfo {
		private String title;
		/**
		 * Text here, while MustPlayBean carries create_time as a long timestamp.
		 */
		private String create_time;
		private String description;
		private String total;
		private String thumb;

		public String getTitle() {
			return title;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getDescription() {
			return description;
		}

		public String getTotal() {
			return total;
		}

		public String getThumb() {
			return thumb;
		}
	}

	/**
	 * A game of the collection; image is its list picture.
	 */
	public static class MustPlayInfoItem extends AppBean {
		private String ftitle;
		private String image;

		public String getFtitle() {
			return ftitle;
		}

		public String getImage() {
			return image;
		}
	}
}

/*
 * Holds the home feed answer: a status code, the game strip as LolBean items and the topic strip
 * as read-only Topic holders.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed's strips: games and topics.
 */
public class SpeicalBean {
	private int status;
	/**
	 * Both lists start empty, so a feed that lacks a strip reads as having no entries.
	 */
	private List<LolBean> game = new ArrayList<LolBean>();
	private List<Topic> topic = new ArrayList<Topic>();

	public int getStatus() {
		return status;
	}

	public List<LolBean> getGame() {
		return game;
	}

	public List<Topic> getTopic() {
		return topic;
	}

	/**
	 * A topic: type 2 opens its url, others the collection of that id.
	 */
	public static class Topic {
		private int id;
		/**
		 * Chooses between opening the url and opening the collection with this id.
		 */
		private int type;
		private String title;
		private String url;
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

		public String getImage() {
			return image;
		}
	}
}

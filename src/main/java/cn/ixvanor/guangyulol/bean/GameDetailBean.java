/*
 * Groups one game-detail answer: rs is the game itself, rs_src holds its screenshot addresses and
 * rs_related the related games.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's detail: the game, its screenshots and related games.
 */
public class GameDetailBean {
	private GameDetailItem rs;
	/**
	 * Both lists start empty, so a bean whose lists were never filled yields an empty list rather
	 * than null.
	 */
	private List<String> rs_src = new ArrayList<String>();
	private List<Related_Download> rs_related = new ArrayList<Related_Download>();

	public GameDetailItem getRs() {
		return rs;
	}

	public List<String> getRs_src() {
		return rs_src;
	}

	public List<Related_Download> getRs_related() {
		return rs_related;
	}

	/**
	 * The game; content is its description in HTML.
	 */
	public static class GameDetailItem extends AppBean {
		private String category;
		private int click;
		private String content;

		public String getCategory() {
			return category;
		}

		public int getClick() {
			return click;
		}

		public String getContent() {
			return content;
		}
	}
}

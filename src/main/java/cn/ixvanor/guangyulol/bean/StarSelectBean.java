/*
 * Adds game_id and a type to AppBean for each recommend-list row.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A game of the recommend list; only type 0 rows download.
 */
public class StarSelectBean extends AppBean {
	private int game_id;
	private int type;

	public int getGame_id() {
		return game_id;
	}

	public int getType() {
		return type;
	}
}

/*
 * Plain data holder for a game. The detail, collection, ranking, recommend and update beans extend
 * it, so the list adapters can treat them alike.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A game as the lists show it. The first fields are the server's JSON keys; state, schedule,
 * speed and downsize are the download button's state, set on the device (PreferenceUtil and
 * each list's fixlist).
 */
public class AppBean {
	/**
	 * Renaming any of these fields breaks its match with the JSON key of the same name.
	 */
	private int id;
	private String title;
	private String thumb;
	private String description;
	private float star;
	private String size;
	private String packagename;
	private String game_url;
	/**
	 * state, schedule, speed and downsize start as 0 and null until the device sets them.
	 */
	private int state;
	private String schedule;
	private String speed;
	/**
	 * downsize, like speed and schedule, is kept as display text rather than a number.
	 */
	private String downsize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * description and star have getters only, so nothing on the device sets them.
	 */
	public String getDescription() {
		return description;
	}

	public float getStar() {
		return star;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getGame_url() {
		return game_url;
	}

	public void setGame_url(String game_url) {
		this.game_url = game_url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getDownsize() {
		return downsize;
	}

	public void setDownsize(String downsize) {
		this.downsize = downsize;
	}
}

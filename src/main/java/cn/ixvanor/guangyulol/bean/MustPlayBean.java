/*
 * Read-only summary of a must-play collection for the list of collections; total is kept as text.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A must-play collection; create_time is a timestamp.
 */
public class MustPlayBean {
	private int id;
	private String description;
	/**
	 * A long number here, unlike the formatted text in MustPlayInfoBean.PlayInfo.
	 */
	private long create_time;
	private String total;
	private String thumb;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getTotal() {
		return total;
	}

	public String getThumb() {
		return thumb;
	}
}

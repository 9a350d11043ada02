/*
 * Groups one answer of the recommend page: a status code, the game list, the promotion entries and
 * the banner pictures.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend page: its games, promotions and banner pictures.
 */
public class NewStarSelectBean {
	private int status;
	/**
	 * The three lists start empty, so a missing part reads as having no entries.
	 */
	private List<StarSelectBean> list = new ArrayList<StarSelectBean>();
	private List<Recommand> recommand = new ArrayList<Recommand>();
	private List<ShufflingBean> pic = new ArrayList<ShufflingBean>();

	public int getStatus() {
		return status;
	}

	public List<StarSelectBean> getList() {
		return list;
	}

	public List<Recommand> getRecommand() {
		return recommand;
	}

	public List<ShufflingBean> getPic() {
		return pic;
	}
}

/*
 * Holds a status code, three lists that start empty, and a Play and an Html5 object that start
 * null; the nested classes keep their fields package-private.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

public class test {
	
	public class Pic{
		int id;
		String type;
		String thumb;
	}

	public class Select{
		String description;
		String star;
		String size;
		String thumb;
		String packagename;
		String title;
		String game_id;
		String game_url;
	}
	
	public class Play{
		int id;
		String total;
		String thumb;
	}
	
	public class Html5{
		int type;
		String url;
		String thumb;
		String star;
		String title;
		String description;
	}
	
	/**
	 * Unlike the other lists, this one is package-private, so code outside this package cannot
	 * reach it.
	 */
	List<ShufflingBean> pic = new ArrayList<ShufflingBean>();
	public List<StarSelectBean> list = new ArrayList<StarSelectBean>();
	public List<Recommand> recommand =new ArrayList<Recommand>();
	public Play play;
	public Html5 html5;
	public int status;
	
}

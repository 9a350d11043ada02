/*
 * Holds one People profile, a list of Dianpu links, a list of Shipin items and a status code; both
 * lists start empty, while people stays null until assigned.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

public class AnchorBean {
	public People people;
	public List<Dianpu> dianpu =new ArrayList<AnchorBean.Dianpu>();
	public List<Shipin> shipin=new ArrayList<AnchorBean.Shipin>();
	public int status;
	public class People{
		public String head;
		public String name;
		public String weibo;
		public String description;
		public String tag;
		public int num;
		public String rank;
	}
	public class Dianpu{
		public String title;
		public String url;
		public int id;
	}
	/**
	 * Shipin keeps every field it inherits from LolBean and adds a url.
	 */
	public class Shipin extends LolBean{
		public String url;
	}
}

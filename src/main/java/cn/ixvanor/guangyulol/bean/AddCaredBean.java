/*
 * Groups a status code with four lists of CaredBase entries, each made up of a thumbnail, a name
 * and a description; every list starts empty rather than null.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

public class AddCaredBean {
	public int status;
	public List<CaredBase> jieshuo = new ArrayList<AddCaredBean.CaredBase>();
	public List<CaredBase> zhandui = new ArrayList<AddCaredBean.CaredBase>();
	public List<CaredBase> saishi = new ArrayList<AddCaredBean.CaredBase>();
	public List<CaredBase> hero = new ArrayList<AddCaredBean.CaredBase>();
	
	/**
	 * CaredBase is a non-static inner class, so each instance needs an enclosing AddCaredBean.
	 */
	public class CaredBase{
		public String thumb;
		public String name;
		public String description;
	}
}

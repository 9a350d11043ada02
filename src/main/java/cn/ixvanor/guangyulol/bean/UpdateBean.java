/*
 * Wraps the list of known apps from the server. Each item is an AppBean with an extra change-log
 * field.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of CheckExist and UpdateStatus: the posted apps the server knows.
 */
public class UpdateBean {
	/**
	 * Starts empty when nothing is filled.
	 */
	private List<UpdateItemBean> list = new ArrayList<UpdateItemBean>();

	public List<UpdateItemBean> getList() {
		return list;
	}

	/**
	 * description holds the version text and function the change log (HTML).
	 */
	public static class UpdateItemBean extends AppBean {
		private String function;

		public String getFunction() {
			return function;
		}
	}
}

/*
 * Pairs a status code with a list of LolBean games that starts empty.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

public class FindGameBean {
	public int status;
	public List<LolBean> game = new ArrayList<LolBean>();
}

/*
 * A serializable page record passed to the web activities as the "WebBean" extra.
 */
package cn.ixvanor.guangyulol;

import java.io.Serializable;

public class WebBean implements Serializable {
	public int id;
	public int type;
	public String title;
	public String url;
	public  String image;
	public boolean display;
}

/*
 * A flat entry of thumb, name, description and int tag; the empty constructor leaves the strings
 * null and the tag 0.
 */
package cn.ixvanor.guangyulol.bean;

public class AddCaredList {
	public String thumb;
	public String name;
	public String description;
	public  int tag;
	public AddCaredList(String thumb, String name, String description, int tag) {
		super();
		this.thumb = thumb;
		this.name = name;
		this.description = description;
		this.tag = tag;
	}
	public AddCaredList(){
		
	}
}

/*
 * Bundles a status code, an image list, one Zhubo and a focus list behind getters and setters;
 * both lists start empty, while zhubo stays null until set.
 */
package cn.ixvanor.guangyulol.bean;

import java.util.ArrayList;
import java.util.List;

public class CaredBean {
	/**
	 * Package-private with no modifier, so outside this package it is reachable only through
	 * getStatus and setStatus.
	 */
	int status;
	private List<ImageList> iamgeList = new ArrayList<ImageList>();
	public List<ImageList> getIamgeList() {
		return iamgeList;
	}
	/**
	 * Replaces the list reference outright, so passing null makes getIamgeList return null
	 * afterwards.
	 */
	public void setIamgeList(List<ImageList> iamgeList) {
		this.iamgeList = iamgeList;
	}
	public Zhubo getZhubo() {
		return zhubo;
	}
	public void setZhubo(Zhubo zhubo) {
		this.zhubo = zhubo;
	}
	public List<FocusList> getFocuslist() {
		return focuslist;
	}
	public void setFocuslist(List<FocusList> focuslist) {
		this.focuslist = focuslist;
	}
	public int getStatus() {
		return status;       
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Null until setZhubo runs, so getZhubo callers must handle null.
	 */
	private Zhubo zhubo;
	private List<FocusList> focuslist = new ArrayList<FocusList>();
	/**
	 * Zhubo is a non-static inner class, so creating one needs an enclosing CaredBean; it exposes
	 * head, name and id through accessors.
	 */
	public  class Zhubo {
		String head;String name;int id;
		public String getHead() {
			return head;
		}
		public void setHead(String head) {
			this.head = head;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	
}

/*
 * Carries one saved download between the download_info table and the download lists. It records
 * which package and app the download belongs to, plus its icon, url, state and total size.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * A row of download_info.
 */
public class DownLoadSaveInfo {
	private int id;
	private String icon;
	/**
	 * The url also decides the file name on disk, as in StorageUtils.getApkPath.
	 */
	private String url;
	private String packagename;
	private String appname;
	private int state;
	/**
	 * The total in bytes, held as a long so that sizes over 2 GB fit.
	 */
	private long totalsize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}
}

/*
 * Extends AppBean with a label, version name, version and launcher icon, for apps read from the
 * package manager or from the download records.
 */
package cn.ixvanor.guangyulol.bean;

import android.graphics.drawable.Drawable;

/**
 * An app on the device or in the download records; built by hand, never parsed.
 */
public class AppInfo extends AppBean {
	private String name;
	private String versionname;
	private String version;
	/**
	 * The icon is a loaded Drawable, not an address like AppBean's thumb.
	 */
	private Drawable icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}

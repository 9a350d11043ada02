/*
 * Mutable holder with getters and setters for versioncode and down, so it can be filled by parsing
 * or by hand.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * The app's newest version code and its download address.
 */
public class SelfUpdataInfo {
	private int versioncode;
	private String down;

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}
}

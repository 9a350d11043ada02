/*
 * Carries one installed app's package name and version text to the server. The constructor sets
 * both, and the setters may change them before serialization.
 */
package cn.ixvanor.guangyulol.bean;

/**
 * Gson serializes these field names as the JSON keys, e.g.
 * {"packagename":"com.x","version":"12"}. Renaming a field changes the request.
 */
public class UpdateInfo {

	private String packagename;
	private String version;

	public UpdateInfo(String packagename, String version) {
		this.packagename = packagename;
		this.version = version;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}

package cn.sharesdk.framework;

/**
 * Stand-in for a ShareSDK platform, which cannot be had here: following reaches no account.
 */
public class Platform {

	public void setPlatformActionListener(PlatformActionListener listener) {
	}

	/**
	 * Empty here; ShareSDK follows the account and reports to the listener.
	 */
	public void followFriend(String account) {
	}
}

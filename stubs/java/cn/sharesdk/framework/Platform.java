/*
 * Stand-in for the ShareSDK framework's cn.sharesdk.framework.Platform: the place a share went
 * to, passed to PlatformActionListener.
 */
package cn.sharesdk.framework;

public class Platform {

	/**
	 * The action code passed to PlatformActionListener for a share.
	 */
	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package com.mx.garralia.addons;

/**
 * Another name of AddonManager.
 */
public final class AddonManager2 {

	public static AddonManager getInstance() {
		return AddonManager.getInstance();
	}
}

/*
 * Singleton lookup over AddonManager's installed addons. Each addon's meta-data bundle maps a
 * component type key to a value, and every match becomes an AddonComponent.
 */
package com.mx.garralia.addons;

import java.util.ArrayList;

/**
 * Finds the components of the installed addons by the types their meta-data names.
 */
public final class AddonRegistry {
	private static AddonRegistry instance;

	public static synchronized AddonRegistry getInstance() {
		if (instance == null) {
			instance = new AddonRegistry();
		}
		return instance;
	}

	/** The components of that type of the addon with that id, or of every addon when it is null. */
	public ArrayList<AddonComponent> getAddons(String addonId, String componentType) {
		ArrayList<AddonComponent> found = new ArrayList<AddonComponent>();
		for (Addon addon : AddonManager.getInstance().getInstalledAddons()) {
			// An addon with no meta-data, or with no string under this key, offers no component of
			// this type.
			String value = addon.metaData == null ? null : addon.metaData.getString(componentType);
			if (value != null && (addonId == null || addonId.equals(addon.id))) {
				// Only the "main_view" type gets the AddonView subclass, which can build a View
				// from the value; every other type stays a plain component.
				found.add("main_view".equals(componentType) ? new AddonView(addon, componentType, value)
						: new AddonComponent(addon, componentType, value));
			}
		}
		return found;
	}
}

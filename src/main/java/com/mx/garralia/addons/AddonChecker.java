/*
 * Adds addon menu entries without duplicates and routes their commands back. A weak map remembers,
 * for each menu object, the command ids already added, so calling addMenuItems each time a menu is
 * built adds only new components. dispatchCommand searches both menu types for the command and
 * starts the first match with the page map.
 */
package com.mx.garralia.addons;

import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenu;
import com.mx.garralia.MxBrowserActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's hooks for addons: their entries in the main menu ("m_menu") and the address menu
 * ("c_menu_addr"), and the commands of those entries.
 */
public final class AddonChecker {
	/**
	 * Weak keys let a discarded menu drop its set. Both menu kinds share this one map and its
	 * lock.
	 */
	private static final WeakHashMap<Object, HashSet<Integer>> added = new WeakHashMap<Object, HashSet<Integer>>();

	public static void addMenuItems(MxMenu menu, String type) {
		for (AddonComponent c : newComponents(menu, type)) {
			menu.addItem(c.addon.name.toString(), c.addon.icon, c.command);
		}
	}

	public static void addMenuItems(MxContextMenu menu, String type) {
		for (AddonComponent c : newComponents(menu, type)) {
			menu.add(c.addon.name.toString(), c.command);
		}
	}

	/** The components of that type that the menu does not hold yet. */
	private static ArrayList<AddonComponent> newComponents(Object menu, String type) {
		ArrayList<AddonComponent> list = new ArrayList<AddonComponent>();
		synchronized (added) {
			// A menu seen for the first time gets an empty set.
			HashSet<Integer> commands = added.get(menu);
			if (commands == null) {
				commands = new HashSet<Integer>();
				added.put(menu, commands);
			}
			for (AddonComponent c : AddonRegistry.getInstance().getAddons(null, type)) {
				// HashSet.add returns false for an id already present. That filters repeats across
				// calls and also a second component with the same command.
				if (commands.add(c.command)) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** The installed addon that the url (an addon id) stands for, or null. */
	public static Addon findAddon(String url) {
		for (Addon addon : AddonManager.getInstance().getInstalledAddons()) {
			// Only an exact id matches; a url with any extra path or query never does.
			if (addon.id.equals(url)) {
				return addon;
			}
		}
		return null;
	}

	/** A command the activity does not know: the addon menu entry with that command gets the page. */
	public static void dispatchCommand(MxBrowserActivity activity, int command, Map<String, Object> map) {
		// m_menu is searched before c_menu_addr. An unknown command starts nothing.
		for (String type : new String[] {"m_menu", "c_menu_addr"}) {
			for (AddonComponent c : AddonRegistry.getInstance().getAddons(null, type)) {
				if (c.command == command) {
					c.start(activity, map);
					return;
				}
			}
		}
	}
}

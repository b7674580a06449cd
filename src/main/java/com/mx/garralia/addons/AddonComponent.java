/*
 * Pairs an addon with the activity class named for one component type, and gives it a command id
 * from a static table keyed by addon id and type. Rebuilt components therefore keep the same id.
 * start launches that activity with the page's url and title.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * One part an addon offers, by type: a menu entry ("m_menu", "c_menu_addr") whose value is the
 * addon activity that takes the page. Each addon and type keeps one command id for the app's run.
 */
public class AddonComponent {
	static final int COMMAND_BASE = 0x10000;
	private static final HashMap<String, Integer> commands = new HashMap<String, Integer>();
	final Addon addon;
	final String value;
	final int command;

	AddonComponent(Addon addon, String type, String value) {
		this.addon = addon;
		this.value = value;
		synchronized (commands) {
			Integer id = commands.get(addon.id + "/" + type);
			if (id == null) {
				// Ids count up from 0x10000 by table size: the first key gets 65536 and the second
				// 65537. Keys are never removed, so ids stay unique.
				id = COMMAND_BASE + commands.size();
				commands.put(addon.id + "/" + type, id);
			}
			this.command = id;
		}
	}

	/** Starts the addon's activity with the page's url and title. */
	void start(Context context, Map<String, Object> page) {
		Intent intent = new Intent().setClassName(addon.id, value);
		// The map values must be Strings or null; any other type throws ClassCastException.
		intent.putExtra("url", (String) page.get("url"));
		intent.putExtra("title", (String) page.get("title"));
		context.startActivity(intent);
	}
}

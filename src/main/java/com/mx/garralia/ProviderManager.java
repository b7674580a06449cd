/*
 * Keeps one provider per URI in a plain HashMap; registering an existing URI replaces the old
 * provider, and opening an unknown URI does nothing.
 */
package com.mx.garralia;

import java.util.HashMap;
import java.util.Map;

/**
 * The suggestion providers of the address bar by URI; a client view opens the one it wants when
 * it becomes active.
 */
public final class ProviderManager {
	private static ProviderManager instance;
	private final Map<String, UrlSuggestionProvider> providers = new HashMap<String, UrlSuggestionProvider>();

	public static synchronized ProviderManager getInstance() {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	public void register(String uri, UrlSuggestionProvider provider) {
		providers.put(uri, provider);
	}

	public void openProvider(String uri) {
		UrlSuggestionProvider provider = providers.get(uri);
		if (provider != null) {
			// Only open is called; what opening does is up to the provider.
			provider.open();
		}
	}
}

/*
 * init must come first: it stores the activity, which serves as class loader and as both
 * constructor arguments of each view, and it clears the tables. register fills two parallel lists
 * kept at matching indexes, or sets the default. createView walks the lists and builds the chosen
 * class by reflection; getViewClasses lists all classes.
 */
package com.mx.garralia;

import com.mx.braretro.MxActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Which client view class shows a URL: classes registered with a URL pattern (matched from the
 * start of the URL), tried in the order of registration, and a default class for every other URL.
 * Views are built through their (MxActivity, BrowserContext) constructor.
 */
public final class ClientViewRegistry {
	private static ClientViewRegistry instance;

	private MxBrowserActivity activity;
	private final List<Pattern> patterns = new ArrayList<Pattern>();
	private final List<String> classNames = new ArrayList<String>();
	private String defaultClassName;

	public static synchronized ClientViewRegistry getInstance() {
		if (instance == null) {
			instance = new ClientViewRegistry();
		}
		return instance;
	}

	/** Binds the registry to the activity the views are made for; earlier registrations are dropped. */
	public void init(MxBrowserActivity activity) {
		this.activity = activity;
		patterns.clear();
		classNames.clear();
		defaultClassName = null;
	}

	public void register(String className, String urlRegex) {
		patterns.add(Pattern.compile(urlRegex));
		classNames.add(className);
	}

	/** The class for URLs no pattern matches. */
	public void register(String className) {
		defaultClassName = className;
	}

	public MxBrowserClientView createView(String url) {
		String className = defaultClassName;
		for (int i = 0; i < patterns.size(); i++) {
			// lookingAt anchors at the start but not at the end, so the pattern "about:" matches
			// "about:blank"; a null URL skips every pattern and falls to the default.
			if (url != null && patterns.get(i).matcher(url).lookingAt()) {
				className = classNames.get(i);
				break;
			}
		}
		try {
			// Every registered class needs a public (MxActivity, BrowserContext) constructor, and
			// the activity fills both roles; a missing class or constructor ends in the catch.
			return (MxBrowserClientView) activity.getClassLoader().loadClass(className)
					.getConstructor(MxActivity.class, BrowserContext.class).newInstance(activity, activity);
		} catch (Exception e) {
			throw new IllegalStateException("cannot create the view " + className + " for " + url, e);
		}
	}

	/** The registered view classes, each once, in the order of registration. */
	public List<Class<?>> getViewClasses() {
		List<String> names = new ArrayList<String>(classNames);
		if (defaultClassName != null) {
			names.add(defaultClassName);
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			try {
				Class<?> c = activity.getClassLoader().loadClass(name);
				// Class objects are compared, so a class registered for several patterns appears
				// once.
				if (!classes.contains(c)) {
					classes.add(c);
				}
			} catch (ClassNotFoundException e) {
				// A name that cannot be loaded is printed and left out.
				e.printStackTrace();
			}
		}
		return classes;
	}
}

package com.wm.edi.base.util;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The properties.cnf keys other modules add to the EDI configuration (beside
 * wm.b2b.edi.util.ConfigProperties) and the listeners told when the configuration changes.
 */
public class ConfigManager {

	private static final Collection<String> allowedConfigParameters = new CopyOnWriteArraySet<String>();
	private static final List<Runnable> configListeners = new CopyOnWriteArrayList<Runnable>();

	public static Collection<String> getAllowedConfigParameters() {
		return allowedConfigParameters;
	}

	public static void addAllowedConfigParameter(String key) {
		allowedConfigParameters.add(key);
	}

	public static void addConfigListener(Runnable listener) {
		configListeners.add(listener);
	}

	public static void fireConfigListeners() {
		for (Runnable listener : configListeners) {
			listener.run();
		}
	}
}

package com.wm.edi.base.util;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The properties.cnf keys other modules add to the EDI configuration (beside
 * wm.b2b.edi.util.ConfigProperties).
 */
public class ConfigManager {

	private static final Collection<String> allowedConfigParameters = new CopyOnWriteArraySet<String>();

	public static Collection<String> getAllowedConfigParameters() {
		return allowedConfigParameters;
	}

	public static void addAllowedConfigParameter(String key) {
		allowedConfigParameters.add(key);
	}

	/** tells the configuration's listeners that it changed: no module of this tree registers one */
	public static void fireConfigListeners() {
	}
}

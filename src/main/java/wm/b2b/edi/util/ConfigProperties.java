/*
 * Enumerates configuration settings, each pairing a lookup key with a default value string and a
 * display name, and resolves a key back to its constant through a map built on first lookup.
 * Callers go through getProperty with a key string, and the constants themselves need no setup.
 */
package wm.b2b.edi.util;

import java.util.HashMap;
import java.util.Map;

public enum ConfigProperties {
	EDI_VERSION("EDIversion", "9.0", "EDI_VERSION"),
	EDI_BIG_DOC_THRESHOLD("EDIBigDocThreshold", "-1", "EDI_BIG_DOC_THRESHOLD"),
	EDI_ENCODING("EDIencoding", "UTF-8", "EDI_ENCODING"),
	EDI_MAX_FA_TRANSACTION_ERRORS("EDIMaxFATransactionErrors", "100", "EDI_MAX_FA_TRANSACTION_ERRORS"),
	EDI_USE_NEW_RELATIONSHIP_LABEL("EDIUseNewRelationshipLabel", "false", "EDI_USE_NEW_RELATIONSHIP_LABEL"),
	EDI_ALLOW_CUSTOM_CONTROL_NUMBER_SEQUENCES("EDIAllowCustomControlNumberSequences", "false", "EDI_ALLOW_CUSTOM_CONTROL_NUMBER_SEQUENCES"),
	/**
	 * Defaults are kept as strings, so a value like "20K" is stored unparsed and callers interpret
	 * it.
	 */
	EDI_CHECK_ENCODING_LENGTH("EDICheckEncodingLength", "20K", "EDI_CHECK_ENCODING_LENGTH"),
	EDI_ENCODINGS_TO_TRY("EDIEncodingsToTry", "UTF-8", "EDI_ENCODINGS_TO_TRY"),
	DISABLE_CID_SUPPORT("disableCIDSupport", "false", "DISABLE_CID_SUPPORT"),
	EDI_USE_CONVERT_TO_STRING_61_BEHAVIOR("EDIUseConvertToString61Behavior", "false", "EDI_USE_CONVERT_TO_STRING_61_BEHAVIOR"),
	DISABLE_CONTRL_VERSION("EDIDisableCONTRLVersion", "false", "DISABLE_CONTRL_VERSION"),
	TRIM_EDI_DOC_PROP_NAME("PersistUnchangedInboundEDIDocument", "false", "TRIM_EDI_DOC_PROP_NAME"),
	BATCH_MAX_COUNT("batchMaxCount", "", "BATCH_MAX_COUNT"),
	IGNORE_FA_STATUS_UPDATE_FOR_OUT_BOUND_BATCH("ignoreFAStatusUpdateForOutboundBatch", "false", "IGNORE_FA_STATUS_UPDATE_FOR_OUT_BOUND_BATCH");
		
	private String key;
	private String defaultValue;
	private String displayName;

	ConfigProperties(String key, String defaultValue, String displayName) {
		this.key = key;
		this.defaultValue = defaultValue;
		this.displayName = displayName;
	}

	/**
	 * Filled by init from values(), keyed by each constant's key field; stays null until the first
	 * getProperty call.
	 */
	private static Map<String, ConfigProperties> keyToConfigPropertiesMapping;

	public static ConfigProperties getProperty(String key) {
		if (keyToConfigPropertiesMapping == null) {
			init();
		}
		// Lookup is by the key string, not the constant name, so getProperty("EDIversion") yields
		// EDI_VERSION while "EDI_VERSION" yields null; unknown keys also give null.
		return keyToConfigPropertiesMapping.get(key);
	}

	private static void init() {
		keyToConfigPropertiesMapping = new HashMap<String, ConfigProperties>();
		for (ConfigProperties properties : ConfigProperties.values()) {
			keyToConfigPropertiesMapping.put(properties.key, properties);
		}
	}

	public String getKey() {
		return key;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public String getDisplayName() {
		return displayName;
	}
}

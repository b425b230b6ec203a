package com.soltedex.ruleEngine.runtime.constant;

/**
 * Global names here must match the globals declared in the rule files.
 */
public class IConstants {
	// ruleDB path
	public static final String RULE_PATH = "src/main/resources/ruleDB/";

	// ruleengine group ID
	public static final String RULE_GROUP_ID = "com.soltedex.ruleEngine";

	// rule fact package
	public static final String RULE_PCKG = "com.soltedex.ruleEngine.runtime.pojo";

	// default rule file type
	public static final String RULE_FILE_TYPE = ".drl";

	// default global to hold all rule actions
	public static final String RULE_ACTION_LIST = "actionList";

	// default global for handling infinite loop
	public static final String INIFITE_LOOP_COUNTER = "infiniteLoopCounter";

	// default global to hold reference of Helpers
	public static final String SESSION_HELPER = "sessionHelper";

	// default global for handling event publish actions
	public static final String EVENT_PUBLISH_ACTION_HELPER = "eventPublishActionHelper";

	// default global for data store interaction
	public static final String DATASTORE = "dataStore";

	// place holders used to avoid messing with rule engine place holders
	public static final String start_placeholder = "[[::-";

	/**
	 * Must stay paired with start_placeholder so the opening and closing markers still match.
	 */
	public static final String end_placeholder = "-::]]";

	/**
	 * Read once when the class loads. It is "\n" on Unix and "\r\n" on Windows.
	 */
	public static final String line_separator = System.getProperty("line.separator");

	// map action method names
	public static final String APPEND_TO_LIST = "appendToList";

	// constants related to rule actions
	public static final String LIST_SEPARATOR = ",";

	/**
	 * The charset name used for encoding; it equals StandardCharsets.UTF_8.name().
	 */
	public static final String UTF8ENCODING = "UTF-8";

}

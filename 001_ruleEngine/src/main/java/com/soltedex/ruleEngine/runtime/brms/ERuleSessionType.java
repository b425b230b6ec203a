/*
 * Session kinds, each pairing a base session name with a debug flag; the debug kinds reuse their
 * non-debug name.
 */
package com.soltedex.ruleEngine.runtime.brms;

/**
 * Represents the type of a rule session Stateful, Stateless {@link IStatefulRuleSession}
 */
public enum ERuleSessionType {

	STATEFUL_SESSION_TYPE("STATEFUL_SESSION", false), STATELESS_SESSION_TYPE("STATELESS_SESSION", false), STATEFUL_DEBUG_SESSION_TYPE(
			"STATEFUL_SESSION", true), STATELESS_DEBUG_SESSION_TYPE("STATELESS_SESSION", true);

	boolean debug;
	String name;

	ERuleSessionType(String name, boolean debug) {
		this.debug = debug;
		this.name = name;
	}

	public boolean isDebug() {
		return debug;
	}

	private String getName() {
		return name;
	}

	public static ERuleSessionType createRuleSessionType(String name, boolean debug) {
		for (ERuleSessionType value : ERuleSessionType.values()) {
			// Prefix match in declaration order: for ("STATE", false) STATEFUL_SESSION_TYPE wins;
			// an empty name matches the first kind with that flag, and a null name throws
			// NullPointerException.
			if (value.getName().startsWith(name) && value.isDebug() == debug) {
				return value;
			}
		}

		return null;
	}
}

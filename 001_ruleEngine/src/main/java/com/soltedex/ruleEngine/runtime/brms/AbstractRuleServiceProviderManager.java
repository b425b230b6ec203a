/*
 * Static registry from URI strings to rule service providers, shared through one static map:
 * providers are registered by instance or by class, looked up by URI and removed by
 * deregistration. Registering an already used URI replaces its provider.
 */
package com.soltedex.ruleEngine.runtime.brms;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRuleServiceProviderManager {
	private static Map<String, Object> registrationMap = new HashMap<String, Object>();
	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(AbstractRuleServiceProviderManager.class);

	public static <T extends AbstractRuleServiceProvider> void registerRuleServiceProvider(String uri,
			Class<T> providerClass) throws Exception {
		// Requires an accessible no-argument constructor; any failure propagates and nothing is
		// registered.
		AbstractRuleServiceProvider rsp = providerClass.newInstance();

		registrationMap.put(uri, rsp);
		ruleEngineLogger.asDebug("RuleServiceProvider (uri:" + uri + ", class: " + providerClass.getName()
				+ ") is registered");
	}

	public static <T extends AbstractRuleServiceProvider> void registerRuleServiceProvider(String uri,
			AbstractRuleServiceProvider rsp) throws Exception {

		registrationMap.put(uri, rsp);
		ruleEngineLogger.asDebug("RuleServiceProvider (uri:" + uri + ", class: " + rsp.getClass().getName()
				+ ") is registered");
	}

	/**
	 * Removing an unregistered URI changes nothing, though the removal is still logged.
	 */
	public static void deregisterRuleServiceProvider(String uri) {
		registrationMap.remove(uri);
		ruleEngineLogger.asDebug("RuleServiceProvider uri:" + uri + " is deregistered");
	}

	public static AbstractRuleServiceProvider getRuleServiceProvider(String uri) throws Exception {
		AbstractRuleServiceProvider rsp = (AbstractRuleServiceProvider) registrationMap.get(uri);
		// Unregistered or deregistered URIs end here with a checked Exception rather than a null
		// return.
		if (rsp == null) {
			throw new Exception("No RuleServiceProvider registered against URI: " + uri);
		} else {
			ruleEngineLogger.asDebug("got RuleServiceProvider uri:" + uri);
			return rsp;
		}

	}
}

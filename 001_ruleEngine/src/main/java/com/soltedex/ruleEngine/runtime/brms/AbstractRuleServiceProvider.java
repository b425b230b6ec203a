/*
 * Base for rule service providers, each supplying a rule administrator and a rule runtime.
 */
package com.soltedex.ruleEngine.runtime.brms;

import com.soltedex.ruleEngine.runtime.brms.admin.IRuleAdministrator;

public abstract class AbstractRuleServiceProvider {
	protected AbstractRuleServiceProvider() {
	}

	public abstract IRuleAdministrator getRuleAdministrator();

	public abstract IRuleRuntime getRuleRuntime();
	
	protected static Object createInstance(String className) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// Needs a public no-argument constructor; lookup and construction failures reach the
		// caller.
		return Class.forName(className).newInstance();
	}

}

package com.soltedex.ruleEngine.runtime.brms;

/**
 * Represents a stateful rule session. <code>StatefulRuleSession</code> is obtained by invoking
 * {@link IRuleRuntime#createRuleSession(String, ERuleSessionType, com.soltedex.ruleEngine.runtime.brms.admin.IRepository)}
 * factory method.
 * <p>
 * Facts can be inserted into the session one at a time and the rules executed on them.
 * </p>
 * 
 */
public interface IStatefulRuleSession extends IRuleSession {

	/**
	 * Adds one fact. The rules run only when executeRules is called.
	 */
	void insertFact(IPojo fact);

	void executeRules();
}

package com.soltedex.ruleEngine.runtime.brms;

/**
 * Represents a stateless rule session. <code>StatelessRuleSession</code> is obtained by invoking
 * {@link IRuleRuntime#createRuleSession(String, ERuleSessionType, com.soltedex.ruleEngine.runtime.brms.admin.IRepository)}
 * factory method.
 * 
 */
public interface IStatelessRuleSession extends IRuleSession {

	void executeRules(Object fact);

}

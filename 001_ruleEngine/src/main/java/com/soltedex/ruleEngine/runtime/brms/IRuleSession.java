package com.soltedex.ruleEngine.runtime.brms;

import com.soltedex.ruleEngine.runtime.IRuleFacts;

import java.util.Collection;
import java.util.List;

/**
 * Represents a connection/session with the Rules Engine. An instance of <code>RuleSession</code> is obtained by
 * invoking
 * {@link IRuleRuntime#createRuleSession(String, ERuleSessionType, com.soltedex.ruleEngine.runtime.brms.admin.IRepository)}
 */
public interface IRuleSession {

	/**
	 * @deprecated use {@link #executeRules(Collection) executeRules} instead
	 */
	@Deprecated
	void executeRules(IRuleFacts facts);

	/**
	 * Converts facts into pojos that can be passed to executeRules(Collection).
	 */
	Collection<IPojo> createPojos(IRuleFacts facts);

	void executeRules(Collection<IPojo> facts);

	ERuleSessionType getSessionType();

	void disposeSession();

	boolean isSessionDisposed();

	/**
	 * Makes a named value available to the rules of this session.
	 */
	void setGlobal(String name, Object value);

	/**
	 * Error messages collected by the session.
	 */
	List<String> getErrors();

	/**
	 * 
	 * @param name
	 * @return can return null If no fact by given name exists
	 */
	IPojo getFact(String name);

	/**
	 * 
	 * @param pojoClass
	 * @param name
	 * @return can return null. If no fact by given name exists
	 */
	IPojo getFact(String pojoClass, String name);

}

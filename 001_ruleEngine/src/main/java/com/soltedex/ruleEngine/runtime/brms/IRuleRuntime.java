/*
 * Creates a rule session for a named rule application, session type and repository.
 */
package com.soltedex.ruleEngine.runtime.brms;

import com.soltedex.ruleEngine.runtime.brms.admin.IRepository;

public interface IRuleRuntime {
	IRuleSession createRuleSession(String RuleApplicationName, ERuleSessionType sessionType, IRepository repository);

}

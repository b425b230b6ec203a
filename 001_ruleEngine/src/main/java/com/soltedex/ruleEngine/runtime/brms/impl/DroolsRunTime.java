/*
 * Maps a requested session type to a Drools rule session built on the knowledge base the
 * repository holds for the named rule set. The two stateless types give a stateless session and
 * every other type gives a stateful one; each session receives the type's debug flag.
 */
package com.soltedex.ruleEngine.runtime.brms.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.brms.ERuleSessionType;
import com.soltedex.ruleEngine.runtime.brms.IRuleRuntime;
import com.soltedex.ruleEngine.runtime.brms.IRuleSession;
import com.soltedex.ruleEngine.runtime.brms.admin.IRepository;
import com.soltedex.ruleEngine.runtime.brms.admin.impl.DroolsRepositoryImpl;
import com.soltedex.ruleEngine.runtime.brms.session.impl.DroolsStatefulRuleSession;
import com.soltedex.ruleEngine.runtime.brms.session.impl.DroolsStatelessRuleSession;

public class DroolsRunTime implements IRuleRuntime {

    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(DroolsRunTime.class);

    public IRuleSession createRuleSession(String ruleSetName, ERuleSessionType sessionType, IRepository drlRepository) {
        IRuleSession droolsRuleSession;
        ruleEngineLogger.asDebug("Creating " + sessionType + " drools session");

        // A null sessionType makes this switch throw NullPointerException.
        switch (sessionType) {
            case STATELESS_DEBUG_SESSION_TYPE:
            case STATELESS_SESSION_TYPE:
                // The repository must be a DroolsRepositoryImpl or the cast throws
                // ClassCastException; the knowledge base is looked up by rule set name on every
                // call.
                droolsRuleSession = new DroolsStatelessRuleSession(ruleSetName, sessionType.isDebug(), ((DroolsRepositoryImpl) drlRepository).getKieBase(ruleSetName));
                break;
            default:
                // every other session type is stateful
                droolsRuleSession = new DroolsStatefulRuleSession(ruleSetName, sessionType.isDebug(), ((DroolsRepositoryImpl) drlRepository).getKieBase(ruleSetName));
                break;
        }

        ruleEngineLogger.asDebug(sessionType + " drools session created suscesfully");
        return droolsRuleSession;
    }
}

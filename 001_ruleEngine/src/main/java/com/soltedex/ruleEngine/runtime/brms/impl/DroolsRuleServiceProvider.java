/*
 * Drools rule service provider that, when constructed, registers itself with
 * AbstractRuleServiceProviderManager and then creates one DroolsRuleAdministrator and one
 * DroolsRunTime, which the two getters hand out. Registration comes first, so the manager holds
 * the provider before either object exists.
 */
package com.soltedex.ruleEngine.runtime.brms.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.brms.AbstractRuleServiceProvider;
import com.soltedex.ruleEngine.runtime.brms.AbstractRuleServiceProviderManager;
import com.soltedex.ruleEngine.runtime.brms.IRuleRuntime;
import com.soltedex.ruleEngine.runtime.brms.admin.IRuleAdministrator;
import com.soltedex.ruleEngine.runtime.brms.admin.impl.DroolsRuleAdministrator;

public class DroolsRuleServiceProvider extends AbstractRuleServiceProvider {

    /**
     * Stays null if construction fails before it is assigned; the getter returns the field as is.
     */
    private IRuleRuntime ruleRuntime = null;
    private IRuleAdministrator ruleAdministrator = null;

    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(DroolsRuleServiceProvider.class);

    public DroolsRuleServiceProvider() {
        super();
        // Any failure here is printed to standard output rather than logged, and the object is
        // still constructed.
        try {
            ruleEngineLogger.asDebug("initialization started");
            registerItself();
            instantiateRuleRunTimeAndRuleAdminstrator();
        } catch (Exception e) {
            System.out.println("Exception in " + this.getClass().toString() + e);
        }
    }

    private void registerItself() {
        ruleEngineLogger.asDebug("registration started");

        // A registration failure is logged and swallowed, so the runtime and administrator are
        // still created.
        try {
            AbstractRuleServiceProviderManager.registerRuleServiceProvider("http://drools.org/", this);
        } catch (Exception e) {
            ruleEngineLogger.asError("Unable to regiser Rule Service  Provider http://drools.org/");
            ruleEngineLogger.asError(e);
        }
        ruleEngineLogger.asDebug("registration done");
    }

    @Override
    public IRuleAdministrator getRuleAdministrator() {
        return this.ruleAdministrator;
    }

    @Override
    public IRuleRuntime getRuleRuntime() {
        return this.ruleRuntime;
    }

    private void instantiateRuleRunTimeAndRuleAdminstrator() {
        // The administrator is created first; if its constructor throws, the runtime is never
        // created.
        this.instantiateAdministrator();
        this.instantiateRuleRuntime();
    }

    private void instantiateRuleRuntime() {
        ruleEngineLogger.asInfo("Initialising Drools runTime");
        this.ruleRuntime = new DroolsRunTime();
    }

    private void instantiateAdministrator() {
        ruleEngineLogger.asInfo("Initialising Drools administrator");
        this.ruleAdministrator = new DroolsRuleAdministrator();
    }
}

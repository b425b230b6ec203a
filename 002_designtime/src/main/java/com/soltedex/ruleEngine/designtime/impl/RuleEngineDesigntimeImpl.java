/*
 * Front end for design time that passes rule generation to an IRuleGenerator and fact extraction
 * to an IRuleFactsAnalyzer. Both collaborators are set through setters and stay null until then,
 * so calling generateRules or getFactList too early throws a NullPointerException. Action
 * factories go into the static AbstractFactory registry, so they are shared by every instance.
 */
package com.soltedex.ruleEngine.designtime.impl;

import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;
import com.soltedex.ruleEngine.designtime.analyzer.IRuleFactsAnalyzer;
import com.soltedex.ruleEngine.designtime.jsonToRule.IRuleGenerator;
import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

import java.util.List;

public class RuleEngineDesigntimeImpl implements IRuleEngineDesigntime {

    IRuleFactsAnalyzer ruleFactsAnalyzer;
    IRuleGenerator ruleGenerator;

    public IRuleGenerator getRuleGenerator() {
        return ruleGenerator;
    }

    public void setRuleGenerator(IRuleGenerator ruleGenerator) {
        this.ruleGenerator = ruleGenerator;
    }

    /**
     * Package-private, so only code in this package can create instances; both collaborators start
     * as null.
     */
    RuleEngineDesigntimeImpl() {
        // no-op
    }

    public IRuleFactsAnalyzer getRuleFactsAnalyzer() {
        return ruleFactsAnalyzer;
    }

    public void setRuleFactsAnalyzer(IRuleFactsAnalyzer ruleFactsAnalyzer) {
        this.ruleFactsAnalyzer = ruleFactsAnalyzer;
    }

    /**
     * setRuleGenerator must have been called first; the JSON and fact list are passed through
     * unchanged.
     */
    public String generateRules(String jsonRuleSet, List<IRuleFact> ruleFacts)
            throws DesignTimeException {
        return ruleGenerator.generateRules(jsonRuleSet, ruleFacts);
    }

    /**
     * setRuleFactsAnalyzer must have been called first.
     */
    public List<IRuleFact> getFactList(String jsonRuleSet)
            throws DesignTimeException {
        return ruleFactsAnalyzer.getFactList(jsonRuleSet);
    }

    public <P extends IActionParameters> void registerActionFactory(
            ActionType actionType,
            IActionFactory<IAction<P>, P> factory) {
        // Only the first factory registered for an action type is kept; a later one for the same
        // type is dropped silently, and the logger is marked ready only when a new registration
        // actually happens.
        if (!AbstractFactory.isRegistred(actionType)) {
            AbstractFactory.registerActionFactory(actionType, factory);

            // Mark the logger as ready once an action factory is registered
            RuleEngineLogger.markAsReady();
        }
    }

}

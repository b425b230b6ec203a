package com.soltedex.ruleEngine.runtime;

import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

import java.util.List;

/**
 * Rule sets are registered, executed, unregistered and torn down by name.
 */
public interface IRuleEngineRuntime
{

    /**
     * The result keeps processor actions and deferred actions in separate collections.
     */
    IActionList execute(String ruleSetName, IRuleFacts facts, List<String> events);

    // Registering a RuleSet/s in the Rule Execution Service:
    void registerRuleSet(String ruleName, String ruleText);
    void unRegisterRuleSet(String ruleName);
    
    // Extensibility Interfaces
    // Action Factory Registration - Extensibility point to add new Rule Actions
	<P1 extends IActionParameters> void registerActionFactory(ActionType actionType,
            IActionFactory<IAction<P1>, P1> factory);
    
    void tearDown(String ruleSetName);
}

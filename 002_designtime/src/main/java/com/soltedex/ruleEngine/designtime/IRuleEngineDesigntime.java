package com.soltedex.ruleEngine.designtime;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

import java.util.List;

/**
 * This class defines the Designtime API for the RuleEngine system. It is used to analyze the Rule Set
 * that will be used for the RuleEngine runtime. This does not allow for any fact registration.
 *
 * This class abstracts the inner Design Time processes from this API.
 *
 */
public interface IRuleEngineDesigntime {

    /**
     * API to get the fact list from the strRuleSetJson. This would return the factList leaving
     * the fact field to be null. This must be explicitly set correctly through other mechanisms.
     *
     * This would use IRuleFactsAnalyzer interface implementation to do the actual processing of the json.
     * @param strRuleSetJson The json comprising of the complete ruleset for consumption.
     * @return collection of fact objects.
     * @throws DesignTimeException when the JSON cannot be analyzed
     */
    List<IRuleFact> getFactList(String strRuleSetJson) throws DesignTimeException;

    /**
     * The interface method to register a plugin action factory in the system so that appropriate actions
     * can thus be executed upon.
     *
     * @param actionType        A type of action represented by this Factory.
     * @param factory           Action Factory.
     * @param <P>               Action Parameter.
     */
    <P extends IActionParameters> void registerActionFactory(ActionType actionType, IActionFactory<IAction<P>, P> factory);

    /**
     * The interface method to generate a set of Rules.
     *
     * @param ruleSetName       String - Name of the rule set.
     * @param facts             List<IRuleFact> - List of IRuleFact.
     * @return String - The rules generated.
     * @throws DesignTimeException when there is error occurs in generating the rules
     */
    String generateRules(String ruleSetName, List<IRuleFact> facts) throws DesignTimeException;
}

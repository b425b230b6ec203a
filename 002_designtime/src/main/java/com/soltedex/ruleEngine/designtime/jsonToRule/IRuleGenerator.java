/*
 * Turns a JSON rule set, together with the facts it refers to, into one generated rule text, or
 * throws DesignTimeException.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;

public interface IRuleGenerator {
    public String generateRules(String jsonRuleSet, List<IRuleFact> ruleFacts) throws DesignTimeException;
}

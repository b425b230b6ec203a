/*
 * Contract for turning a rule set JSON string into the facts its rules reference.
 */
package com.soltedex.ruleEngine.designtime.analyzer;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;

public interface IRuleFactsAnalyzer {
    List<IRuleFact> getFactList(String strRuleSetJson) throws DesignTimeException;
}

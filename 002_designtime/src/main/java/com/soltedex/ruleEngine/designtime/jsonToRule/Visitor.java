/*
 * One visit overload for each node type (RuleSet, Rule, When, Then). Any overload can throw
 * DesignTimeException to abort the traversal.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;

public interface Visitor {
    public void visit(RuleSet ruleSet) throws DesignTimeException;

    public void visit(Rule rule) throws DesignTimeException;

    public void visit(When when) throws DesignTimeException;

    public void visit(Then then) throws DesignTimeException;
}

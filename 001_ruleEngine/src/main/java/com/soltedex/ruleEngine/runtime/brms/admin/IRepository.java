/*
 * Contract for registering, removing and checking named rule sets given as text, and counting
 * rules in text.
 */
package com.soltedex.ruleEngine.runtime.brms.admin;

public interface IRepository {
    
    public Boolean registerRuleSet(String ruleSetName, String content);
    
    public void deregisterRuleSet(String ruleSetName);
    
    public int getRulesCount(String content);
    
    public boolean isRuleSetRegistered(String ruleSetName);

}

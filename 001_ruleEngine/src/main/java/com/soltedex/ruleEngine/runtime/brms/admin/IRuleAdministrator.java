/*
 * Gives callers the repository that holds their registered rule sets.
 */
package com.soltedex.ruleEngine.runtime.brms.admin;

public interface IRuleAdministrator {
    
    public IRepository getRepository();
    
}

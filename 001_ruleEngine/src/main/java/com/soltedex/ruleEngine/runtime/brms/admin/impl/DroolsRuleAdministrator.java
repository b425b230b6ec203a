/*
 * Creates its own DroolsRepositoryImpl at construction and returns whatever its field holds, so
 * rule sets live only in that instance.
 */
package com.soltedex.ruleEngine.runtime.brms.admin.impl;

import com.soltedex.ruleEngine.runtime.brms.admin.IRepository;
import com.soltedex.ruleEngine.runtime.brms.admin.IRuleAdministrator;

public  class DroolsRuleAdministrator implements IRuleAdministrator {
    IRepository repository;
    
    public DroolsRuleAdministrator(){
        this.repository = new DroolsRepositoryImpl();
    }

    @Override
    public IRepository getRepository() {
        return repository;
    }

}

/*
 * Creates one EventPublishAction for a rule set and data store through AbstractFactory on the
 * first getAction call, then caches it.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore;

import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.EventPublishAction;

public class EventPublishActionHelper
{
    private EventPublishAction publishAction = null;
    private String ruleSetName;
    private IDataStore dataStore;
    
    public EventPublishActionHelper(String ruleSetName, IDataStore dataStore)
    {
        this.ruleSetName = ruleSetName;
        this.dataStore = dataStore;
    }
    
   public EventPublishAction getAction() 
   {
        // Later calls return the same instance, so the rule set name and store given at
        // construction stay fixed for it.
        if (publishAction == null) {
            publishAction = AbstractFactory.createEventPublishAction(ruleSetName, dataStore);
        }
        return publishAction;
    }
}

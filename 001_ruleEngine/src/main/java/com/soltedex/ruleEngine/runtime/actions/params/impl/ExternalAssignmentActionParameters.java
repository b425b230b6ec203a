/*
 * Immediate action parameters that also hold a data store, set once at construction and returned
 * by getFromDataStore exactly as passed, with no null check.
 */
package com.soltedex.ruleEngine.runtime.actions.params.impl;

import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalAssignmentActionParameters;

public class ExternalAssignmentActionParameters extends ImmediateActionParameters implements
        IExternalAssignmentActionParameters {
    private IDataStore internalDataStore;

    public ExternalAssignmentActionParameters(String actionName, IDataStore internalDataStore) {
        super(actionName);
        this.internalDataStore = internalDataStore;
    }

    public IDataStore getFromDataStore() {
        return internalDataStore;
    }
}

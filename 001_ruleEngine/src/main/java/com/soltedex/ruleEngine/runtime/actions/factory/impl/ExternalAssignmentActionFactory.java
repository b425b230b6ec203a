/*
 * Builds an external assignment action and sets the role of each data store here. The data store
 * passed in becomes the source, held inside the parameters as the value to copy. A new
 * ExternalDataStore, created on each call, becomes the target the action writes into.
 */
package com.soltedex.ruleEngine.runtime.actions.factory.impl;

import com.soltedex.ruleEngine.runtime.actions.IExternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.ExternalDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.ExternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalAssignmentActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ExternalAssignmentActionParameters;

public class ExternalAssignmentActionFactory implements IActionFactory<IExternalAssignmentAction, IExternalAssignmentActionParameters> {
	public IExternalAssignmentAction createAction(String actionName, IDataStore dataStore, String... optionalParameters)
	{
		// Because a fresh target is made per call, actions from this factory never share a target
		// store.
		IDataStore externalDataStore = new ExternalDataStore();
		IExternalAssignmentActionParameters parameters = new ExternalAssignmentActionParameters(actionName, dataStore);
		IExternalAssignmentAction action = new ExternalAssignmentAction(externalDataStore, parameters);
		return action;
	}
}

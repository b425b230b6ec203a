/*
 * Creates an internal assignment action that reads and writes the given data store. The action
 * name and optional parameters are wrapped in an ActionProcessorActionParameters, whose JSON the
 * action rewrites after each assignment.
 */
package com.soltedex.ruleEngine.runtime.actions.factory.impl;

import com.soltedex.ruleEngine.runtime.actions.IInternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.InternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ActionProcessorActionParameters;

public class InternalAssignmentActionFactory implements IActionFactory<IInternalAssignmentAction, IActionProcessorActionParameters> {
	public IInternalAssignmentAction createAction(String actionName, IDataStore dataStore, String... optionalParameters)
	{
		// Each call builds a new parameters object, so actions never share JSON state.
		IActionProcessorActionParameters parameters = new ActionProcessorActionParameters(actionName, optionalParameters);
		IInternalAssignmentAction action = new InternalAssignmentAction(dataStore, parameters);
		return action;
	}
}

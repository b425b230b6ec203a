/*
 * Creates an internal assignment action that can also call external procedures and processes,
 * bound to the given data store. The name and optional parameters are wrapped in an
 * ActionProcessorActionParameters. The resulting action assigns into that data store and resolves
 * string procedure arguments against it.
 */
package com.soltedex.ruleEngine.runtime.actions.factory.impl;

import com.soltedex.ruleEngine.runtime.actions.IInternalAssignmentCallingExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.InternalAssignmentCallingExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ActionProcessorActionParameters;

public class InternalAssignmentCallingExternalProcedureFactory implements IActionFactory<IInternalAssignmentCallingExternalProcedureAction, IActionProcessorActionParameters> {
	public IInternalAssignmentCallingExternalProcedureAction createAction(String actionName, IDataStore dataStore, String... optionalParameters)
	{
		IActionProcessorActionParameters parameters = new ActionProcessorActionParameters(actionName, optionalParameters);
		// The name stored here only feeds the parameters; the action builds its inner procedure
		// caller under its own fixed name.
		IInternalAssignmentCallingExternalProcedureAction action = new InternalAssignmentCallingExternalProcedureAction(dataStore, parameters);
		return action;
	}
}

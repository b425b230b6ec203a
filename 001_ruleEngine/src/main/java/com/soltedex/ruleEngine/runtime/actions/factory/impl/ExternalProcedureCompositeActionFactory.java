/*
 * Creates an external procedure composite action bound to the given data store. The action name
 * and any optional parameters go into an ActionProcessorActionParameters, which is handed on
 * through the IImmediateActionParameters type.
 */
package com.soltedex.ruleEngine.runtime.actions.factory.impl;

import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureCompositeAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.ExternalProcedureCompositeAction;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ActionProcessorActionParameters;

public class ExternalProcedureCompositeActionFactory implements IActionFactory<IExternalProcedureCompositeAction, IImmediateActionParameters> {
	public IExternalProcedureCompositeAction createAction(String actionName, IDataStore dataStore, String... optionalParameters)
	{
		IImmediateActionParameters parameters = new ActionProcessorActionParameters(actionName, optionalParameters);
		// The action's constructor uses the name from these parameters to create its own inner
		// external procedure action.
		IExternalProcedureCompositeAction action = new ExternalProcedureCompositeAction(dataStore, parameters);
		return action;
	}
}

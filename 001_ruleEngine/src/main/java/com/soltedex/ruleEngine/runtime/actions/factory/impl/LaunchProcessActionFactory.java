/*
 * Creates a launch process action over the given data store, wrapping the action name and optional
 * parameters in a new ActionProcessorActionParameters on each call. This factory differs from the
 * internal assignment factory only in the action class it instantiates.
 */
package com.soltedex.ruleEngine.runtime.actions.factory.impl;

import com.soltedex.ruleEngine.runtime.actions.ILaunchProcessAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.LaunchProcessAction;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ActionProcessorActionParameters;

public class LaunchProcessActionFactory implements IActionFactory<ILaunchProcessAction, IActionProcessorActionParameters> {
	public ILaunchProcessAction createAction(String name, IDataStore dataStore, String... optionalParameters) {
		IActionProcessorActionParameters parameters = new ActionProcessorActionParameters(name, optionalParameters);
		ILaunchProcessAction action = new LaunchProcessAction(dataStore, parameters);
		return action;
	}
}

/*
 * The contract that AbstractFactory stores for each action type: build an action from a name, a
 * data store and optional string parameters such as a JSON definition.
 */
package com.soltedex.ruleEngine.runtime.actions.factory;

import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

public interface IActionFactory<TAction extends IAction<P>, P extends IActionParameters> {
	
	public IAction<P> createAction(final String actionName, final IDataStore dataStore, String...optionalParameters);

}

/*
 * Base for the actions, holding the data store they read or write and their typed parameters. Both
 * are fixed at construction and no setter exists here, so subclasses change the parameters'
 * contents, not the reference.
 */
package com.soltedex.ruleEngine.runtime.actions.impl;

import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

public abstract class AbstractAction<P extends IActionParameters> implements IAction<P> {
	
	private IDataStore dataStore;
	private P parameters;
	
	public AbstractAction(IDataStore dataStore, P parameters) {
		this.dataStore = dataStore;
		this.parameters = parameters;
	}

	@Override
	public IDataStore getDataStore() {
		return dataStore;
	}

	@Override
	public P getParameters() {
		return parameters;
	}
}

/*
 * Immediate action parameters that also expose a data store to read from.
 */
package com.soltedex.ruleEngine.runtime.actions.params;

import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;

public interface IExternalAssignmentActionParameters extends IImmediateActionParameters {
	IDataStore getFromDataStore();

}

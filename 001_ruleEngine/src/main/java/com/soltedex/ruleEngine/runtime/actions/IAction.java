/*
 * Every rule action exposes its ActionType, its typed parameters and the data store it uses.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

public interface IAction<P extends IActionParameters>
{
    ActionType getActionType();
    P getParameters();
    IDataStore getDataStore();
}

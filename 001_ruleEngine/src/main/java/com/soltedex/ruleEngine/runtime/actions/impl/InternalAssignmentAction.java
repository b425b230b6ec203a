/*
 * Gives rules keyed access to the data store, logging rather than throwing on ActionDesingError.
 * Each successful write is followed by a JsonActionHelper.replaceValue pass over the parameters'
 * JSON.
 */
package com.soltedex.ruleEngine.runtime.actions.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IInternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;

/**
 * Reads and assigns values within the data store and keeps the parameters' JSON in sync.
 */
public class InternalAssignmentAction extends AbstractAction<IActionProcessorActionParameters> implements IInternalAssignmentAction {

	private final static RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(InternalAssignmentAction.class);

	public InternalAssignmentAction(IDataStore dataStore, IActionProcessorActionParameters parameters) {
		super(dataStore, parameters);
	}

	@Override
	public ActionType getActionType() {
		return ActionType.INTERNAL_ASSIGNMENT;
	}

	@Override
	public Object getValue(String key) {
		// Stays null when the store throws, so a failed read looks like a missing value to
		// callers.
		Object result = null;
		try {
			result = getDataStore().getValue(key);
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError(e);
		}
		return result;
	}

	@Override
	public void setValue(String key, Object value) {
		try {
			// The store is written before the JSON. If this line throws, the JSON step is skipped
			// and both stay as they were.
			getDataStore().setValue(key, value);
			String json = JsonActionHelper.replaceValue(getParameters().getJSON(), key, value);
			// Replaces the stored text with the re-serialized JSON, even when no argument matched.
			getParameters().setJSON(json);

		} catch (ActionDesingError e) {
			ruleEngineLogger.asError(e);
		}
	}
}

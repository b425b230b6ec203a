package com.soltedex.ruleEngine.runtime.actions.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.ILaunchProcessAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ActionProcessorActionParameters;

public class LaunchProcessAction extends AbstractAction<IActionProcessorActionParameters> implements
		ILaunchProcessAction {
	private IActionProcessorActionParameters resolvedActionParameters = null;

	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(LaunchProcessAction.class);

	public LaunchProcessAction(IDataStore dataStore, IActionProcessorActionParameters parameters) {
		super(dataStore, parameters);
	}

	public ActionType getActionType() {
		return ActionType.LAUNCH_PROCESS;
	}

	/**
	 * Builds a new parameters object, so later setJSON calls change this copy and leave the
	 * constructor's parameters untouched.
	 */
	private IActionProcessorActionParameters resolveValues() {
		String actionName = super.getParameters().getActionName();
		String jsonString = super.getParameters().getJSON();
		// the JSON is passed on unchanged
		return new ActionProcessorActionParameters(actionName, jsonString);
	}

	@Override
	public IActionProcessorActionParameters getParameters() {

		// Resolved once and cached. While the parameters or their JSON are null or empty, nothing
		// is cached, the check repeats on each call and the constructor's parameters are returned.
		if (resolvedActionParameters == null && super.getParameters() != null
				&& super.getParameters().getJSON() != null && super.getParameters().getJSON().length() > 0) {
			resolvedActionParameters = resolveValues();
		}

		return resolvedActionParameters != null ? resolvedActionParameters : super.getParameters();
	}

	public void setValue(String key, Object value) {
		try {
			// store the value in the data store
			getDataStore().setValue(key, value);

			// update the value in the JSON parameters
			String json = JsonActionHelper.replaceValue(getParameters().getJSON(), key, value);
			// Writes into the cached resolved copy, which later getParameters calls return.
			getParameters().setJSON(json);

		} catch (ActionDesingError e) {
			// Errors are logged and swallowed, so callers get no exception.
			ruleEngineLogger.asError(e);

		}
	}

	public Object getValue(String key) {
		try {
			return getDataStore().getValue(key);
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError(e);
		}
		// Reached only when the data store raised ActionDesingError.
		return null;
	}

}

/*
 * Extends internal assignment so values can also come from an external procedure or process.
 * String arguments are first replaced by the data store values they resolve to; the inner
 * procedure action then runs and its result's value is returned. Reads by a single key are routed
 * through the process call instead of the data store lookup inherited from
 * InternalAssignmentAction.
 */
package com.soltedex.ruleEngine.runtime.actions.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.IInternalAssignmentCallingExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.AbstractDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ExternalProcedureActionParameter;

public class InternalAssignmentCallingExternalProcedureAction extends InternalAssignmentAction implements IInternalAssignmentCallingExternalProcedureAction {

	private IExternalProcedureAction externalProcedureAction;
	private final static RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(InternalAssignmentCallingExternalProcedureAction.class);

	public InternalAssignmentCallingExternalProcedureAction(IDataStore dataStore, IActionProcessorActionParameters parameters) {
		super(dataStore, parameters);

		// Created under a fixed name rather than the name in the parameters.
		externalProcedureAction = AbstractFactory.createExternalProcedureAction("dummy", dataStore);
	}

	@Override
	public Object getValue(String fullPathToAObjectDefinitionName, String procedureName, String ouputDataType,
			IExternalProcedureActionParameter... arguments) {

		// replace any argument that are variables with their actual value
		resolveParamInArguments(arguments);

		IExternalProcedureActionParameter result = externalProcedureAction
				.invokeProcedure(fullPathToAObjectDefinitionName, procedureName, ouputDataType, arguments);

		// A null result from the inner action yields null rather than an exception.
		if (result != null) {
			return result.getValue();
		}

		return null;
	}

	@Override
	public Object getValue(String fullPathToAProcess, String ouputDataType,
									 IExternalProcedureActionParameter ...arguments) {

		// replace any argument that are variables with their actual value
		resolveParamInArguments(arguments);

		IExternalProcedureActionParameter result = externalProcedureAction
				.invokeProcess(fullPathToAProcess, ouputDataType, arguments);
		if (result != null) {
			return result.getValue();
		}
		return null;
	}

	@Override
	public Object getValue(String fullPathToAProcess) {
		// Resolves to the process overload with a null output type and an empty argument array,
		// overriding the parent's key lookup.
		return getValue(fullPathToAProcess, null);
	}

	@Override
	public void setValue(String key, Object value) {
		// The parent already writes the store and rewrites the JSON, catching ActionDesingError.
		// This second replaceValue pass runs even when that write failed, and it logs the JSON
		// before and after.
		super.setValue(key, value);
		String jsonString = getParameters().getJSON();
		ruleEngineLogger.asInfo("setValue Original json" + jsonString);
		jsonString = JsonActionHelper.replaceValue(jsonString, key, value);
		getParameters().setJSON(jsonString);
		ruleEngineLogger.asInfo("setValue Resolved json" + jsonString);
	}

	/**
	 * Rewrites the caller's array in place. Each argument whose value is a String is replaced by a
	 * new parameter with the same name and the resolved value. If resolveParam returns null, the
	 * original argument stays, and non-string values are left alone.
	 */
	private void resolveParamInArguments(IExternalProcedureActionParameter... arguments){
		if(arguments != null && arguments.length > 0){
			for(int i = 0; i < arguments.length; i++) {
				IExternalProcedureActionParameter arg = arguments[i];
				if (arg.getValue() instanceof String) {
					Object substtute = AbstractDataStore.resolveParam((String) arg.getValue(), getDataStore());
					if(substtute != null){
						ExternalProcedureActionParameter newParameter = new ExternalProcedureActionParameter(arg.getName(), substtute);
						arguments[i] = newParameter;
					}
				}
			}
		}
	}
}

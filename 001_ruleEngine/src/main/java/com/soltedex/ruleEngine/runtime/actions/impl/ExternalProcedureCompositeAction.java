/*
 * Wraps an external procedure action created from the action name and keeps the last procedure or
 * process result in a field. A caller first runs invokeProcess or invokeProcedure, then
 * resolveBindings. resolveBindings writes each element of that result's list value to the data
 * store path at the same index, and does nothing if called before any invocation.
 */
package com.soltedex.ruleEngine.runtime.actions.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureCompositeAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

import java.util.List;

/**
 * Invokes an external procedure or process and binds its output values to data store paths.
 */
public class ExternalProcedureCompositeAction extends AbstractAction<IImmediateActionParameters> implements IExternalProcedureCompositeAction {

	private IExternalProcedureAction externalProcedureAction;
	/**
	 * Overwritten by every invocation, so resolveBindings always works on the most recent result;
	 * it is null when the inner action returns null.
	 */
	private IExternalProcedureActionParameter  result;
	private final static RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(ExternalProcedureCompositeAction.class);

	
	public ExternalProcedureCompositeAction(IDataStore dataStore, IImmediateActionParameters parameters) {
		super(dataStore, parameters);
		externalProcedureAction = AbstractFactory.createExternalProcedureAction(getParameters().getActionName(), dataStore);
	}

	@Override
	public IExternalProcedureActionParameter  invokeProcess(String fullPathToAProcess, String ouputDataType,
									 IExternalProcedureActionParameter ...arguments) {
		result = externalProcedureAction.invokeProcess(fullPathToAProcess, ouputDataType, arguments);
		return result;
	}

	@Override
	public IExternalProcedureActionParameter  invokeProcedure(String fullPathToAObjectDefinitionName, String procedureName, String ouputDataType,
						IExternalProcedureActionParameter ...arguments) {
		// A single argument without an object definition path is taken as the result itself
		if (arguments != null && arguments.length == 1
				&& (fullPathToAObjectDefinitionName == null || fullPathToAObjectDefinitionName.isEmpty())) {
			result = arguments[0];
		} else {
			// All other cases, including no arguments or several, go to the inner action.
			result = externalProcedureAction
					.invokeProcedure(fullPathToAObjectDefinitionName, procedureName, ouputDataType, arguments);
		}
		return result;
	}

	@Override
	public ActionType getActionType() {
		return externalProcedureAction.getActionType();
	}

	@Override
	public void resolveBindings( List<String> bindings) {
		if(result != null && bindings != null && bindings.size() > 0){
			ruleEngineLogger.asInfo("resolveBindings start");
			// The result's value is cast to List, so a non-list result throws ClassCastException
			// here, and it is not caught.
			List output = (List) result.getValue();
			// A size mismatch is only logged; binding still proceeds index by index.
			if(output.size() != bindings.size()){
				ruleEngineLogger.asWarning("resolveBindings failed to resolve all. bindings.size = "+ bindings.size() + "result.size = " + output.size());
			}
			for(int i = 0; i < output.size(); i++){
				// Example: three outputs and two bindings bind the first two outputs and drop the
				// third. Two outputs and three bindings leave the third path untouched.
				if(bindings.size() >= i+1){
					try {
						getDataStore().setValue(bindings.get(i), output.get(i));
					} catch (ActionDesingError actionDesingError) {
						// A failed write is logged and the loop moves on to the next binding.
						ruleEngineLogger.asDebug("unexpected excaption: " + actionDesingError.toString());
						ruleEngineLogger.asError(actionDesingError);
					}
				}
			}
			ruleEngineLogger.asInfo("resolveBindings end");
		}
	}

	
	
}

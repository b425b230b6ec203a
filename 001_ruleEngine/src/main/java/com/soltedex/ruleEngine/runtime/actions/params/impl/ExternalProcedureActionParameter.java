/*
 * A named value for an external procedure; when built with a data store, getValue returns the
 * value resolved through AbstractDataStore.resolveParamsString, otherwise the raw value as stored.
 */
package com.soltedex.ruleEngine.runtime.actions.params.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.AbstractDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;

public class ExternalProcedureActionParameter implements IExternalProcedureActionParameter {
	private String name;
	private Object value;
	private IDataStore dataStore;
	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(ExternalProcedureActionParameter.class);

	public <T> ExternalProcedureActionParameter(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public <T> ExternalProcedureActionParameter(String name, T value, IDataStore dataStore) {
		this.name = name;
		this.value = value;
		this.dataStore = dataStore;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		String resolvedString = null;
		if (dataStore != null) {
			try {
				// With a data store the value must be a String, or this cast throws
				// ClassCastException; if resolving fails, the error is logged and null is
				// returned.
				resolvedString = AbstractDataStore.resolveParamsString((String) value, dataStore);
			} catch (ActionDesingError e) {
				ruleEngineLogger.asError("fail to resolve parameter: " + value);
			}
			return (T) resolvedString;
		} else {
			return (T) value;
		}
	}

	public String getName() {
		return name;
	}
}

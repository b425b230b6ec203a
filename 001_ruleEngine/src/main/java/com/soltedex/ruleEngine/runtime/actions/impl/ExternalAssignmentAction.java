/*
 * Copies one source value into several paths of a target data store. The source comes from the
 * parameters and the target from the constructor.
 */
package com.soltedex.ruleEngine.runtime.actions.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IExternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalAssignmentActionParameters;

/**
 * Assigns the source data store from the parameters to each given url of the target data store.
 */
public class ExternalAssignmentAction extends AbstractAction<IExternalAssignmentActionParameters> implements IExternalAssignmentAction { 

	private final static RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(ExternalAssignmentAction.class);

	
	public ExternalAssignmentAction(IDataStore toDataStore, IExternalAssignmentActionParameters parameters) {
		super(toDataStore, parameters);
	}

	@Override
    public ActionType getActionType() {
    	return ActionType.EXTERNAL_ASSIGNMENT;
    }

	@Override
	public void invoke(String...urls) {
		// A null or empty url list leaves the target unchanged.
		if (urls == null || urls.length == 0)
			return;
		boolean ok=true;
		try {
			for(String url : urls) {
				// Each url receives the same source object. The loop sits inside the try, so an
				// ActionDesingError on one url is logged and the remaining urls are skipped.
				ok &= getDataStore().setValue(url,getParameters().getFromDataStore());
			}
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError(e);
		}
		return;
	}
}

// Stand-in for the caller's event bus (not the real one); see README.
package com.soltedex.ruleEngine.stubs;

import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IEventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.AbstractAction;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ImmediateActionParameters;

/**
 * Stand-in for the caller's event bus: a PUBLISH_EVENT factory whose action writes each published
 * payload as one line on standard output.
 */
public class EventBusActionFactory implements IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> {

	public IAction<IImmediateActionParameters> createAction(String actionName, IDataStore dataStore, String... optionalParameters) {
		return new EventBusAction(dataStore, new ImmediateActionParameters(actionName));
	}

	static class EventBusAction extends AbstractAction<IImmediateActionParameters> implements IEventPublishAction {

		EventBusAction(IDataStore dataStore, IImmediateActionParameters parameters) {
			super(dataStore, parameters);
		}

		@Override
		public ActionType getActionType() {
			return ActionType.PUBLISH_EVENT;
		}

		@Override
		public boolean publishEvent(String payload) {
			System.out.println(payload);
			return true;
		}
	}
}

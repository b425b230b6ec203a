/*
 * A static registry maps action-type names to IActionFactory instances and builds rule actions
 * through them. Class initialisation preloads the external-assignment, internal-assignment and
 * launch-process factories, and later registrations can add new types but never replace existing
 * ones. Most typed create methods look up the factory for their type, delegate to createAction and
 * cast the result. They log and return null when the type is not registered. Event-publish,
 * composite external-procedure and internal-assignment-calling-external-procedure actions can also
 * be built directly, without the registry.
 */
package com.soltedex.ruleEngine.runtime.actions.factory;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IDeferredAction;
import com.soltedex.ruleEngine.runtime.actions.IEventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.IExternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureCompositeAction;
import com.soltedex.ruleEngine.runtime.actions.IImmediateAction;
import com.soltedex.ruleEngine.runtime.actions.IInternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.IInternalAssignmentCallingExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.ILaunchProcessAction;
import com.soltedex.ruleEngine.runtime.actions.ILogAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.impl.ExternalAssignmentActionFactory;
import com.soltedex.ruleEngine.runtime.actions.factory.impl.ExternalProcedureCompositeActionFactory;
import com.soltedex.ruleEngine.runtime.actions.factory.impl.InternalAssignmentActionFactory;
import com.soltedex.ruleEngine.runtime.actions.factory.impl.InternalAssignmentCallingExternalProcedureFactory;
import com.soltedex.ruleEngine.runtime.actions.factory.impl.LaunchProcessActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.EventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.impl.ExternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.impl.InternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.impl.InternalAssignmentCallingExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.impl.LaunchProcessAction;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalAssignmentActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ImmediateActionParameters;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFactory {

	/**
	 * Keyed by plain strings, so an ActionType and its name() reach the same entry:
	 * ActionType.LAUNCH_PROCESS and "LAUNCH_PROCESS" are one key. The map is shared by every
	 * static method and lives as long as the class.
	 */
	private static Map<String, IActionFactory> factoriesList = new HashMap<>();
	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(AbstractFactory.class);
	
	static{ // Setting default actions
		factoriesList.put(ActionType.EXTERNAL_ASSIGNMENT.name(), createExternalAssignemenActionFactory());
		factoriesList.put(ActionType.INTERNAL_ASSIGNMENT.name(), createInternalAssignemenActionFactory());
		factoriesList.put(ActionType.LAUNCH_PROCESS.name(), createLaunchProcessActionFactory());
	}

	/**
	 * The first registration wins: a factory for an already present type is silently dropped, not
	 * replaced.
	 */
	public static <P extends IActionParameters> void registerActionFactory(final ActionType actionType, final IActionFactory<IAction<P>, P> factory) {
		if (! factoriesList.containsKey(actionType.name())) {
			factoriesList.put(actionType.name(), factory);
		}
	}
	
	/**
	 * Takes any string key, so types outside the ActionType enum can be registered; the same
	 * first-wins rule applies.
	 */
	public static <P extends IActionParameters> void registerActionFactory(final String actionTypeStr, final IActionFactory<IAction<P>, P> factory) {
		if (! factoriesList.containsKey(actionTypeStr)) {
			factoriesList.put(actionTypeStr, factory);
		}
	}
	
	public static boolean isRegistred(final String actionTypeStr) {
		if (factoriesList.containsKey(actionTypeStr)) {
			return true;
		}
		return false;
	}
	
	public static boolean isRegistred(final ActionType actionType) {
		if (factoriesList.containsKey(actionType.name())) {
			return true;
		}
		return false;
	}
	
	/**
	 * The JSON string becomes the factory's only optional parameter. A missing factory is logged
	 * and yields null. If the factory returns an action that is not an ILaunchProcessAction, the
	 * cast throws ClassCastException, which is not caught.
	 */
	public static ILaunchProcessAction createILaunchProcessAction(final String actionName, final IDataStore dataStore, final String jsonString) {

		try {
			IAction<IActionProcessorActionParameters> action = createAction(ActionType.LAUNCH_PROCESS.name(), actionName, dataStore, jsonString);
			return (ILaunchProcessAction) action;
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError("createAction failute: " + e.toString());

			ruleEngineLogger.asError(e);
		}
		return null;
	}
	
	public static LaunchProcessAction createLaunchProcessAction(final String actionName, final IDataStore dataStore, final String jsonString) {
		// A null from the interface method passes through the cast and is returned as null.
		return (LaunchProcessAction) createILaunchProcessAction(actionName, dataStore, jsonString); 
	}

	public static IInternalAssignmentAction createIInternalAssignmentAction(final String actionName, final IDataStore dataStore, final String jsonString) {
		try {
			IAction<IActionProcessorActionParameters> action = createAction(ActionType.INTERNAL_ASSIGNMENT.name(), actionName, dataStore, jsonString);
			return (IInternalAssignmentAction) action;
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError("createAction failute: " + e.toString());
			ruleEngineLogger.asError(e);
		}
		return null;
	}
	
	public static InternalAssignmentAction createInternalAssignmentAction(final String actionName, final IDataStore dataStore, final String jsonString) {
		return (InternalAssignmentAction) createIInternalAssignmentAction(actionName, dataStore, jsonString);
	}
	
	/**
	 * No optional parameters are passed, so the factory gets only the name and data store.
	 */
	public static IExternalAssignmentAction createIExternalAssignmentAction(final String actionName, final IDataStore dataStore) {
		try {
			IAction<IExternalAssignmentActionParameters> action = createAction(ActionType.EXTERNAL_ASSIGNMENT.name(), actionName, dataStore);
			return (IExternalAssignmentAction) action;
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError("createAction failute: " + e.toString());
			ruleEngineLogger.asError(e);
		}
		return null;
	}
	
	public static ExternalAssignmentAction createExternalAssignmentAction(final String actionName, final IDataStore dataStore) {
		return (ExternalAssignmentAction) createIExternalAssignmentAction(actionName, dataStore);
	}
	
	/**
	 * PUBLISH_EVENT is not among the preloaded types, so this returns null unless a factory was
	 * registered for it first.
	 */
	public static IEventPublishAction createIEventPublishAction(final String actionName, final IDataStore dataStore, String...optionalParameters) {
		try {
			IAction<IImmediateActionParameters> action = createAction(ActionType.PUBLISH_EVENT.name(), actionName, dataStore, optionalParameters);
			return (IEventPublishAction) action;
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError("createAction failute: " + e.toString());
			ruleEngineLogger.asError(e);
		}
		return null;
	}
	
	/**
	 * Skips the registry and always builds an EventPublishAction directly, even if a PUBLISH_EVENT
	 * factory has been registered.
	 */
	public static EventPublishAction createEventPublishAction(final String actionName, final IDataStore dataStore, String...optionalParameters) {
		IImmediateActionParameters params = new ImmediateActionParameters(actionName);
		return new EventPublishAction(dataStore, params, optionalParameters) ;
	}
	
	/**
	 * EXTERNAL_PROCEDURE is not preloaded either, so this depends on a prior registerActionFactory
	 * call.
	 */
	public static IExternalProcedureAction createExternalProcedureAction(final String actionName, final IDataStore dataStore) {
		try {
			IAction<IImmediateActionParameters> action = createAction(ActionType.EXTERNAL_PROCEDURE.name(), actionName, dataStore);
			return (IExternalProcedureAction) action;
		} catch (ActionDesingError e) {
			ruleEngineLogger.asError("createAction failute: " + e.toString());
			ruleEngineLogger.asError(e);
		}
		return null;
	}
	
	/**
	 * Creates a new factory on each call and does not consult the registry or catch its errors.
	 */
	public static IExternalProcedureCompositeAction createExternalProcedureCompositeAction(final String actionName, final IDataStore dataStore, final String jsonString) {
		return new ExternalProcedureCompositeActionFactory()
				.createAction(actionName, dataStore, jsonString);
	}
	
	public static IInternalAssignmentCallingExternalProcedureAction createIInternalAssignmentCallingExternalProcedureAction(final String actionName, final IDataStore dataStore, final String jsonString) {
		return new InternalAssignmentCallingExternalProcedureFactory()
				.createAction(actionName, dataStore, jsonString);
	}
	
	public static InternalAssignmentCallingExternalProcedureAction createInternalAssignmentCallingExternalProcedureAction(final String actionName, final IDataStore dataStore, final String jsonString) {
		return (InternalAssignmentCallingExternalProcedureAction) createIInternalAssignmentCallingExternalProcedureAction(actionName, dataStore, jsonString);
	}
	
	/**
	 * Unlike the typed wrappers, this passes ActionDesingError to the caller, both for an
	 * unregistered type and for an action that is not an IImmediateAction.
	 */
	@SuppressWarnings("unchecked")
	public static <P extends IImmediateActionParameters> IImmediateAction<P> createImmediateAction(final String ActionTypeStr, final String actionName, 
			final IDataStore dataStore, String...optionalParameters) throws ActionDesingError {
		IAction<P> action = createAction(ActionTypeStr, actionName, dataStore, optionalParameters);
		if ( ! (action instanceof IImmediateAction) ) {
			throw new ActionDesingError("action is not Immediate");
		}
		return (IImmediateAction<P>) action;
	}

	@SuppressWarnings("unchecked")
	public static <P extends IActionParameters> IDeferredAction<P> createDeferredAction(final String actionTypeStr, final String actionName, 
			final  IDataStore dataStore, String...optionalParameters) throws ActionDesingError {
		IAction<P> action = createAction(actionTypeStr, actionName, dataStore, optionalParameters);
		if ( ! (action instanceof IDeferredAction) ) {
			throw new ActionDesingError("action is not Deferred");
		}
		return (IDeferredAction<P>) action;
	}
	
	/**
	 * Central lookup used by the typed and generic create methods. The parameter type P is not
	 * checked against the stored factory, so a mismatch shows up only as a ClassCastException
	 * where the result is used.
	 */
	@SuppressWarnings("unchecked")
	private static <P extends IActionParameters> IAction<P> createAction(final String actionTypeStr, final String actionName, 
			final IDataStore dataStore, String...optionalParameters) throws ActionDesingError {
		IActionFactory<IAction<P>, P> factory = getActionFactory(actionTypeStr);
		if (factory == null) {
			throw new ActionDesingError("action type: " + actionTypeStr + " is not registed");
		}
		return factory.createAction(actionName, dataStore, optionalParameters);
	}
	
	/**
	 * Returns null without logging when the type is unregistered. The factory is called with a
	 * null data store and no optional parameters.
	 */
	public static ILogAction createILogAction(final String actionTypeStr, final String actionName) {
		IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> factory = getActionFactory(actionTypeStr);
		@SuppressWarnings("unchecked")
		IAction<IImmediateActionParameters> action = null;
		if ( factory != null) {
			action = factory.createAction(actionName, null);
		}
		return (ILogAction) action;
	}
	
	@SuppressWarnings("unchecked")
	private static <P extends IActionParameters> IActionFactory<IAction<P>, P> getActionFactory(final String actionTypeStr) {
		return factoriesList.get(actionTypeStr);
	}
	
	private static IActionFactory<IExternalAssignmentAction, IExternalAssignmentActionParameters> createExternalAssignemenActionFactory() {
		return new ExternalAssignmentActionFactory();
	}
	
	private static IActionFactory<IInternalAssignmentAction, IActionProcessorActionParameters> createInternalAssignemenActionFactory() {
		return new InternalAssignmentActionFactory();
	}
	
	private static IActionFactory<ILaunchProcessAction, IActionProcessorActionParameters> createLaunchProcessActionFactory() {
		return new LaunchProcessActionFactory();
	}
}

/*
 * Runs rule sets on a rule service provider and tracks, per rule set name, whether each may run.
 * registerRuleSet stores a payload in the provider's repository and records its rules count in
 * statusMap, and tearDown can overwrite that count with a negative value that marks a fatal state.
 * execute checks that status, builds a session type, then runs a RuleEngineRuntimeExecuteJob
 * either inline or on a new thread whose result comes back through a one-slot queue. The job opens
 * a fresh session, installs the action list and helpers as globals, fires the rules and returns
 * the collected actions, while errors go into the caller's list.
 */
package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IActionList;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.IRuleFacts;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.EventPublishActionHelper;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.InfiniteLoopCounter;
import com.soltedex.ruleEngine.runtime.actions.datastore.SessionHelper;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.AbstractDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;
import com.soltedex.ruleEngine.runtime.brms.AbstractRuleServiceProvider;
import com.soltedex.ruleEngine.runtime.brms.AbstractRuleServiceProviderManager;
import com.soltedex.ruleEngine.runtime.brms.ERuleSessionType;
import com.soltedex.ruleEngine.runtime.brms.IPojo;
import com.soltedex.ruleEngine.runtime.brms.IRuleRuntime;
import com.soltedex.ruleEngine.runtime.brms.IRuleSession;
import com.soltedex.ruleEngine.runtime.brms.admin.IRepository;
import com.soltedex.ruleEngine.runtime.constant.IConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RuleEngineRuntimeImpl implements IRuleEngineRuntime, ApplicationContextAware{
	
	private ApplicationContext applicationContext;
	
	
	/**
	 * Resolved once in the constructor and shared with every job; all repository access goes
	 * through its rule administrator.
	 */
	private AbstractRuleServiceProvider ruleServiceProvider; 
	

	/**
	 * Passed with session_type into ERuleSessionType.createRuleSessionType when execute picks the
	 * session type.
	 */
	private boolean debug;
	
	
	/**
	 * If set to true rule engine will stop execution when any fatal error occur
	 */
	private boolean allowToShutDown;
	
	/**
	 * If set to true each execution runs in its own thread.
	 */
	private boolean executeInSeparateThread;
	
	/**
	 * Status of a RuleSet: null - not registered, false - fatal error, true - ready.
	 */
	private static class RunStatus{
		
		/**
		 * Built by getStatus from a stored count: null when the name has no entry, otherwise true
		 * for a count of zero or more. Boxing goes through Boolean.valueOf, which returns the
		 * shared Boolean.TRUE, so the identity test in isFatalError matches.
		 */
		private Boolean status;
		
		RunStatus(Boolean status){
			this.status = status;
		}
		
		private boolean isFatalError(){
			// Only an explicit false, that is a negative stored count, counts as fatal.
			if (status == null || status == Boolean.TRUE){
				return false;
			}
			return true;
		}
		
		private boolean isNonFatalError(){
			// Only a name with no entry is reported here; a ready rule set makes both checks
			// false.
			if (status == null){
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Runs one rule set against a new session and hands back the filled ActionList; session errors
	 * and a failure of the execution are appended to the caller's list.
	 */
	private static class RuleEngineRuntimeExecuteJob implements Runnable{
		/**
		 * Capacity-one queue created by execute; run puts the single result here for the waiting
		 * caller.
		 */
		private final Queue<IActionList> results;
		private final String ruleSetName;
		private final IRuleFacts facts;
		private final ERuleSessionType sessionType;
		private final AbstractRuleServiceProvider ruleServiceProvider;
		/**
		 * The caller's own list, appended to from this job, which may be running on another
		 * thread.
		 */
		private final List<String> errors;
		/**
		 * Stored rules count of the rule set, used to size the loop limit.
		 */
		private final int rulesCount;
		
		private RuleEngineRuntimeExecuteJob(String ruleSetName, 
				IRuleFacts facts, 
				ERuleSessionType sessionType,
				AbstractRuleServiceProvider ruleServiceProvider,
				Queue<IActionList> results,
				int rulesCount,
				List<String> errors) {
			super();
			this.results = results;
			this.ruleSetName = ruleSetName;
			this.facts = facts;
			this.ruleServiceProvider = ruleServiceProvider;
			this.sessionType = sessionType;
			this.errors = errors;
			this.rulesCount = rulesCount;
		}
		
		@Override
		public void run(){
			IActionList result = execute();
			// execute catches exceptions from the session work, so a failed rule run still hands
			// back its list, holding whatever was added before the failure.
			this.results.add(result);
		}
		
		private IActionList execute(){
			// Rules add actions to this list through the session global set below, which is why it
			// is created before the session.
			ActionList result = new ActionList();
			
			IRuleSession session = null;
			try{
				IRuleRuntime ruleRuntime = this.ruleServiceProvider.getRuleRuntime();
		
				//create new session for each execution
				session = ruleRuntime.createRuleSession(this.ruleSetName, this.sessionType, this.ruleServiceProvider.getRuleAdministrator().getRepository());
				
				
				ruleEngineLogger.asDebug("execute RuleSet:" + this.ruleSetName +" creating facts ..." );
				
				// Must be set before executeRules so the rules can reach the list.
				session.setGlobal(IConstants.RULE_ACTION_LIST, result);
				// The loop limit grows with facts and rules, with a floor of 25: 3 facts and 4
				// rules give 3 * (4 + 5) = 27; 1 fact and 2 rules give 7, raised to 25; no facts
				// give 25.
				int maxCount = Math.max(25, (this.facts.getFactsList().size()*(this.rulesCount + 5)));
				IDataStore dataStore = AbstractDataStore.getDataStore(this.facts);
				SessionHelper helper = new SessionHelper(session);
				EventPublishActionHelper eventPublishHelper = new EventPublishActionHelper(this.ruleSetName, dataStore);

				// The counter and the SESSION_HELPER global share one SessionHelper instance
				// wrapping this session.
				session.setGlobal(IConstants.INIFITE_LOOP_COUNTER, new InfiniteLoopCounter(maxCount, helper));
				session.setGlobal(IConstants.SESSION_HELPER, helper);
				session.setGlobal(IConstants.DATASTORE, dataStore);
				session.setGlobal(IConstants.EVENT_PUBLISH_ACTION_HELPER, eventPublishHelper);
				
				
				ruleEngineLogger.asInfo("execute RuleSet:" + this.ruleSetName +" calling rule engine ..." );

				// Facts are turned into session objects only after every global is in place.
				Collection<IPojo> pojos = session.createPojos(this.facts);
				session.executeRules(pojos);
					
				ruleEngineLogger.asInfo("execute RuleSet:" + this.ruleSetName +" got results from rule engine ..." );
				
				// Session errors are copied only when executeRules returns normally.
				if(session.getErrors() != null){
					errors.addAll(session.getErrors());
				}
			}
			catch (Exception e) {
				// Covers failures from runtime lookup and session creation onward; the caller sees
				// one error line naming the rule set and the exception.
				ruleEngineLogger.asError("Unxepected error occured while executing " + this.ruleSetName + e);
				ruleEngineLogger.asError(e);
				errors.add("Unexpected error occurred while executing " + this.ruleSetName + ": " + e);
			}
			finally {
				// Null only when the runtime lookup or session creation failed; otherwise the
				// session is disposed on every path.
				if (session != null)
					session.disposeSession();
			}
			
			// The fact and action dumps below are debug logging only and do not change the result.
			if (!this.facts.getFactsList().isEmpty()){
				ruleEngineLogger.asDebug("execute RuleSet:" + this.ruleSetName +" getting facts ..." );
				
				for (IRuleFact ruleFact : this.facts.getFactsList()) {
					ruleEngineLogger.asDebug("IRuleFact {factType: "+ ruleFact.getFactType() + 
						", entityType: "+ruleFact.getEntityType()+"}" );
					
					for (IRuleFactField ruleFactField : ruleFact.getFields()) {
						ruleEngineLogger.asDebug("IRuleFactField {fieldName: "+ruleFactField.getFieldName() +
							", fieldType: " + ruleFactField.getFieldType() +
							", fieldValue: " + ruleFactField.getFieldValue() + "}");
					}
					
				}
			}
			
			if (!result.getActionProcessorActionList().isEmpty()){
				ruleEngineLogger.asDebug("execute RuleSet:" + this.ruleSetName +" done. "
						+ "Actions to execute: " + result.getActionProcessorActionList().size());
				
				ruleEngineLogger.asDebug("RuleSet actions:" );
				
				for (IActionProcessorAction action : result.getActionProcessorActionList()) {
					ruleEngineLogger.asDebug("action: " + action.getParameters().getActionName());
					ruleEngineLogger.asDebug("JSON: " + action.getParameters().getJSON());
				}
			}
			return result;
		}
	}

	/**
	 * Per rule set name: a value of zero or more is the rules count of a ready registration, -1 is
	 * the fatal state set by tearDown, and no entry means never registered. The synchronized
	 * wrapper covers single calls only; setStatus does its get and put as separate calls.
	 */
	private Map<String, AtomicInteger> statusMap = Collections.synchronizedMap(new HashMap<String, AtomicInteger>());
	/**
	 * Converted to an ERuleSessionType on each execute; a value that yields no type makes execute
	 * throw.
	 */
	private String session_type = "STATEFUL";
	
	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(RuleEngineRuntimeImpl.class);
	
	/**
	 * Binds the runtime to a single provider chosen by a fixed identifier; no other code here
	 * replaces it.
	 */
	public RuleEngineRuntimeImpl() throws Exception{
		super();

		//get rule servie provider
		this.ruleServiceProvider = AbstractRuleServiceProviderManager.getRuleServiceProvider("http://drools.org/");

	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		
	}

	/**
	 * @return the applicationContext
	 */
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}
	

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug the debug to set
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * @return the allowToShutDown
	 */
	public boolean isAllowToShutDown() {
		return allowToShutDown;
	}

	/**
	 * @param allowToShutDown the allowToShutDown to set
	 */
	public void setAllowToShutDown(boolean allowToShutDown) {
		this.allowToShutDown = allowToShutDown;
	}

	/**
	 * @return the executeInSeparateThread
	 */
	public boolean isExecuteInSeparateThread() {
		return executeInSeparateThread;
	}

	/**
	 * @param executeInSeparateThread the executeInSeparateThread to set
	 */
	public void setExecuteInSeparateThread(boolean executeInSeparateThread) {
		this.executeInSeparateThread = executeInSeparateThread;
	}
	
	/**
	 * Defaults to STATEFUL.
	 * 
	 * @return the session_type
	 */
	public String getSession_type() {
		return session_type;
	}

	/**
	 * @param session_type the session_type to set
	 */
	public void setSession_type(String session_type) {
		this.session_type = session_type;
	}

	@Override
	public IActionList execute(String ruleSetName, IRuleFacts facts, List<String> errors) {
		
		// Order matters: an unregistered name returns an empty list with an error, a fatal state
		// throws, and only a ready rule set goes on to run.
		RunStatus canRun = canRun(ruleSetName);
		if (canRun.isNonFatalError()){
			errors.add("RuleSet was not registered successfully (see log for details). Will execute previous version");
			return new ActionList();
		}
		else if (canRun.isFatalError()){
			throw new RuntimeException("Cannot run. Rule engine shut down due to fatal exception");
		}
		
		//session factory
		ERuleSessionType sessionType = ERuleSessionType.createRuleSessionType(this.session_type, debug);
		if (sessionType == null){
			ruleEngineLogger.asDebug("Unable to create session. Unknown type");
			throw new RuntimeException("Unable to create session. Unknown type");
		}

		// Always zero or more here, since names without an entry returned above and negative
		// counts threw.
		int rulesCount = getRulesCount(ruleSetName);

		ruleEngineLogger.asDebug("execute RuleSet:" + ruleSetName +" started" );
		
		// Capacity one is enough because the job adds exactly one result.
		BlockingQueue<IActionList> queue = new ArrayBlockingQueue<IActionList>(1);
		RuleEngineRuntimeExecuteJob job = new RuleEngineRuntimeExecuteJob(ruleSetName, facts, sessionType, this.ruleServiceProvider, queue, rulesCount, errors);
		IActionList actionList = null;
		
		if (this.executeInSeparateThread){
			// Named after the calling thread and placed in its thread group, so the worker can be
			// traced back to its caller.
			final String threadName = "executeRuleSet_" + Thread.currentThread().getName();
			ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
			Thread thread = new Thread(threadGroup, job, threadName);
			ruleEngineLogger.asDebug("starting new tread and invoking execute");
			thread.start();
			
			//get result from the queue
			try {
				ruleEngineLogger.asDebug("waiting for result");
				// Waits at most five minutes; poll returns null on timeout, which is handled
				// below.
				actionList = queue.poll(5, TimeUnit.MINUTES);  
				ruleEngineLogger.asDebug("");
				
			} catch (InterruptedException e) {
				// On interrupt the caller gets an empty list and an error, the worker is interrupted,
				// join waits at most 100 ms for it, and the caller's interrupt status is restored.
				actionList = new ActionList();
				ruleEngineLogger.asError("unexpected exception");
				errors.add("Execution of RuleSet " + ruleSetName + " was interrupted");
				if (thread != null){
					thread.interrupt();
					try {
						thread.join(100);
						ruleEngineLogger.asDebug("Thread successfully stopped.");
					}
					catch (InterruptedException e2) {
					}
				}
				Thread.currentThread().interrupt();
			}
			
			// Null here means the wait timed out: the caller gets an empty list and an error, and
			// the worker thread is left running.
			if (actionList == null){
				// thread did not finish in the specified time. log error and move on
				ruleEngineLogger.asError("Thread "+ threadName +"did not compete execution");
				errors.add("Thread " + threadName + " did not complete execution");
				return new ActionList();
			}
		}
		else{
			// Inline path: runs on the caller's thread with no time limit.
			actionList = job.execute();
		}

		
		ruleEngineLogger.asDebug("execute RuleSet:" + ruleSetName +" done. "
				+ "Actions to execute: " + actionList.getActionProcessorActionList().size());
		
		return actionList;
	}

	@Override
	public void registerRuleSet(String ruleSetName, String payload) {
		ruleEngineLogger.asInfo("registerRuleSet RuleSet:" + ruleSetName +" started" );
		
		// A null or empty payload only logs a warning; the stored status is left unchanged.
		if (payload == null || payload.isEmpty()){
			ruleEngineLogger.asWarning("registerRuleSet RuleSet:" + ruleSetName 
					+" nothing to register. Payload is empty" );
			return;
		}
		
		IRepository repository = this.ruleServiceProvider.getRuleAdministrator().getRepository();
		// The repository's Boolean has three outcomes: null throws a rollback error and leaves the
		// status untouched, false tears down, true records the count.
		Boolean ok = registerRuleSetRuleSet(repository, ruleSetName, payload);
		if (ok == null){
			throw new RuntimeException("Error in Registering ruleSet. Rollbacked to previous version");
		}
		if (!ok){
			//status is undefined - shut down the engine
			tearDown(ruleSetName);
			throw new RuntimeException("Fatal error in Registering ruleSet");
		}
		
		// register ruleSet's status
		int count = this.ruleServiceProvider.getRuleAdministrator().getRepository().getRulesCount(payload);
		setStatus(ruleSetName, count);
		
		ruleEngineLogger.asInfo("registerRuleSet RuleSet:" + ruleSetName +" done" );
	}

	@Override
	public void unRegisterRuleSet(String ruleSetName) {
		//with a null payload the RuleSet is removed from repository
		//see registerRuleSetRuleSet
		ruleEngineLogger.asInfo("unRegisterRuleSet RuleSet:" + ruleSetName +" started" );
		IRepository repository = this.ruleServiceProvider.getRuleAdministrator().getRepository();
		// Touches only the repository; the entry in statusMap is kept as it was.
		registerRuleSetRuleSet(repository, ruleSetName, null);
		ruleEngineLogger.asInfo("unRegisterRuleSet RuleSet:" + ruleSetName +" done" );
	}
	
	/**
	 * 1. If payload is not null the method will register RuleSet in a local Rule Repository
	 * 2. If payload is null then the method will remove previously registered RuleSet
	 * 
	 * @param repository
	 * @param ruleSetName
	 * @param payload
	 * @return true if successful
	 */
	private Boolean registerRuleSetRuleSet(IRepository repository, String ruleSetName, String payload){
		
		// Registration returns the repository's result as is; removal always reports true.
		if (payload != null){

			return repository.registerRuleSet(ruleSetName, payload);
		}
		else {
			repository.deregisterRuleSet(ruleSetName);
		}
		
		return true;
	}

	@Override
	public <P extends IActionParameters> void registerActionFactory(ActionType actionType,
			IActionFactory<IAction<P>, P> factory) {
		
		// The first registration for a type wins; a later factory for the same type is ignored
		// without a log line.
		if (!AbstractFactory.isRegistred(actionType)){
			ruleEngineLogger.asInfo("registerActionFactory actionType:" + actionType.name() +" started" );
			AbstractFactory.registerActionFactory(actionType, factory);
			ruleEngineLogger.asInfo("registerActionFactory actionType:" + actionType.name() +" done" );
			
			// Compares by enum name, so only the LOG type marks the logger ready.
			if (actionType.name().equals(ActionType.LOG.name())){
				//log action is registered, the logger can be used from now on
				RuleEngineLogger.markAsReady();
			}
		}
	}

	@Override
	public void tearDown(String ruleSetName) {
		//shut down an engine.
		//update status map to disable execution
		//all future executions will be ignored and result in runtime exception
		
		if (this.allowToShutDown){
			ruleEngineLogger.asInfo("tearDown initiated");
			// -1 makes getStatus return false, so every later execute of this name throws.
			setStatus(ruleSetName, -1);

			ruleEngineLogger.asInfo("tearDown compete");
		}
		else{
			ruleEngineLogger.asError("tearDown initiated but not allowed");
		}
	}

	private RunStatus canRun(String ruleSetName){
		RunStatus status = getStatus(ruleSetName);
		if (status.isNonFatalError()){
			ruleEngineLogger.asWarning("RuleSet "+ ruleSetName +" was not registered."
					+ " Will try to execute previous version (if any exists)");
		}
		else if (status.isFatalError()){
			ruleEngineLogger.asError("Cannot execute RuleSet "+ ruleSetName +" due to fatal exception");
		}
		return status;
	}
	
	/**
	 * Stores the rules count of a RuleSet; a negative value marks a fatal error.
	 */
	private void setStatus(String ruleSetName, int fatalError){
		// The parameter holds a rules count or -1.
		AtomicInteger status = this.statusMap.get(ruleSetName);
		if (status == null){
			// A new counter starts at the value; an existing one is updated in place and put back
			// under the same name.
			status = new AtomicInteger(fatalError);
		}
		status.set(fatalError);
		this.statusMap.put(ruleSetName, status);
	}
	
	private RunStatus getStatus(String ruleSetName){
		AtomicInteger status = this.statusMap.get(ruleSetName);
		if (status == null){
			return new RunStatus(null);
		}
		
		// Zero or more maps to true (ready), a negative value to false (fatal).
		return new RunStatus(status.get() >= 0);
	}
	
	private int getRulesCount(String ruleSetName){
		AtomicInteger status = this.statusMap.get(ruleSetName);
		if (status == null){
			// -1 for a name with no entry, the same value tearDown stores.
			return -1;
		}
		
		return status.get();
	}

	/**
	 * @return the ruleServiceProvider
	 */
	public AbstractRuleServiceProvider getRuleServiceProvider() {
		return ruleServiceProvider;
	}

}

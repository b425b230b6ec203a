package com.soltedex.ruleEngine.runtime.brms.session.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IRuleFacts;
import com.soltedex.ruleEngine.runtime.brms.ERuleSessionType;
import com.soltedex.ruleEngine.runtime.brms.IPojo;
import com.soltedex.ruleEngine.runtime.brms.IStatefulRuleSession;

import java.util.Collection;

import org.kie.api.KieBase;
import org.kie.api.event.rule.DebugAgendaEventListener;
import org.kie.api.event.rule.DebugRuleRuntimeEventListener;
import org.kie.api.runtime.KieSession;

/**
 * Runs rules against a long-lived KieSession whose working memory keeps inserted facts between
 * calls. The constructor builds the session and, in debug mode, attaches the Drools debug
 * listeners for agenda and working-memory events. Facts go in through insertFact or the
 * executeRules overloads, which insert them and then fire all rules once. disposeSession ends the
 * session and must come last, since later calls reach a null kSession.
 */
public class DroolsStatefulRuleSession extends AbstractRuleSession implements IStatefulRuleSession {
	private KieSession kSession;

	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(DroolsStatefulRuleSession.class);

	private boolean sessionDisposed = false;

	public DroolsStatefulRuleSession(String ruleSetName, boolean debug, KieBase kieBase) {
		super(ruleSetName);
		this.kSession = getSession(kieBase);
		if (debug) {
			kSession.addEventListener(new DebugAgendaEventListener());
			kSession.addEventListener(new DebugRuleRuntimeEventListener());
		}
	}

	@Override
	KieBase getKieBase() {
		return kSession.getKieBase();
	}

	/**
	 * Creates a new session from the given base, retrying recursively while
	 * this session is marked as disposed.
	 * 
	 * @return the new session
	 */
	private KieSession getSession(KieBase kieBase) {
		// A new session is created first; if the disposed flag is set, this is logged and another
		// session is built by recursion until the flag reads false.
		KieSession session = kieBase.newKieSession();
		if (isSessionDisposed()) {
			ruleEngineLogger.asInfo("session Disposed attepting to get a new one...");
			return getSession(kieBase);
		}
		return session;
	}

	@Override
	public ERuleSessionType getSessionType() {
		return ERuleSessionType.STATEFUL_SESSION_TYPE;
	}

	@Override
	public void disposeSession() {
		// dispose releases the working memory before destroy tears the session down; the flag then
		// records the state for isSessionDisposed.
		kSession.dispose();
		kSession.destroy();
		kSession = null;
		sessionDisposed = true;
	}

	@Override
	public boolean isSessionDisposed() {
		return sessionDisposed;
	}

	@Override
	public void insertFact(IPojo fact) {
		kSession.insert(fact);
	}

	@Override
	public void setGlobal(String name, Object value) {
		kSession.setGlobal(name, value);
	}

	@Override
	public void executeRules() {
		ruleEngineLogger.asDebug("Executing Rules");
		kSession.fireAllRules();
	}

	@Override
	public void executeRules(Collection<IPojo> facts) {
		// Every fact is inserted before a single fireAllRules, so the rules see the whole batch
		// together.
		for (IPojo fact : facts) {
			insertFact(fact);
		}
		executeRules();
	}

	@Deprecated
	@Override
	public void executeRules(IRuleFacts facts) {
		Collection<IPojo> pojos = createPojos(facts);
		executeRules(pojos);
	}

}

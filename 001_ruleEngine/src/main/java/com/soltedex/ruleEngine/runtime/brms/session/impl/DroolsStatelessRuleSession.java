package com.soltedex.ruleEngine.runtime.brms.session.impl;

import com.soltedex.ruleEngine.runtime.IRuleFacts;
import com.soltedex.ruleEngine.runtime.brms.ERuleSessionType;
import com.soltedex.ruleEngine.runtime.brms.IPojo;
import com.soltedex.ruleEngine.runtime.brms.IStatelessRuleSession;

import java.util.Collection;

import org.kie.api.KieBase;
import org.kie.api.event.rule.DebugAgendaEventListener;
import org.kie.api.event.rule.DebugRuleRuntimeEventListener;
import org.kie.api.runtime.StatelessKieSession;

/**
 * Runs rules through a StatelessKieSession, where each execute call starts from empty working
 * memory, inserts the given facts, fires the rules and keeps nothing afterwards. Setup and the
 * debug listeners match the stateful session. Disposal only drops the reference and sets the flag,
 * after which any call reaches a null kSession.
 */
public class DroolsStatelessRuleSession extends AbstractRuleSession implements IStatelessRuleSession {

	private StatelessKieSession kSession;

	private boolean sessionDisposed = false;

	public DroolsStatelessRuleSession(String ruleSetName, boolean debug, KieBase kieBase) {
		super(ruleSetName);
		this.kSession = kieBase.newStatelessKieSession();
		if (debug) {
			kSession.addEventListener(new DebugAgendaEventListener());
			kSession.addEventListener(new DebugRuleRuntimeEventListener());
		}
	}

	@Override
	KieBase getKieBase() {
		return kSession.getKieBase();
	}

	@Override
	public ERuleSessionType getSessionType() {
		return ERuleSessionType.STATELESS_SESSION_TYPE;
	}

	@Override
	public void disposeSession() {
		kSession = null;
		sessionDisposed = true;
	}

	@Override
	public void executeRules(Object fact) {
		// This picks the single-object execute, so a collection passed here as Object is inserted
		// as one fact.
		kSession.execute(fact);
	}

	@Override
	public void setGlobal(String name, Object value) {
		kSession.setGlobal(name, value);
	}

	@Override
	public void executeRules(Collection<IPojo> facts) {
		// This picks the Iterable overload, which inserts each element before firing.
		kSession.execute(facts);
	}

	@Override
	public boolean isSessionDisposed() {
		return sessionDisposed;
	}

	@Deprecated
	@Override
	public void executeRules(IRuleFacts facts) {
		Collection<IPojo> pojos = createPojos(facts);
		executeRules(pojos);
	}

}

/*
 * Turns incoming rule facts into knowledge-base objects and indexes them for lookup, sharing this
 * work between the stateful and stateless sessions. Subclasses supply the KieBase through
 * getKieBase. createPojos hands each fact to a RuleFactToFactTypeAdapter, which builds the object
 * and appends any problems to the shared errors list. Each built object is stored in pojoMap under
 * its fact type name and under runtimePath.fieldName for every field, so both getFact overloads
 * read what the latest conversion wrote.
 */
package com.soltedex.ruleEngine.runtime.brms.session.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.IRuleFacts;
import com.soltedex.ruleEngine.runtime.brms.IPojo;
import com.soltedex.ruleEngine.runtime.brms.IRuleSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kie.api.KieBase;

public abstract class AbstractRuleSession implements IRuleSession {

	private final String ruleSetName;

	/**
	 * Shared with every adapter built here and nothing here clears it, so it collects errors from
	 * all conversions made on this session.
	 */
	private final List<String> errors = new ArrayList<>();

	private final Map<String, IPojo> pojoMap = new HashMap<>();

	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(AbstractRuleSession.class);

	AbstractRuleSession(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}

	abstract KieBase getKieBase();

	@Override
	public Collection<IPojo> createPojos(IRuleFacts facts) {
		return createRulesFactsObjects(facts, getKieBase());
	}

	@Override
	public List<String> getErrors() {
		return errors;
	}

	/**
	 * Converts the facts to POJO and keeps a reference to these facts if they
	 * are going to be required later.
	 * 
	 * @param facts
	 * @param kbase
	 * @return the created POJOs
	 */
	public Collection<IPojo> createRulesFactsObjects(IRuleFacts facts, KieBase kbase) {
		List<IPojo> pojos = new ArrayList<IPojo>();
		List<RuleFactToFactTypeAdapter> factAdapters = new ArrayList<RuleFactToFactTypeAdapter>();
		for (IRuleFact fact : facts.getFactsList()) {
			RuleFactToFactTypeAdapter adapter = new RuleFactToFactTypeAdapter(fact, kbase, ruleSetName, errors);
			factAdapters.add(adapter);
			// Null when the fact type was not found or instantiation failed; the null is still
			// added to the result and to the index.
			IPojo pojo = adapter.getPojo();
			pojos.add(pojo);
			// map fact type name
			pojoMap.put(fact.getFactType(), pojo);
			for (IRuleFactField field : fact.getFields()) {
				/*
				 * Map by fact runtime path and field name (runtimePath.fieldName)
				 */
				pojoMap.put(getKey(fact.getRuntimePath(), field.getFieldName()), pojo);
			}
		}
		return pojos;
	}

	@Override
	public IPojo getFact(String name) {
		IPojo pojo = pojoMap.get(name);
		if (pojo == null) {
			ruleEngineLogger.asWarning("unable to locate pojo by name: " + name);
		}
		return pojo;
	}

	@Override
	public IPojo getFact(String runtitmePath, String fieldName) {
		IPojo pojo = pojoMap.get(getKey(runtitmePath, fieldName));
		if (pojo == null) {
			ruleEngineLogger
					.asWarning("unable to locate pojo by runtitmePath: " + runtitmePath + " and fieldName: " + fieldName);
		}
		return pojo;
	}

	private String getKey(String runtitmePath, String fieldName) {
		// For example, path "order" and field "total" give the key "order.total".
		return runtitmePath + "." + fieldName;
	}

}

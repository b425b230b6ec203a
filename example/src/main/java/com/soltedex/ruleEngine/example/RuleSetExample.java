package com.soltedex.ruleEngine.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;
import com.soltedex.ruleEngine.runtime.IActionList;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;
import com.soltedex.ruleEngine.stubs.EventBusActionFactory;
import com.soltedex.ruleEngine.stubs.ProcedureServiceActionFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The caller's part, from a rule set JSON to executed actions: the designtime gives the facts and
 * the DRL, the runtime registers and executes it on filled facts.
 */
public class RuleSetExample {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"classpath*:META-INF/spring/runtime-context.xml", "classpath*:META-INF/spring/designtime-context.xml");
		IRuleEngineRuntime runtime = (IRuleEngineRuntime) context.getBean("ruleEngineRuntimeLocal");
		IRuleEngineDesigntime designtime = (IRuleEngineDesigntime) context.getBean("ruleEngineDesigntime");
		// These factories make the actions for the PUBLISH_EVENT and EXTERNAL_PROCEDURE types; the
		// event one prints each payload to standard output.
		runtime.registerActionFactory(ActionType.PUBLISH_EVENT, new EventBusActionFactory());
		runtime.registerActionFactory(ActionType.EXTERNAL_PROCEDURE, new ProcedureServiceActionFactory());

		String json;
		try (InputStream in = RuleSetExample.class.getResourceAsStream("/order-rules.json")) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The rule set's top-level name is the key it is registered and executed under.
		String ruleSetName = new ObjectMapper().readTree(json).get("name").asText();
		List<IRuleFact> facts = designtime.getFactList(json);
		runtime.registerRuleSet(ruleSetName, designtime.generateRules(json, facts));

		// Keys take the form factType.fieldName, the same form snapshot uses; any field of the
		// listed facts with no entry here starts out null.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("order.customer", "ACME");
		values.put("order.amount", 250);
		values.put("order.express", "yes");
		values.put("workitem.id", "12_3_4");
		InternalDataStore dataStore = new InternalDataStore();
		for (IRuleFact fact : facts) {
			RuleFact filled = new RuleFact(fact.getEntityType(), fact.getFactType(), fact.getRuntimePath());
			for (IRuleFactField field : fact.getFields()) {
				Object value = values.get(fact.getFactType() + "." + field.getFieldName());
				filled.addField(new RuleFactField(field.getFieldName(), value, field.getFieldType()));
			}
			dataStore.add(filled);
		}
		// Taken before execution so that the comparison below shows only what the run changed.
		Map<String, Object> before = snapshot(dataStore);

		List<String> errors = new ArrayList<String>();
		IActionList actions = runtime.execute(ruleSetName, dataStore, errors);

		for (IActionProcessorAction action : actions.getActionProcessorActionList()) {
			System.out.println("action " + action.getParameters().getActionName() + ": " + action.getParameters().getJSON());
		}
		for (Map.Entry<String, Object> entry : snapshot(dataStore).entrySet()) {
			// Objects.equals treats two nulls as equal, so a field that stays null is not printed.
			if (!Objects.equals(entry.getValue(), before.get(entry.getKey()))) {
				System.out.println("changed " + entry.getKey() + " = " + entry.getValue());
			}
		}
		System.out.println("errors: " + errors);
		context.close();
	}

	/**
	 * Reads each field back through dataStore.getValue rather than from the field object, so
	 * values the run wrote into the store are seen; two facts sharing a factType and field name
	 * share one key.
	 */
	private static Map<String, Object> snapshot(InternalDataStore dataStore) throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		for (IRuleFact fact : dataStore.getFactsList()) {
			for (IRuleFactField field : fact.getFields()) {
				String key = fact.getFactType() + "." + field.getFieldName();
				values.put(key, dataStore.getValue(key));
			}
		}
		return values;
	}
}

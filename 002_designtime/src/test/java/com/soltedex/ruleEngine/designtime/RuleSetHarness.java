/*
 * Turns rule-set JSON into registered rules and executes them on freshly filled facts, collecting
 * the payloads the rules publish. Payloads reach published through the proxy factory set up in the
 * constructor. execute clears that list first, so afterwards it holds only the latest run. facts
 * registers a rule set on first use, so it must be called before execute; fired calls both in that
 * order.
 */
package com.soltedex.ruleEngine.designtime;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.runtime.IActionList;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IEventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;
import com.soltedex.ruleEngine.stubs.ProcedureServiceActionFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The designtime and the runtime as their contexts wire them, with the procedure stand-in and a
 * publisher that records what the rules publish.
 */
public class RuleSetHarness {

	public final List<String> published = new ArrayList<String>();
	public final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
			"classpath*:META-INF/spring/runtime-context.xml", "classpath*:META-INF/spring/designtime-context.xml");
	public final IRuleEngineRuntime runtime = (IRuleEngineRuntime) context.getBean("ruleEngineRuntimeLocal");
	public final IRuleEngineDesigntime designtime = (IRuleEngineDesigntime) context.getBean("ruleEngineDesigntime");
	/**
	 * Keyed by the exact JSON text, so a reformatted copy of the same rule set is registered again
	 * under its name.
	 */
	private final Map<String, List<IRuleFact>> registered = new HashMap<String, List<IRuleFact>>();

	public RuleSetHarness() {
		// The factory ignores its arguments and returns a proxy. On that proxy, publishEvent
		// appends its first argument to published and answers with the list's add result. Every
		// other call, getActionType included, answers PUBLISH_EVENT.
		IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> recorder = (name, dataStore, parameters) ->
				(IEventPublishAction) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEventPublishAction.class },
						(proxy, method, args) -> method.getName().equals("publishEvent") ? published.add((String) args[0]) : ActionType.PUBLISH_EVENT);
		runtime.registerActionFactory(ActionType.PUBLISH_EVENT, recorder);
		runtime.registerActionFactory(ActionType.EXTERNAL_PROCEDURE, new ProcedureServiceActionFactory());
	}

	/** JSON written with single quotes. */
	public static String json(String text) {
		// Every apostrophe becomes a double quote, so text built this way cannot hold a literal
		// apostrophe; for example {'a':'b'} gives {"a":"b"}.
		return text.replace('\'', '"');
	}

	public static String rule(String id, String conditions, String actions) {
		// Left in single-quote form for ruleSet to convert; the id doubles as the name, and the
		// conditions are joined under an and.
		return "{'id':'" + id + "','name':'" + id + "','active':true,'when':{'operation':'and','conditions':[" + conditions
				+ "]},'then':{'actions':[" + actions + "]}}";
	}

	public static String ruleSet(String name, String... rules) {
		return json("{'name':'" + name + "','rules':[" + String.join(",", rules) + "]}");
	}

	/** Registers the rule set once and gives its facts, filled with the values of the paths given. */
	public InternalDataStore facts(String ruleSetJson, Object... pathsAndValues) throws Exception {
		List<IRuleFact> facts = registered.get(ruleSetJson);
		if (facts == null) {
			facts = designtime.getFactList(ruleSetJson);
			runtime.registerRuleSet(name(ruleSetJson), designtime.generateRules(ruleSetJson, facts));
			registered.put(ruleSetJson, facts);
		}
		Map<String, Object> values = new HashMap<String, Object>();
		// Paths and values alternate, as ("order.amount", 250). An odd count makes the read at i +
		// 1 throw ArrayIndexOutOfBoundsException, and a repeated path keeps its last value.
		for (int i = 0; i < pathsAndValues.length; i += 2) {
			values.put((String) pathsAndValues[i], pathsAndValues[i + 1]);
		}
		InternalDataStore dataStore = new InternalDataStore();
		for (IRuleFact fact : facts) {
			// Building new facts from the cached templates on each call keeps one run's values out
			// of the next; a path that was not given leaves its field null.
			RuleFact filled = new RuleFact(fact.getEntityType(), fact.getFactType(), fact.getRuntimePath());
			for (IRuleFactField field : fact.getFields()) {
				filled.addField(new RuleFactField(field.getFieldName(), values.get(fact.getFactType() + "." + field.getFieldName()),
						field.getFieldType()));
			}
			dataStore.add(filled);
		}
		return dataStore;
	}

	/** Executes the rule set on the facts and checks that it reported no error. */
	public IActionList execute(String ruleSetJson, InternalDataStore dataStore) throws Exception {
		List<String> errors = new ArrayList<String>();
		published.clear();
		IActionList actions = runtime.execute(name(ruleSetJson), dataStore, errors);
		assertEquals("[]", errors.toString());
		return actions;
	}

	/** The ids of the rules that fired, from their RULE_FIRED_EVENTs. */
	public String fired(String ruleSetJson, Object... pathsAndValues) throws Exception {
		execute(ruleSetJson, facts(ruleSetJson, pathsAndValues));
		TreeSet<String> ids = new TreeSet<String>();
		for (String payload : published) {
			if (payload != null) {
				// Non-null payloads are read as JSON objects; the TreeSet sorts and drops repeats,
				// so firings of r2, r1, r2 give [r1, r2].
				ids.add((String) new ObjectMapper().readValue(payload, Map.class).get("rule_id"));
			}
		}
		return ids.toString();
	}

	private static String name(String ruleSetJson) throws Exception {
		return new ObjectMapper().readTree(ruleSetJson).get("name").asText();
	}
}

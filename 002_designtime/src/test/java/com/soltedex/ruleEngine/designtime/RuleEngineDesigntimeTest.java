/*
 * Exercises the designtime entry points against the shared harness. getFactList turns the runtime
 * paths in rule set JSON into fact types with typed fields, and generateRules turns JSON and facts
 * into DRL that the runtime then registers. An external assignment is run and its generated call
 * inspected, and action factory registration is checked. Malformed JSON must raise the analyser or
 * parser exception of the method called, and the harness's context is closed after the last test.
 */
package com.soltedex.ruleEngine.designtime;

import static com.soltedex.ruleEngine.designtime.RuleSetHarness.json;
import static com.soltedex.ruleEngine.designtime.RuleSetHarness.rule;
import static com.soltedex.ruleEngine.designtime.RuleSetHarness.ruleSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeFactAnalyserException;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeJsonParserException;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.InternalAssignmentAction;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ActionProcessorActionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.Test;

public class RuleEngineDesigntimeTest {

	private static final RuleSetHarness harness = new RuleSetHarness();

	private static final String CUSTOMER = "{'runtimePath':'order.customer','dataType':'String','condition':'Equals','values':[{'value':'ACME'}]}";

	@AfterClass
	public static void close() {
		harness.context.close();
	}

	/**
	 * Maps each fact type, sorted, to its name:type fields in their given order, followed by the
	 * sorted metadata when there is any. The result therefore does not depend on fact order.
	 */
	private static String describe(List<IRuleFact> facts) {
		TreeMap<String, String> described = new TreeMap<String, String>();
		for (IRuleFact fact : facts) {
			List<String> fields = new ArrayList<String>();
			for (IRuleFactField field : fact.getFields()) {
				fields.add(field.getFieldName() + ":" + field.getFieldType());
			}
			described.put(fact.getFactType(), fields + (fact.getMetadata().isEmpty() ? "" : new TreeMap<>(fact.getMetadata()).toString()));
		}
		return described.toString();
	}

	@Test
	public void getFactListGivesOneFactPerEntityWithItsTypedFields() throws Exception {
		// Paths come from conditions, a complex runtime field, a procedure input, an assignment
		// target and an action nested in a composite; the second rule is inactive.
		String json = ruleSet("Facts",
				rule("r1", CUSTOMER + ",{'runtimePath':'queue.size','dataType':'Integer','condition':'Greater Than','values':[{'value':'5'}],"
						+ "'hasComplexRunTimeField':true,'runTimeField':'x.name','runTimeFieldValue':'Sales','runTimeFieldType':'String'}",
						"{'actionType':'INTERNAL_ASSIGNMENT','name':'a','args':[{'runtimePath':'order.points','dataType':'Integer','procedure':"
						+ "{'object':'java.lang.Math','method':'abs','input':[{'name':'n','value':'[[::-customer.level-::]]','dataType':'Integer','valueRuntimePath':'customer.level'}]}}]},"
						+ "{'actionType':'COMPOSITE','name':'c','args':[{'procedure':{}},{'actions':[{'actionType':'INTERNAL_ASSIGNMENT','name':'b',"
						+ "'args':[{'runtimePath':'order.region','dataType':'String','value':'x'}]}]}]}"),
				rule("inactive", "{'runtimePath':'ghost.field','dataType':'String','condition':'Equals','values':[{'value':'x'}]}", "")
						.replace("'active':true", "'active':false"));

		// The workitem fact and these fields are expected although no rule names workitem.
		String workitem = "workitem=[id:String, queue.id:String, contactType:String, queuedWorkType.id:String, workType.channelId:Integer, preallocatedId:String]";
		// customer.level comes from the procedure input's valueRuntimePath, and queue gains name
		// with the complex metadata and entity type QueueED. The inactive rule's ghost field
		// yields no fact.
		assertEquals("{customer=[level:Integer], order=[customer:String, points:Integer, region:String], queue=[size:Integer, name:String]"
				+ "{complexEntityType=QueueED, complexFieldType=String, complexKey=name, complexValue=Sales, hasComplexKey=true}, " + workitem + "}",
				describe(harness.designtime.getFactList(json)));

		// When a rule already uses a workitem field, that field comes first and the standard
		// fields follow without repeating it.
		String withWorkitem = ruleSet("Work", rule("w", "{'runtimePath':'workitem.contactType','dataType':'String','condition':'Equals','values':[{'value':'mail'}]}", ""));
		assertEquals("{workitem=[contactType:String, id:String, queue.id:String, queuedWorkType.id:String, workType.channelId:Integer, preallocatedId:String]}",
				describe(harness.designtime.getFactList(withWorkitem)));

		try {
			// The empty catch is the passing case: truncated JSON must raise
			// DesignTimeFactAnalyserException.
			harness.designtime.getFactList(json("{'name':"));
			throw new AssertionError("malformed JSON was analysed");
		} catch (DesignTimeFactAnalyserException expected) {
		}
	}

	@Test
	public void generateRulesGivesDrlThatTheRuntimeRegisters() throws Exception {
		String child = rule("child", CUSTOMER + ",{'runtimePath':'order.customer','dataType':'String','condition':'Is Unknown','values':[]}", "");
		// An assignment whose value comes from the composite procedure's output; each %s takes, in
		// turn, the action name, the target field and the placeholder field.
		String fromOutput = "{'actionType':'INTERNAL_ASSIGNMENT','name':'%s','args':[{'runtimePath':'order.%s','dataType':'String','value':'[[::-order.%s-::]]',"
				+ "'generateAssignmentsFromProcedureOutput':true}]}";
		String parent = rule("parent", CUSTOMER, "{'actionType':'COMPOSITE','name':'load','args':[{'procedure':{'object':'java.util.Arrays','method':'asList',"
				+ "'input':[{'name':'a','value':'x'},{'name':'b','value':'y'}],'output':{'bindings':['order.a','order.b']}}},{'actions':["
				+ String.format(fromOutput, "setA", "a", "a") + "," + String.format(fromOutput, "setB", "b", "b") + "]}]}");
		// The child is added inside the parent's JSON by cutting off the parent's closing brace.
		String json = ruleSet("Generated", parent.substring(0, parent.length() - 1) + ",'children':[" + child + "]}");

		String drl = harness.designtime.generateRules(json, harness.designtime.getFactList(json));
		// Registering throws when the DRL does not build, so this call already checks the
		// generated text.
		harness.runtime.registerRuleSet("Generated", drl);

		// The declared order type gets customer from the condition, and a and b from the output
		// bindings.
		assertTrue(drl, drl.contains("declare order extends AbstractPojo\n\t@propertyReactive\n\tcustomer : String;\n\ta : String;\n\tb : String;\nend"));
		assertTrue(drl, drl.contains("global com.soltedex.ruleEngine.runtime.actions.datastore.EventPublishActionHelper eventPublishActionHelper;"));
		// The added counter and publish rules carry the rule set name after !#!_.
		assertTrue(drl, drl.contains("rule \"InfiniteCounter!#!_Generated\""));
		assertTrue(drl, drl.contains("rule \"publish!#!_Generated\""));
		// A child rule is generated as extending its parent.
		assertTrue(drl, drl.contains("rule \"child\" extends \"parent\""));
		try {
			harness.designtime.generateRules(json("{'name':"), new ArrayList<IRuleFact>());
			throw new AssertionError("malformed JSON was generated");
		} catch (DesignTimeJsonParserException expected) {
		}
	}

	@Test
	public void externalAssignmentRegistersAndExecutes() throws Exception {
		// The external action's constants become string arguments of invoke. A [[:path:]]
		// placeholder is rewritten to the [[::-path-::]] form, and the text after it becomes a
		// separate concatenated literal.
		String json = ruleSet("External", rule("push", CUSTOMER, "{'actionType':'EXTERNAL_ASSIGNMENT','name':'push','args':[{'path':'order.note',"
				+ "'values':[{'constant':'http://svc/notify?c=[[:order.customer:]]&v=1'},{'constant':'plain'}]}]}"));

		assertEquals("[push]", harness.fired(json, "order.customer", "ACME"));
		assertTrue(harness.designtime.generateRules(json, harness.designtime.getFactList(json)).contains(
				"AbstractFactory.createIExternalAssignmentAction(\"push\", dataStore).invoke(\n        \"http://svc/notify?c=[[::-order.customer-::]]\" + \"&v=1\", \n        \"plain\"\n    );"));
	}

	@Test
	public void registerActionFactoryKeepsTheFirstFactoryOfAType() throws Throwable {
		// The second registration for the same type is ignored.
		harness.designtime.registerActionFactory(ActionType.OTHER_INTERNAL, factory("first"));
		harness.designtime.registerActionFactory(ActionType.OTHER_INTERNAL, factory("second"));

		// The name first x shows that the first factory built the action: its prefix, a space,
		// then the name passed in.
		assertEquals("first x", AbstractFactory.createImmediateAction("OTHER_INTERNAL", "x", null).getParameters().getActionName());
	}

	/**
	 * The prefix in the action name tells which factory created it.
	 */
	private static IActionFactory<IAction<IActionProcessorActionParameters>, IActionProcessorActionParameters> factory(String prefix) {
		return (name, dataStore, parameters) -> new InternalAssignmentAction(dataStore, new ActionProcessorActionParameters(prefix + " " + name));
	}
}

/*
 * Builds rule set JSON through the harness helpers and executes it. It then checks what the
 * generated actions wrote into the data store, which processor actions were listed, which rules
 * fired and which events were published. One harness and its Spring context serve every test of
 * the class and are closed after the last one.
 */
package com.soltedex.ruleEngine.designtime;

import static com.soltedex.ruleEngine.designtime.RuleSetHarness.rule;
import static com.soltedex.ruleEngine.designtime.RuleSetHarness.ruleSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The actions the designtime generates, executed by the runtime.
 */
public class GeneratedActionsTest {

	private static final RuleSetHarness harness = new RuleSetHarness();

	/**
	 * Holds when order.amount exceeds 100.
	 */
	private static final String BIG_ORDER = "{'runtimePath':'order.amount','dataType':'Integer','condition':'Greater Than','values':[{'value':'100'}]}";

	/**
	 * The first rule runs one action of each kind. The second fires only if it sees the status and
	 * the appended tags written by the first, which shows that assignments reach later rules.
	 */
	private static final String ASSIGNMENTS = ruleSet("Assignments",
			rule("assign", BIG_ORDER,
					assign("setStatus", "order.status", "String", "'value':'priority','ruleEngineOnly':false")
					+ "," + assign("quiet", "order.note", "String", "'value':'internal','ruleEngineOnly':true")
					+ "," + assign("appendTags", "order.tags", "String", "'value':'new','appendToList':true")
					+ "," + assign("setDue", "order.due", "Date", "'value':'1700000000000'")
					+ "," + assign("setOwner", "order.owner", "String", "'value':'[[::-order.customer-::]]','valueRuntimePath':'order.customer'")
					+ "," + assign("setPoints", "order.points", "Integer", "'procedure':{'object':'java.lang.Math','method':'max','input':["
							+ "{'name':'amount','value':'[[::-order.amount-::]]','dataType':'Integer','valueRuntimePath':'order.amount'},"
							+ "{'name':'floor','value':'500','dataType':'Integer'}]}")
					+ ",{'actionType':'LAUNCH_PROCESS','name':'review','args':[{'runtimePath':'order.customer','dataType':'String','value':'x'}]}"
					+ ",{'actionType':'COMPOSITE','name':'route','args':[{'procedure':{'object':'java.util.Arrays','method':'asList',"
							+ "'input':[{'name':'region','value':'north'},{'name':'desk','value':'desk-[[::-order.customer-::]]'}],"
							+ "'output':{'bindings':['order.region','order.desk']}}},{'actions':["
							+ assign("setRegion", "order.region", "String", "'value':'[[::-order.region-::]]'") + ","
							+ assign("setDesk", "order.desk", "String", "'value':'[[::-order.desk-::]]'") + "]}]}"),
			rule("seesStatus", "{'runtimePath':'order.status','dataType':'String','condition':'Equals','values':[{'value':'priority'}]},"
					+ "{'runtimePath':'order.tags','dataType':'String','condition':'Equals','values':[{'value':'gold,new'}]}", ""));

	@AfterClass
	public static void close() {
		harness.context.close();
	}

	/**
	 * more is spliced in after dataType and carries the value or procedure keys.
	 */
	private static String assign(String name, String path, String dataType, String more) {
		return "{'actionType':'INTERNAL_ASSIGNMENT','name':'" + name + "','args':[{'runtimePath':'" + path + "','dataType':'" + dataType
				+ "'," + more + "}]}";
	}

	@Test
	public void generatedActionsChangeTheFactsAndTheDataStoreAndListTheProcessorActions() throws Exception {
		// Facts are given as path and value pairs. Tags start as gold, so appending new gives
		// gold,new.
		InternalDataStore dataStore = harness.facts(ASSIGNMENTS, "order.amount", 250, "order.customer", "ACME", "order.tags", "gold");
		List<String> actions = new ArrayList<String>();
		for (IActionProcessorAction action : harness.execute(ASSIGNMENTS, dataStore).getActionProcessorActionList()) {
			// Trailing digits are stripped from each action name so the expected list does not
			// depend on them.
			actions.add(action.getParameters().getActionName().replaceAll("\\d+$", ""));
		}

		// quiet is missing because ruleEngineOnly keeps it off the list, while its value still
		// reaches order.note. review is the launch-process action, and the composite route is not
		// listed itself, only its two child assignments.
		assertEquals("[setStatus, appendTags, setDue, setOwner, setPoints, review, setRegion, setDesk]", actions.toString());
		assertEquals("priority", dataStore.getValue("order.status"));
		assertEquals("internal", dataStore.getValue("order.note"));
		// A Date assignment stores a Long.
		assertEquals(1700000000000L, dataStore.getValue("order.due"));
		assertEquals("ACME", dataStore.getValue("order.owner"));
		// Math.max(250, 500) gives 500.
		assertEquals(500, dataStore.getValue("order.points"));
		assertEquals("north", dataStore.getValue("order.region"));
		// The asList output is bound in order to order.region and order.desk, and the child
		// assignments then read those values back.
		assertEquals("desk-ACME", dataStore.getValue("order.desk"));
		// With gold the tags become gold,new and seesStatus fires. With blue they become blue,new
		// and seesStatus does not fire.
		assertEquals("[assign, seesStatus]", harness.fired(ASSIGNMENTS, "order.amount", 250, "order.tags", "gold"));
		assertEquals("[assign]", harness.fired(ASSIGNMENTS, "order.amount", 250, "order.tags", "blue"));
	}

	@Test
	public void eachFiredRulePublishesItsRuleFiredEvent() throws Exception {
		// The workitem facts fill the RULE_FIRED_EVENT payload. As the expected ids show, only the
		// part before the first underscore is kept, so 12_3_4 gives 12.
		harness.execute(ASSIGNMENTS, harness.facts(ASSIGNMENTS, "order.amount", 250, "order.tags", "gold", "workitem.id", "12_3_4", "workitem.queue.id", "7_1_1",
				"workitem.queuedWorkType.id", "5_0_0", "workitem.workType.channelId", 3, "workitem.preallocatedId", "9_9_9"));

		assertEquals(3, harness.published.size());
		for (int i = 0; i < 2; i++) {
			Map<?, ?> event = new ObjectMapper().readValue(harness.published.get(i), Map.class);
			// The event time changes between runs, so it is dropped, and the TreeMap sorts the
			// keys into a stable string.
			event.remove("event_time_in_millisecs");
			assertEquals("{channel_id=3, event_type=RULE_FIRED_EVENT, preallocated_workitem_id=9, queue_id=7, queued_work_type_id=5, rule_id="
					+ (i == 0 ? "assign" : "seesStatus") + ", rule_set_id=Assignments, workitem_id=12}", new TreeMap<>(event).toString());
		}
		// Two rule-fired events come first, then a third published entry that is null.
		assertNull(harness.published.get(2));
	}

	@Test
	public void stopRetractsTheFactsAndAChildRuleFiresOnlyWithItsParent() throws Exception {
		String vip = "{'runtimePath':'order.customer','dataType':'String','condition':'Equals','values':[{'value':'ACME'}]}";
		String parent = rule("parent", BIG_ORDER, "");
		// The parent rule's closing brace is cut off so that a children array holding the child
		// rule can be added inside it.
		parent = parent.substring(0, parent.length() - 1) + ",'children':[" + rule("child", vip, "") + "]}";
		String json = ruleSet("Flow", parent,
				rule("stopper", vip, "").replace("'actions'", "'stop':true,'actions'"),
				rule("afterStop", BIG_ORDER, ""));

		assertEquals("[child, parent, stopper]", harness.fired(json, "order.amount", 250, "order.customer", "ACME"));
		// At 50 the parent fails, so its child stays silent although the customer matches.
		assertEquals("[stopper]", harness.fired(json, "order.amount", 50, "order.customer", "ACME"));
		assertEquals("[afterStop, parent]", harness.fired(json, "order.amount", 250, "order.customer", "Globex"));
	}
}

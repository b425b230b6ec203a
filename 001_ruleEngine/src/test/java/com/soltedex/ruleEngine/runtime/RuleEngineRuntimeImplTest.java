/*
 * Drives the rule engine runtime through a Spring context that is built fresh for each test. Rule
 * sets come from the orders.drl template and run against a data store holding one Order fact, and
 * the processor actions are compared as name-and-JSON strings. Errors such as an unregistered or
 * interrupted rule set are appended to a caller-supplied list rather than thrown, so the tests
 * assert on that list. Further tests cover session modes, loop detection, failed registration,
 * shutdown, placeholder resolution and repository caching.
 */
package com.soltedex.ruleEngine.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.AbstractDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.brms.admin.impl.DroolsRepositoryImpl;
import com.soltedex.ruleEngine.runtime.impl.RuleEngineRuntimeImpl;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RuleEngineRuntimeImplTest {

	/**
	 * setUp recreates both fields and tearDown closes the context, so registered rule sets and
	 * runtime settings do not carry over between tests.
	 */
	private ClassPathXmlApplicationContext context;
	private RuleEngineRuntimeImpl runtime;

	@Before
	public void setUp() {
		context = new ClassPathXmlApplicationContext("classpath*:META-INF/spring/runtime-context.xml");
		runtime = (RuleEngineRuntimeImpl) context.getBean("ruleEngineRuntimeLocal");
	}

	@After
	public void tearDown() {
		context.close();
	}

	/**
	 * Replaces every RULESET token in the template with the given name, so one file yields rule
	 * sets under any name; the resource must be on the test classpath.
	 */
	static String drl(String ruleSetName) throws Exception {
		try (InputStream in = RuleEngineRuntimeImplTest.class.getResourceAsStream("/orders.drl")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("RULESET", ruleSetName);
		}
	}

	/**
	 * The fact is filed under order and its status starts null. Its amount selects which rules in
	 * orders.drl apply.
	 */
	static InternalDataStore order(int amount) {
		RuleFact order = new RuleFact("Order", "Order", "order");
		order.addField(new RuleFactField("status", null, "String"));
		order.addField(new RuleFactField("amount", amount, "Integer"));
		InternalDataStore dataStore = new InternalDataStore();
		dataStore.add(order);
		return dataStore;
	}

	/**
	 * Runs a fresh order through the rule set. The error list is passed in, so a test can share
	 * one list across several calls.
	 */
	private List<String> actionsOf(String ruleSetName, int amount, List<String> errors) {
		List<String> names = new ArrayList<String>();
		for (IActionProcessorAction action : runtime.execute(ruleSetName, order(amount), errors).getActionProcessorActionList()) {
			names.add(action.getParameters().getActionName() + " " + action.getParameters().getJSON());
		}
		return names;
	}

	@Test
	public void executeGivesTheActionOfTheRuleThatModifiedTheFact() throws Exception {
		runtime.registerRuleSet("Orders", drl("Orders"));
		List<String> errors = new ArrayList<String>();

		assertEquals("[review {\"status\":\"big\"}]", actionsOf("Orders", 150, errors).toString());
		assertEquals("[]", actionsOf("Orders", 50, errors).toString());
		assertEquals("[]", errors.toString());
	}

	@Test
	public void statelessAndSeparateThreadExecutionsGiveTheSameActions() throws Exception {
		runtime.registerRuleSet("Orders", drl("Orders"));
		List<String> errors = new ArrayList<String>();
		List<String> stateful = actionsOf("Orders", 150, errors);

		// The same input must give the same actions in stateless mode, and again in stateful mode
		// run on a separate thread.
		runtime.setSession_type("STATELESS");
		assertEquals(stateful, actionsOf("Orders", 150, errors));

		runtime.setSession_type("STATEFUL");
		runtime.setExecuteInSeparateThread(true);
		assertEquals(stateful, actionsOf("Orders", 150, errors));
		assertEquals("[]", errors.toString());

		// With the interrupt flag set before a threaded run, no actions come back and the
		// interruption is the first error, since the list was empty before. The flag survives the
		// call, and Thread.interrupted both checks and clears it.
		Thread.currentThread().interrupt();
		assertEquals("[]", actionsOf("Orders", 150, errors).toString());
		assertTrue(Thread.interrupted());
		assertEquals("Execution of RuleSet Orders was interrupted", errors.get(0));
	}

	@Test
	public void aSelfReactivatingRuleIsStoppedAndTheLoopIsReported() throws Exception {
		runtime.registerRuleSet("Orders", drl("Orders"));
		List<String> errors = new ArrayList<String>();

		// An amount of -1 keeps a rule reactivating itself. The runtime gives up after 25
		// iterations and reports one error instead of throwing.
		runtime.execute("Orders", order(-1), errors);

		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).startsWith("Infinte loop detected. RuleSet 'Orders' aborted after 25 iterations"));
	}

	@Test
	public void registerAndExecuteErrorPaths() throws Exception {
		List<String> errors = new ArrayList<String>();

		// An empty payload registers nothing, so the next run returns no actions and a single
		// not-registered error.
		runtime.registerRuleSet("Orders", "");
		assertEquals("[]", actionsOf("Orders", 150, errors).toString());
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("not registered"));

		try {
			// Cutting the comparison short makes the DRL fail to build, so registerRuleSet throws
			// instead of returning.
			runtime.registerRuleSet("Broken", drl("Broken").replace("amount > 100", "amount >"));
			fail("DRL that does not build was registered");
		} catch (RuntimeException e) {
			assertEquals("Error in Registering ruleSet. Rollbacked to previous version", e.getMessage());
		}

		runtime.registerRuleSet("Orders", drl("Orders"));
		// While shutdown is not allowed, tearDown leaves the runtime working: the next run still
		// lists one action.
		runtime.tearDown("Orders");
		assertEquals(1, actionsOf("Orders", 150, errors).size());

		// After unregistering, the error is an unexpected-error message rather than
		// not-registered. The list is cleared first so that message can be read at index 0.
		runtime.unRegisterRuleSet("Orders");
		errors.clear();
		assertEquals("[]", actionsOf("Orders", 150, errors).toString());
		assertTrue(errors.toString(), errors.get(0).startsWith("Unexpected error occurred while executing Orders"));

		// Once shutdown is allowed, tearDown makes execute throw instead of reporting through the
		// list.
		runtime.setAllowToShutDown(true);
		runtime.tearDown("Orders");
		try {
			runtime.execute("Orders", order(150), errors);
			fail("executed after tearDown");
		} catch (RuntimeException e) {
			assertEquals("Cannot run. Rule engine shut down due to fatal exception", e.getMessage());
		}
	}

	@Test
	public void resolveParamsStringReplacesKnownPlaceholdersOnly() throws Throwable {
		InternalDataStore dataStore = new InternalDataStore();
		RuleFact order = new RuleFact("Order", "Order");
		order.addField(new RuleFactField("totalCharges", 12.0, "Double"));
		order.addField(new RuleFactField("currency", "USD", "String"));
		dataStore.add(order);
		dataStore.setValue("rate", 3);

		// Placeholders that resolve, whether a fact field or a plain key like rate, are replaced
		// by the value's text (12.0, USD, 3). Unknown ones stay as written.
		assertEquals("Order amount is 12.0 USD at 3, [[::-Order.missing-::]] [[::-missing-::]]",
				AbstractDataStore.resolveParamsString(
						"Order amount is [[::-Order.totalCharges-::]] [[::-Order.currency-::]] at [[::-rate-::]], "
								+ "[[::-Order.missing-::]] [[::-missing-::]]", dataStore));
		assertEquals("USD12.0", AbstractDataStore.resolveParamsString("[[::-Order.currency-::]][[::-Order.totalCharges-::]]", dataStore));
	}

	@Test
	public void theDataStoreHoldsANestedStoreAndALaunchProcessWithoutJsonSetsValues() throws Throwable {
		InternalDataStore dataStore = order(150);
		InternalDataStore nested = new InternalDataStore();
		dataStore.setValue("Order.lines", nested);
		assertSame(nested, dataStore.getValue("Order.lines"));

		// Even with empty JSON, the launch-process action writes through setValue into the data
		// store it was created with.
		AbstractFactory.createLaunchProcessAction("review", dataStore, "").setValue("Order.status", "big");
		assertEquals("big", dataStore.getValue("Order.status"));
	}

	@Test
	public void theRepositoryCountsRulesKeepsAnUnchangedRuleSetAndStopsWhenInterrupted() throws Exception {
		DroolsRepositoryImpl repository = (DroolsRepositoryImpl) runtime.getRuleServiceProvider().getRuleAdministrator().getRepository();
		// orders.drl holds two rules, and a minimal rule text counts as one.
		assertEquals(2, repository.getRulesCount(drl("Orders")));
		assertEquals(1, repository.getRulesCount("rule \"only\" when then end"));

		assertTrue(repository.registerRuleSet("Orders", drl("Orders")));
		Object built = repository.getKieBase("Orders");
		assertTrue(repository.registerRuleSet("Orders", drl("Orders")));
		// Registering unchanged DRL again still returns true and keeps the same KieBase instance.
		assertSame(built, repository.getKieBase("Orders"));

		Thread.currentThread().interrupt();
		// With the thread interrupted, registering a new rule set returns null and leaves the flag
		// set.
		assertNull(repository.registerRuleSet("Other", drl("Other")));
		assertTrue(Thread.interrupted());
	}
}

/*
 * Runs the example's main with standard output captured and checks the printed events, actions,
 * changed values and empty error list.
 */
package com.soltedex.ruleEngine.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RuleSetExampleTest {

	@Test
	public void theExampleRunsItsJsonRuleSetToActions() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			RuleSetExample.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();

		// A limit of -1 keeps trailing empty pieces, so pieces minus one counts every occurrence;
		// for example "xAyA" split on A gives three pieces, two hits.
		assertEquals(2, printed.split("\"event_type\":\"RULE_FIRED_EVENT\",\"workitem_id\":12", -1).length - 1);
		assertTrue(printed, printed.contains("action reviewOrder"));
		assertTrue(printed, printed.contains("\"name\":\"setOwner\",\"args\":[{\"runtimePath\":\"order.owner\",\"dataType\":\"String\",\"value\":\"ACME\""));
		assertTrue(printed, printed.contains("changed order.points = 500\n"));
		assertTrue(printed, printed.contains("changed order.desk = desk-ACME\n"));
		assertTrue(printed, printed.endsWith("errors: []\n"));
	}
}

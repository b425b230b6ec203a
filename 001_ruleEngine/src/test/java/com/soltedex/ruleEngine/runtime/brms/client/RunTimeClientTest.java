/*
 * Runs the sample client's main with System.out captured in a buffer and restores the console in
 * finally, even if main throws. It then checks the printed lines, including the name change lines
 * in their exact order.
 */
package com.soltedex.ruleEngine.runtime.brms.client;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RunTimeClientTest {

	@Test
	public void mainFiresTheSampleRuleSet() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			RunTimeClient.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("new name before change : Globex\napplied more than 3 yrs\nAcme\nnew name after change : Acme"));
		assertTrue(printed, printed.contains("applied more than 5 yrs"));
		assertTrue(printed, printed.contains("applied extra discount   extra1"));
	}
}

/*
 * Generates one rule per operator, each with a single condition and no actions, and compares which
 * rules fire for chosen fact values through the shared harness. One test per data type covers
 * strings, integers (including a condition scoped by a second field), ages in hours, dates
 * relative to now and booleans. The harness's Spring context is closed after the last test.
 */
package com.soltedex.ruleEngine.designtime;

import static com.soltedex.ruleEngine.designtime.RuleSetHarness.rule;
import static com.soltedex.ruleEngine.designtime.RuleSetHarness.ruleSet;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Each condition operator the designtime generates, executed by the runtime.
 */
public class GeneratedConditionsTest {

	private static final RuleSetHarness harness = new RuleSetHarness();

	@AfterClass
	public static void close() {
		harness.context.close();
	}

	/**
	 * Each value becomes a {'value':...} entry, comma-separated after the first; more is spliced
	 * in after the condition name.
	 */
	private static String condition(String path, String dataType, String condition, String more, Object... values) {
		StringBuilder list = new StringBuilder();
		for (Object value : values) {
			list.append(list.length() == 0 ? "" : ",").append("{'value':'").append(value).append("'}");
		}
		return "{'runtimePath':'" + path + "','dataType':'" + dataType + "','condition':'" + condition + "'" + more
				+ ",'values':[" + list + "]}";
	}

	/**
	 * Wraps one condition in a rule with no actions; its id is what the fired list reports.
	 */
	private static String when(String id, String path, String dataType, String condition, String more, Object... values) {
		return rule(id, condition(path, dataType, condition, more, values), "");
	}

	@Test
	public void stringOperators() throws Exception {
		String json = ruleSet("Strings",
				when("eq", "order.customer", "String", "Equals", "", "acme"),
				when("eqCase", "order.customer", "String", "Equals", ",'isCaseSensitive':true", "acme"),
				when("ne", "order.customer", "String", "Does Not Equal", "", "ACME"),
				when("contains", "order.customer", "String", "Contains", "", "cm"),
				when("notContains", "order.customer", "String", "Does Not Contain", "", "cm"),
				when("containsList", "order.tags", "String", "Contains", ",'designtimeDataType':'List'", "gold, new"),
				when("notContainsList", "order.tags", "String", "Does Not Contain", ",'designtimeDataType':'List'", "vip,old"),
				when("starts", "order.customer", "String", "Starts With", "", "ac"),
				when("ends", "order.customer", "String", "Ends With", "", "ME"),
				when("matches", "order.customer", "String", "Matches Regular Expression", "", "^A.M"),
				when("notMatches", "order.customer", "String", "Does Not Match Regular Expression", "", "^A.M"));

		// String tests ignore case unless isCaseSensitive is set, so the upper-case customer
		// matches eq, contains, starts and the regex, but not eqCase. With designtimeDataType
		// List, gold and new are both found in new,gold,blue, regardless of order and of the space
		// after the comma.
		assertEquals("[contains, containsList, ends, eq, matches, notContainsList, starts]",
				harness.fired(json, "order.customer", "ACME", "order.tags", "new,gold,blue"));
		// Without order.tags, containsList does not fire while notContainsList does.
		assertEquals("[contains, ends, eq, eqCase, matches, notContainsList, starts]", harness.fired(json, "order.customer", "acme"));
		// vip,new shares vip with the excluded list, so notContainsList stays silent.
		assertEquals("[ne, notContains, notMatches]", harness.fired(json, "order.customer", "Globex", "order.tags", "vip,new"));
	}

	@Test
	public void integerOperators() throws Exception {
		String json = ruleSet("Integers",
				when("gt", "order.amount", "Integer", "Greater Than", "", 100),
				when("lt", "order.amount", "Integer", "Less Than", "", 100),
				when("eq", "order.amount", "Integer", "Equals", "", 100),
				when("ne", "order.amount", "Integer", "Does Not Equal", "", 100),
				when("between", "order.amount", "Integer", "Between", "", 50, 150),
				when("salesQueue", "queue.size", "Integer", "Greater Than",
						",'hasComplexRunTimeField':true,'runTimeField':'queue.name','runTimeFieldValue':'Sales','runTimeFieldType':'String'", 5));

		assertEquals("[between, eq, salesQueue]", harness.fired(json, "order.amount", 100, "queue.size", 10, "queue.name", "Sales"));
		assertEquals("[gt, ne]", harness.fired(json, "order.amount", 200, "queue.size", 10, "queue.name", "Support"));
		assertEquals("[lt, ne]", harness.fired(json, "order.amount", 10, "queue.size", 1, "queue.name", "Sales"));
	}

	@Test
	public void ageOperators() throws Exception {
		String age = ",'designtimeDataType':'Age','unit':'Hours'";
		String json = ruleSet("Ages",
				when("gt", "call.waited", "Integer", "Greater Than", age, 2),
				when("lt", "call.waited", "Integer", "Less Than", age, 2),
				when("eq", "call.waited", "Integer", "Equals", age, 3),
				when("ne", "call.waited", "Integer", "Does Not Equal", age, 3),
				when("between", "call.waited", "Integer", "Between", age, 1, 5));

		// The fact holds milliseconds while the rules work in hours, so 3 * hour counts as 3
		// hours: above 2, equal to 3 and inside 1 to 5.
		int hour = 3600000;
		assertEquals("[between, eq, gt]", harness.fired(json, "call.waited", 3 * hour));
		assertEquals("[gt, ne]", harness.fired(json, "call.waited", 6 * hour));
		// One hour equals the lower bound of 1 to 5 and still fires between, so that bound is
		// inclusive.
		assertEquals("[between, lt, ne]", harness.fired(json, "call.waited", hour));
	}

	@Test
	public void dateOperators() throws Exception {
		String date = ",'designtimeDataType':'Date'";
		long day = 86400000L;
		// Two days ago lies within the 7-day window, and every fixed date below is derived from
		// it.
		long recent = System.currentTimeMillis() - 2 * day;
		String json = ruleSet("Dates",
				when("eq", "order.placed", "Date", "Equals", date, recent),
				when("ne", "order.placed", "Date", "Does Not Equal", date, recent),
				when("within", "order.placed", "Date", "Within Past", date + ",'unit':'Days'", 7),
				when("notWithin", "order.placed", "Date", "Not Within Past", date + ",'unit':'Days'", 7),
				when("between", "order.placed", "Date", "Between", date, recent - 10 * day, recent + day),
				when("after", "order.placed", "Date", "After", date, recent - 10 * day),
				when("before", "order.placed", "Date", "Before", date, recent - 10 * day));

		// recent is after recent minus 10 days and inside the range from there to one day later.
		assertEquals("[after, between, eq, within]", harness.fired(json, "order.placed", recent));
		// Thirty days back is before recent minus 10 days and outside the 7-day window.
		assertEquals("[before, ne, notWithin]", harness.fired(json, "order.placed", recent - 30 * day));
	}

	@Test
	public void booleanEquals() throws Exception {
		// Although the value is written TRUE, it still matches a true fact.
		String json = ruleSet("Booleans", when("vip", "order.vip", "Boolean", "Equals", "", "TRUE"));

		assertEquals("[vip]", harness.fired(json, "order.vip", true));
		assertEquals("[]", harness.fired(json, "order.vip", false));
	}
}

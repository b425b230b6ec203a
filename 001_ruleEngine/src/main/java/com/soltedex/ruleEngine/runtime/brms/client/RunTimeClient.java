/*
 * Command-line sample that starts the rule engine from a Spring XML context, registers a generated
 * Drools rule set under the name Customer, and runs it against one hand-built Customer fact. The
 * constructor loads the context and pulls out the runtime bean. main then registers the DRL text
 * from generateDummyRule and executes the same rule set name with an InternalDataStore holding the
 * fact from generateRuleFactList. The two static generators do not touch the Spring state and can
 * be called on their own.
 */
package com.soltedex.ruleEngine.runtime.brms.client;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore;
import com.soltedex.ruleEngine.runtime.impl.RuleEngineRuntimeImpl;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;

import java.util.ArrayList;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Each instance builds its own Spring context and keeps the runtime bean taken from it.
 */
public class RunTimeClient {

	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(RunTimeClient.class);
	/**
	 * Context that produced ruleEngineRuntime; assigned once, in setup.
	 */
	ClassPathXmlApplicationContext appContext;
	/**
	 * Null if setup failed, because setup logs the exception instead of rethrowing it.
	 */
	RuleEngineRuntimeImpl ruleEngineRuntime;

	public RunTimeClient() {
		setup();
	}

	private void setup() {
		try {
			appContext = new ClassPathXmlApplicationContext(
					"classpath*:META-INF/spring/runtime-context.xml");
			// The cast ties this client to RuleEngineRuntimeImpl; a missing bean name or a bean of
			// another type throws here and lands in the catch below.
			ruleEngineRuntime = (RuleEngineRuntimeImpl) appContext
					.getBean("ruleEngineRuntimeLocal");
		} catch (Exception e) {
			// Logged and swallowed, so construction still succeeds and later calls see a null
			// runtime.
			ruleEngineLogger.asError(e);
		}

	}

	private RuleEngineRuntimeImpl getRuleEngineRuntimeImpl() {
		return ruleEngineRuntime;
	}

	public static final void main(String[] args) {
		try {
			RunTimeClient runtimeClient = new RunTimeClient();
			
			// Registers under "Customer" and executes under the same name below; "original"
			// selects the five-rule variant. If setup failed, this call throws
			// NullPointerException, which the outer catch logs.
			runtimeClient.getRuleEngineRuntimeImpl().registerRuleSet("Customer",
					generateDummyRule("original","Customer"));

			InternalDataStore dataStore = new InternalDataStore();
			// The data store carries the single fact the rules match against.
			dataStore.getFactsList().add(generateRuleFactList());
			// Runs the rule set registered above on that data store, with an empty list as the
			// third argument.
			runtimeClient.getRuleEngineRuntimeImpl().execute("Customer",
					dataStore, new ArrayList<>());
		} catch (Throwable t) {
			// Catching Throwable turns every failure, errors included, into a log entry instead of
			// an uncaught exit trace.
			ruleEngineLogger.asError(t);
		}
	}

	/**
	 * Builds one Customer fact whose type strings match the types the DRL declares for Customer.
	 * With seniority 10 and stars 10, every seniority and stars condition in both rule sets holds
	 * from the start, while extra is "extra", not "extra1".
	 */
	public static RuleFact generateRuleFactList() {
		RuleFact testFact1 = new RuleFact("Customer", "Customer",
				"workitem.channelInteraction");

		testFact1.addField(new RuleFactField("name", "Acme", "String"));
		testFact1.addField(new RuleFactField("seniority", 10, "Integer"));
		testFact1.addField(new RuleFactField("discount", 0.0, "Double"));
		testFact1.addField(new RuleFactField("stars", 10, "Integer"));
		testFact1.addField(new RuleFactField("extra", "extra", "String"));
		testFact1.addField(new RuleFactField("extradiscount", 0.0, "Double"));
		testFact1.addField(new RuleFactField("new.name", "Globex", "String"));
		return testFact1;
	}

	// Builds a sample DRL rule set; "original" selects the larger rule set
	public static String generateDummyRule(String ruleName, String ruleSetName) throws RuntimeException {
		
		// Any value other than "original" builds the two-rule variant; a null ruleName throws
		// NullPointerException here.
		if (! ruleName.equals("original")) {
			
			String stringReturnedFromGUI = "";	
			// The DRL package comes from the rule set name, e.g. "Customer" gives
			// com.soltedex.ruleEngine.runtime.pojo.Customer.
			stringReturnedFromGUI = "package com.soltedex.ruleEngine.runtime.pojo.";
			stringReturnedFromGUI += ruleSetName;
			stringReturnedFromGUI += " \n\n"; 
			stringReturnedFromGUI += "import java.util.HashMap; \n" ;
			stringReturnedFromGUI += "import java.util.Map; \n ";
			stringReturnedFromGUI += "import java.util.ArrayList; \n" ;

			stringReturnedFromGUI += "import com.soltedex.ruleEngine.runtime.pojo.AbstractPojo; \n";
			// Declares the globals a rule session can bind by name for use in rule consequences.
			stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.impl.ActionList actionList\n";

			stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.InfiniteLoopCounter infiniteLoopCounter\n";
			stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.SessionHelper sessionHelper\n";
			stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore dataStore\n";
			stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.EventPublishActionHelper eventPublishActionHelper\n";


			// Customer extends the empty AbstractPojo and lists the fields the rules read and
			// modify; @propertyReactive makes Drools re-evaluate a pattern only when a property it
			// constrains changes.
			stringReturnedFromGUI += "declare AbstractPojo \n";
			stringReturnedFromGUI += "end \n";

			stringReturnedFromGUI += "declare Customer extends AbstractPojo\n";
			stringReturnedFromGUI += "@propertyReactive\n";
			stringReturnedFromGUI += "name : String\n";

			stringReturnedFromGUI += "seniority : Integer \n";
			stringReturnedFromGUI += "discount : Double \n";
			stringReturnedFromGUI += "stars : Integer \n";
			stringReturnedFromGUI += "extra : String \n";
			stringReturnedFromGUI += "extradiscount : Double \n";
			stringReturnedFromGUI += "new_name : String\n";

			stringReturnedFromGUI += "end\n";

			// The first rule is named after the rule set, so for "Customer" the rule is called
			// Customer.
			stringReturnedFromGUI += "rule \"";
			stringReturnedFromGUI += ruleSetName;
			stringReturnedFromGUI += "\" \n";
			// Both rules share salience 10000, so salience does not order them against each other.
			stringReturnedFromGUI += "salience 10000 \n";

			// no-loop stops this rule's own modify from reactivating the same rule.
			stringReturnedFromGUI += "no-loop true\n";
			stringReturnedFromGUI += " when \n";
			stringReturnedFromGUI += "$c : Customer(seniority > 1) \n";
			stringReturnedFromGUI += " then \n";
			stringReturnedFromGUI += "System.out.println(\"new name before change : \" + $c.getNew_name());\n";
			// modify updates the fact in working memory so other rules see the new values; for the
			// sample fact, discount goes from 0.0 to 0.1 and stars from 10 to 11.
			stringReturnedFromGUI += " modify ($c) { ";
			stringReturnedFromGUI += "setDiscount($c.getDiscount() + 0.1),";
			stringReturnedFromGUI += "setNew_name($c.getName()),";
			stringReturnedFromGUI += "setStars($c.getStars() + 1);";
			stringReturnedFromGUI += "};";

			stringReturnedFromGUI += "System.out.println(\"applied more than 1 yrs\");\n";
			stringReturnedFromGUI += "System.out.println($c.getName());\n";
			stringReturnedFromGUI += "System.out.println(\"new name after change : \" + $c.getNew_name());\n";
			stringReturnedFromGUI += " end ";

			stringReturnedFromGUI += "rule \"Apply 1 star discount\" \n";
			stringReturnedFromGUI += "salience 10000 \n";

			stringReturnedFromGUI += "no-loop true\n";
			stringReturnedFromGUI += " when \n";
			stringReturnedFromGUI += "$c : Customer(stars > 1) \n";
			stringReturnedFromGUI += " then \n";
			stringReturnedFromGUI += " modify ($c) { ";
			// Sets extradiscount to a fixed 0.1 rather than adding to it, and sets extra to
			// "extra1".
			stringReturnedFromGUI += "setExtradiscount(0.1),";
			stringReturnedFromGUI += "setExtra(\"extra1\")";
			stringReturnedFromGUI += "};";

			stringReturnedFromGUI += "System.out.println(\"applied stars greater than 1\");\n";
			stringReturnedFromGUI += " end ";
			
			return stringReturnedFromGUI;
			
		}
		
		
		// The "original" variant repeats the same header and Customer declaration, then defines
		// five rules with higher seniority thresholds.
		String stringReturnedFromGUI = "";
		stringReturnedFromGUI += "package com.soltedex.ruleEngine.runtime.pojo.";
		stringReturnedFromGUI += ruleSetName;
		stringReturnedFromGUI += "  \n\n";
		

		stringReturnedFromGUI += "import java.util.HashMap; \n" ;
		stringReturnedFromGUI += "import java.util.Map; \n ";
		stringReturnedFromGUI += "import java.util.ArrayList; \n" ;

		stringReturnedFromGUI += "import com.soltedex.ruleEngine.runtime.pojo.AbstractPojo; \n";
		stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.impl.ActionList actionList\n";

		stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.InfiniteLoopCounter infiniteLoopCounter\n";
		stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.SessionHelper sessionHelper\n";
		stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore dataStore\n";
		stringReturnedFromGUI += "global com.soltedex.ruleEngine.runtime.actions.datastore.EventPublishActionHelper eventPublishActionHelper\n";


		stringReturnedFromGUI += "declare AbstractPojo \n";
		stringReturnedFromGUI += "end \n";

		stringReturnedFromGUI += "declare Customer extends AbstractPojo\n";
		stringReturnedFromGUI += "@propertyReactive\n";
		stringReturnedFromGUI += "name : String\n";

		stringReturnedFromGUI += "seniority : Integer \n";
		stringReturnedFromGUI += "discount : Double \n";
		stringReturnedFromGUI += "stars : Integer \n";
		stringReturnedFromGUI += "extra : String \n";
		stringReturnedFromGUI += "extradiscount : Double \n";
		stringReturnedFromGUI += "new_name :String \n";

		stringReturnedFromGUI += "end\n";

		stringReturnedFromGUI += "rule \"";
		stringReturnedFromGUI += ruleSetName;
		stringReturnedFromGUI += "\" \n";
		stringReturnedFromGUI += "salience 10000 \n";

		stringReturnedFromGUI += "no-loop true\n";
		stringReturnedFromGUI += " when \n";
		// Threshold 3 and step 0.2 here, against 1 and 0.1 in the other variant; the sample
		// seniority of 10 satisfies it.
		stringReturnedFromGUI += "$c : Customer(seniority > 3) \n";
		stringReturnedFromGUI += " then \n";
		stringReturnedFromGUI += "System.out.println(\"new name before change : \" + $c.getNew_name());\n";
		stringReturnedFromGUI += " modify ($c) { ";
		stringReturnedFromGUI += "setDiscount($c.getDiscount() + 0.2),";
		stringReturnedFromGUI += "setNew_name($c.getName()),";
		stringReturnedFromGUI += "setStars($c.getStars() + 1);";
		stringReturnedFromGUI += "};";

		stringReturnedFromGUI += "System.out.println(\"applied more than 3 yrs\");\n";
		stringReturnedFromGUI += "System.out.println($c.getName());\n";
		stringReturnedFromGUI += "System.out.println(\"new name after change : \" + $c.getNew_name());\n";
		stringReturnedFromGUI += " end ";

		stringReturnedFromGUI += " rule \"Apply more than 5 yrs discount\" \n";
		stringReturnedFromGUI += "salience 10000 \n";

		stringReturnedFromGUI += "no-loop true\n";
		stringReturnedFromGUI += " when \n";
		// Stacks on the rule above: if both seniority rules fire once for seniority 10, discount
		// goes 0.0 + 0.2 + 0.3 = 0.5 and stars rises by 2.
		stringReturnedFromGUI += "$c : Customer(seniority > 5) \n";
		stringReturnedFromGUI += " then \n";
		stringReturnedFromGUI += " modify ($c) { ";
		stringReturnedFromGUI += "setDiscount($c.getDiscount() + 0.3),";
		stringReturnedFromGUI += "setStars($c.getStars() + 1)";
		stringReturnedFromGUI += "}";

		stringReturnedFromGUI += "System.out.println(\"applied more than 5 yrs\");\n";
		stringReturnedFromGUI += " end ";

		stringReturnedFromGUI += " rule \"Apply 0 star discount\" \n";
		stringReturnedFromGUI += "salience 10000 \n";

		stringReturnedFromGUI += "no-loop true\n";
		stringReturnedFromGUI += " when \n";
		// Fires for any positive stars and writes extra = "extra1", the value the next rule's
		// condition waits for.
		stringReturnedFromGUI += "$c : Customer(stars > 0) \n";
		stringReturnedFromGUI += " then \n";
		stringReturnedFromGUI += " modify ($c) { ";
		stringReturnedFromGUI += "setExtradiscount(0.1),";
		stringReturnedFromGUI += "setExtra(\"extra1\")";
		stringReturnedFromGUI += "};";

		stringReturnedFromGUI += "System.out.println(\"applied stars greater than 0\");\n";
		stringReturnedFromGUI += " end ";


		stringReturnedFromGUI += " rule \"Apply extra discount\" \n";
		stringReturnedFromGUI += "salience 10000 \n";

		stringReturnedFromGUI += "no-loop true\n";
		stringReturnedFromGUI += " when \n";
		// Matches only after a rule has set extra to "extra1". It adds extradiscount into
		// discount, e.g. 0.5 + 0.1 = 0.6 if both seniority rules fired first.
		stringReturnedFromGUI += "$c : Customer(extra == \"extra1\") \n";
		stringReturnedFromGUI += " then \n";
		stringReturnedFromGUI += " modify ($c) { ";
		stringReturnedFromGUI += "setDiscount($c.getExtradiscount() + $c.getDiscount())";
		stringReturnedFromGUI += "};";

		stringReturnedFromGUI += "System.out.println(\"applied extra discount   \" + $c.getExtra());\n";
		stringReturnedFromGUI += " end ";


		stringReturnedFromGUI += " rule \"Apply 1 star discount\" \n";
		stringReturnedFromGUI += "salience 10000 \n";

		stringReturnedFromGUI += "no-loop true\n";
		stringReturnedFromGUI += " when \n";
		// Sets extra to "extra2", after which the "Apply extra discount" condition no longer holds
		// for that fact.
		stringReturnedFromGUI += "$c : Customer(stars > 1) \n";
		stringReturnedFromGUI += " then \n";
		stringReturnedFromGUI += " modify ($c) { ";
		stringReturnedFromGUI += "setExtra(\"extra2\")";
		stringReturnedFromGUI += "};";

		stringReturnedFromGUI += "System.out.println(\"applied stars greater than 1\");\n";

		stringReturnedFromGUI += "end";

		return stringReturnedFromGUI;
	}
	


}

package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.designtime.jsonToRule.Rule;
import com.soltedex.ruleEngine.designtime.jsonToRule.RuleSet;
import com.soltedex.ruleEngine.designtime.jsonToRule.Then;
import com.soltedex.ruleEngine.designtime.jsonToRule.Visitor;
import com.soltedex.ruleEngine.designtime.jsonToRule.When;
import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Compiles JSON request into a .DRL which can be executed by the rules engine.
 * A ruleset/rule instance is passed into a rule visitor. Each ruleset/rule
 * "accepts" the visitor and uses the visitors method to access related rules.
 * The visitors methods also assist in generating the .DRL
 * 
 */
public class DroolsRuleGenVisitor implements Visitor {

    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
            .getRuleEngineLogger(DroolsRuleGenVisitor.class);

    final String TAB = "\t";
    final String SPACE = " ";
    static final String DATE = "Date";
    static final String CALENDAR = "Calendar";

    final String RULE_FIRED_EVENT = "RULE_FIRED_EVENT";
    final String INFINITECOUNTER = "InfiniteCounter!#!";
    public final String PUBLISH = "publish!#!";

    private StringBuffer drlStrBuf = new StringBuffer();
    private Stack<String> parentRuleNameStack = new Stack<String>();

    // Salience of the next generated rule; decremented for each rule.
    private int weight = 100000000;
    private String ruleSetName;
    private String ruleName;
    private List<IRuleFact> factList;
    // Fact patterns such as "$User : User()" for each declared pojo
    private List<String> declares = new ArrayList<String>();
    // Tells if a try block is generated in the DRL
    private boolean noTryBlock = true;

    // Encapsulate a list of POJO in the rule visitor
    public DroolsRuleGenVisitor(List<IRuleFact> factList) {
        this.factList = factList;
    }

    /**
     * Compiles entire rule set and other necessary elements (global imports,
     * declared types) into a DRL
     * 
     * @param ruleSet
     *            non-null, non-empty list of rules
     * 
     * @throws DesignTimeException
     *             A general exception
     */
    @Override
    public void visit(RuleSet ruleSet) throws DesignTimeException {

        ruleEngineLogger.asDebug("compiling ruleset " + ruleSet.getName() + "...\n\n");

        List<Rule> rules = ruleSet.getRules();

        ruleSetName = ruleSet.getName();
        // Internal SYS rule generated to count infinite loop
        Rule counter = createInfiniteCounterRule(INFINITECOUNTER + "_" + ruleSetName);
        // Internal SYS rule generated to publish ruleset execution event
        // at very last salience
        Rule last = createPublishRule(PUBLISH + "_" + ruleSetName, "Ruleset " + ruleSetName
                + " execution completed");

        rules.add(0, counter);
        rules.add(last);

        drlStrBuf.append("package com.soltedex.ruleEngine.runtime.pojo." + ruleSetName + "\n\n");

        // Imports
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.actions.datastore.InfiniteLoopCounter;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.actions.datastore.SessionHelper;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.actions.impl.EventPublishAction;\n");
        drlStrBuf
                .append("import com.soltedex.ruleEngine.runtime.actions.impl.InternalAssignmentAction;\n");
        drlStrBuf
                .append("import com.soltedex.ruleEngine.runtime.actions.impl.InternalAssignmentCallingExternalProcedureAction;\n");
        drlStrBuf
                .append("import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureCompositeAction;\n");
        drlStrBuf
                .append("import com.soltedex.ruleEngine.runtime.actions.ILaunchProcessAction;\n");
        drlStrBuf
                .append("import com.soltedex.ruleEngine.runtime.actions.params.impl.ExternalProcedureActionParameter;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.impl.ActionList;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.pojo.AbstractPojo;\n");
        drlStrBuf
                .append("import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.IRuleFact;\n");
        drlStrBuf.append("import com.soltedex.ruleEngine.runtime.IRuleFactField;\n");
        // Used by design-time
        drlStrBuf.append("import java.util.Calendar;\n");
        // End
        drlStrBuf.append("import java.util.List;\n");
        drlStrBuf.append("import java.util.Arrays;\n\n");

        // Globals
        drlStrBuf.append("global com.soltedex.ruleEngine.runtime.impl.ActionList actionList;\n");
        drlStrBuf
                .append("global com.soltedex.ruleEngine.runtime.actions.datastore.SessionHelper sessionHelper;\n");
        drlStrBuf
                .append("global com.soltedex.ruleEngine.runtime.actions.datastore.InfiniteLoopCounter infiniteLoopCounter;\n");
        drlStrBuf.append("global com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore dataStore;\n");
        drlStrBuf
                .append("global com.soltedex.ruleEngine.runtime.actions.datastore.EventPublishActionHelper eventPublishActionHelper;\n\n");

        // Generate POJOs with persistence
        generatePojo(this.factList);

        // Generate rules starting at the root
        for (Rule rule : rules) {
            rule.accept(this);
        }
    }

    /**
     * Processes the rule (or continues processing a rule set).
     * 
     * @param rule
     *            non-nul object
     * 
     * @throws DesignTimeException
     *             A general exception
     */
    @Override
    public void visit(Rule rule) throws DesignTimeException {
        boolean generateCatchAndFinally = true;
        if (rule.getActive()) {
            ruleEngineLogger.asDebug("compiling rule " + rule.getName() + "...\n\n");
            ruleName = rule.getId();
            drlStrBuf.append("rule \"" + escapeDrlString(ruleName) + "\" ");
            if (parentRuleNameStack.size() > 0) {
                drlStrBuf.append("extends \"" + escapeDrlString(parentRuleNameStack.peek()) + "\"");
            }
            drlStrBuf.append("\n");
            drlStrBuf.append("dialect \"java\"\n");
            drlStrBuf.append("no-loop true\n");
            drlStrBuf.append("enabled " + rule.getActive() + "\n");
            drlStrBuf.append("salience " + weight-- + "\n\n");
            rule.getWhen().accept(this);
            rule.getThen().accept(this);
            // Place all RHS code in try catch block
            // Do not generating try catch block if:
            // 1. there is no action
            // 2. rule is generated by system
            if (ruleName.startsWith(INFINITECOUNTER) || ruleName.startsWith(PUBLISH) || noTryBlock) {
                generateCatchAndFinally = false;
            }
            if (generateCatchAndFinally) {
                drlStrBuf.append("catch(Exception e) {\n");
                drlStrBuf
                        .append(TAB + TAB + "sessionHelper.handleException(\"" + escapeDrlString(ruleName) + "\", e);"
                                + "\n");
                drlStrBuf.append(TAB + "} finally {\n");
            }
            // Check for infinite loop
            if (!ruleName.startsWith(PUBLISH)) {
                drlStrBuf.append(TAB + TAB + "// Counter code to stop infinite loop;\n");
                drlStrBuf.append(TAB + TAB + "infiniteLoopCounter.increment();\n");
                drlStrBuf.append(TAB + TAB + "if (infiniteLoopCounter.isOver(\"" + escapeDrlString(ruleSetName)
                        + "\")) {\n");
                for (Iterator<IRuleFact> ruleFactIter = factList.iterator(); ruleFactIter.hasNext();) {
                    IRuleFact ruleFact = ruleFactIter.next();
                    drlStrBuf.append(TAB + TAB + TAB + "retract($" + ruleFact.getFactType()
                            + ");\n");
                }
                drlStrBuf.append(TAB + TAB + "}\n");
            }
            // Process publish
            if (!ruleName.startsWith(INFINITECOUNTER) && !ruleName.startsWith(PUBLISH)) {
                drlStrBuf.append(TAB + TAB + "// Publish Action;\n");
                drlStrBuf.append(TAB + TAB
                        + "EventPublishAction publishAction = eventPublishActionHelper.getAction();\n");
                drlStrBuf
                        .append(TAB + TAB + "String payload = publishAction.getPayload(\""
                                + escapeDrlString(ruleSetName) + "\", \"" + escapeDrlString(ruleName)
                                + "\", sessionHelper);\n");
                drlStrBuf.append(TAB + TAB + "if (payload != null) {\n");
                drlStrBuf.append(TAB + TAB + TAB + "publishAction.publishEvent(payload);" + "\n");
                drlStrBuf.append(TAB + TAB + "}\n");
            }
            // publish on very last step;
            if (ruleName.startsWith(PUBLISH)) {
                // get event
                drlStrBuf.append(TAB + TAB
                        + "EventPublishAction publishAction = eventPublishActionHelper.getAction();\n");
                drlStrBuf.append(TAB + TAB + "publishAction.publishEvent(null)" + ";\n");

            }
            // Close try catch block
            if (generateCatchAndFinally) {
                drlStrBuf.append(TAB + "}\n");
            }
            // End infinite loop and publish
            drlStrBuf.append("end\n\n");
            // Generates a rules children ("subrules)
            if (rule.getChildren() != null && rule.getChildren().size() > 0) {
                parentRuleNameStack.push(ruleName);
                for (Rule childRule : rule.getChildren()) {
                    visit(childRule);
                }
                parentRuleNameStack.pop();
            }
        }
    }

    /**
     * Processes the "when" segment of a rule. Appends the parsed rule to the
     * .DRL StringBuilder.
     * 
     * @param when
     *            nonnull list of conditons
     * 
     * @throws DesignTimeException
     *             A general exception
     */
    @Override
    public void visit(When when) throws DesignTimeException {
        drlStrBuf.append("when\n");
        try {
            // The use of declare types works with a multi-chain of rule parents.
            // Each parent, on the root level, will declare it's pojos
            if (parentRuleNameStack.size() == 0) {
                // Generate the fact(s) \ pojo(s) from populated list
                // $user: User()
                if (!ruleName.startsWith(PUBLISH)) {
                    for (int i = 0; i < declares.size(); i++) {
                        drlStrBuf.append(TAB + declares.get(i) + "\n");
                    }
                }
                drlStrBuf.append("\n");
            }

            // Internal rules have no conditions, return
            if (ruleName.startsWith(INFINITECOUNTER) || ruleName.startsWith(PUBLISH)) {
                return;
            }
            // create condition set
            Chain head = setupWhenChain();
            // generate DRL for each condition
            int size = when.getConditions().size();
            int operationAt = -1;
            for (int i = 0; i < size; i++) {
                String conditionString = head.process(when.getConditions().get(i));
                // chain might return null
                if (conditionString == null) {
                    continue;
                }
                // append operation to two conditions, at the end of the previous
                // one. Last condition doesn't need an operation
                if (operationAt >= 0) {
                    drlStrBuf.insert(operationAt, SPACE + xslateOperation(when.getOperation()));
                }
                drlStrBuf.append(TAB + conditionString);
                operationAt = drlStrBuf.length();
                // all conditions on new line
                drlStrBuf.append("\n");
            }
        } catch (DesignTimeException e) {
            ruleEngineLogger.asError("Error Occured in "
                    + Thread.currentThread().getStackTrace()[1].getMethodName());
            ruleEngineLogger.asError("rule name : " + this.ruleName);
            ruleEngineLogger.asError("rule name : " + e.toString());
            throw e;
        }
    }

    /**
     * Processes the "then" segment of a rule. Appends the parsed rule to the
     * .DRL StringBuilder.
     * 
     * @param then
     *            a non-empty list of actions
     * 
     * @throws DesignTimeException
     *             A general exception
     */
    @Override
    public void visit(Then then) throws DesignTimeException {
        drlStrBuf.append("then\n\n");
        noTryBlock = true;

        // Internal rules have no actions, return
        if (ruleName.startsWith(INFINITECOUNTER) || ruleName.startsWith(PUBLISH)) {
            return;
        }
        ruleEngineLogger.asDebug("RHS JSON: " + then.getActions() + "\n\n");
        // create action set
        Chain head = setupThenChain();
        // generate DRL for each
        int size = then.getActions().size();
        if (size > 0) {
            drlStrBuf.append(TAB + "try {\n");
            noTryBlock = false;
        }
        for (int i = 0; i < size; i++) {
            drlStrBuf.append(TAB + TAB + "try {\n");
            drlStrBuf.append(head.process(then.getActions().get(i)));
            drlStrBuf.append(TAB + TAB + "} catch(Exception e) {\n");
            drlStrBuf.append(TAB
                    + TAB
                    + TAB
                    + "sessionHelper.handleException(\"" + escapeDrlString(ruleName) + "\", e);"
                    + "\n");
            drlStrBuf.append(TAB + TAB + "}\n");
        }
        if (then.isStop() == true) {
            for (Iterator<IRuleFact> ruleFactIter = factList.iterator(); ruleFactIter.hasNext();) {
                IRuleFact ruleFact = ruleFactIter.next();
                drlStrBuf.append(TAB + TAB + "retract($" + ruleFact.getFactType() + ");\n");
            }
        }
        if (size > 0) {
            drlStrBuf.append(TAB + "} ");
        }
    }

    /**
     * Shows the .DRL after compiled.
     * 
     * @return A string of the compiled JSON.
     */
    public String getGeneratedDrl() {
        ruleEngineLogger.asDebug("compiled .DRL: " + drlStrBuf.toString() + "\n\n");
        return drlStrBuf.toString();
    }

    private static String escapeDrlString(String str) {
        return str.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private String xslateOperation(String fromOperation) {
        if ("and".equals(fromOperation))
            return "and";
        else
            return "or";
    }

    private Chain setupWhenChain() {
        List<Chain> processors = new ArrayList<Chain>();
        // String Processors
        processors.add(new DrlStrEqualProcessor(factList));
        processors.add(new DrlStrNotEqualProcessor(factList));
        processors.add(new DrlStrContainsProcessor(factList));
        processors.add(new DrlStrNotContainProcessor(factList));
        processors.add(new DrlStrStartsWithProcessor(factList));
        processors.add(new DrlStrEndWithProcessor(factList));
        processors.add(new DrlStrMatchesRegExProcessor(factList));
        processors.add(new DrlStrNotMatchesRegExProcessor(factList));
        // Date Processors
        processors.add(new DrlDateEqualProcessor(factList));
        processors.add(new DrlDateNotEqualProcessor(factList));
        processors.add(new DrlDateWithinProcessor(factList));
        processors.add(new DrlDateNotWithinProcessor(factList));
        processors.add(new DrlDateBetweenProcessor(factList));
        processors.add(new DrlDateGreaterThanProcessor(factList));
        processors.add(new DrlDateLessThanProcessor(factList));
        // Age Processors
        processors.add(new DrlAgeGreaterThanProcessor(factList));
        processors.add(new DrlAgeLessThanProcessor(factList));
        processors.add(new DrlAgeEqualsProcessor(factList));
        processors.add(new DrlAgeNotEqualProcessor(factList));
        processors.add(new DrlAgeBetweenProcessor(factList));
        // Integer Processors
        processors.add(new DrlIntGreaterThanProcessor(factList));
        processors.add(new DrlIntLessThanProcessor(factList));
        processors.add(new DrlIntEqualProcessor(factList));
        processors.add(new DrlIntNotEqualProcessor(factList));
        processors.add(new DrlIntBetweenProcessor(factList));
        // Boolean Processors
        processors.add(new DrlBooleanEqualProcessor(factList));

        for (int i = 0; i < processors.size() - 1; i++) {
            processors.get(i).setNext(processors.get(i + 1));
        }
        return processors.get(0);
    }

    private Chain setupThenChain() {
        List<Chain> thenChain = new ArrayList<Chain>();

        // composite is the first action processor
        thenChain.add(new DrlCompositeProcessor(factList));

        thenChain.add(new DrlLaunchProcessProcessor());
        thenChain.add(new DrlInternalAssignmentProcessor());
        thenChain.add(new DrlInternalAssignmentWithProcedureProcessor());
        thenChain.add(new DrlExternalAssignmentProcessor());

        for (int i = 0; i < thenChain.size() - 1; i++) {
            thenChain.get(i).setNext(thenChain.get(i + 1));
        }
        return thenChain.get(0);

    }

    private Rule createInfiniteCounterRule(String id) {
        Rule rule = new Rule();
        rule.setId(id);
        rule.setName(INFINITECOUNTER);
        rule.setActive(true);
        // Stuff in counter when condition
        When when = new When();
        Map<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("condition", "COUNTER");
        List<Map<String, Object>> conditionList = new ArrayList<Map<String, Object>>();
        conditionList.add(conditionMap);
        when.setConditions(conditionList);
        // Stuff the counter action
        Then then = new Then();
        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("actionType", "COUNTER");
        actionMap.put("name", "COUNTER");
        List<Map<String, Object>> argList = new ArrayList<Map<String, Object>>();
        Map<String, Object> arg = new HashMap<String, Object>();
        // rule set name
        arg.put("value", ruleSetName);
        argList.add(arg);
        // Fact List
        for (Iterator<IRuleFact> ruleFactIter = factList.iterator(); ruleFactIter.hasNext();) {
            IRuleFact ruleFact = ruleFactIter.next();
            arg = new HashMap<String, Object>();
            arg.put("value", ruleFact.getFactType());
            argList.add(arg);
        }
        actionMap.put("args", argList);
        List<Map<String, Object>> actionList = new ArrayList<Map<String, Object>>();
        actionList.add(actionMap);
        then.setActions(actionList);
        rule.setWhen(when);
        rule.setThen(then);
        return rule;

    }

    private Rule createPublishRule(String id, String event) {
        Rule rule = new Rule();
        rule.setId(id);
        rule.setActive(true);
        // Stuff in publish when condition
        When when = new When();
        Map<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("condition", "PUBLISH");
        List<Map<String, Object>> conditionList = new ArrayList<Map<String, Object>>();
        conditionList.add(conditionMap);
        when.setConditions(conditionList);
        // Stuff the publish action
        Then then = new Then();
        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("actionType", "PUBLISH");
        actionMap.put("name", "publishAction");
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("value", event);
        List<Map<String, Object>> argList = new ArrayList<Map<String, Object>>();
        argList.add(arg);
        actionMap.put("args", argList);
        List<Map<String, Object>> actionList = new ArrayList<Map<String, Object>>();
        actionList.add(actionMap);
        then.setActions(actionList);
        rule.setWhen(when);
        rule.setThen(then);
        return rule;

    }

    // Regardless of what is defined in RuleFactField from Design-time, must
    // generate "Calendar" when it is DATE.
    public static String xlateDateToCalendarType(String fieldType) {
        if (fieldType.equalsIgnoreCase(DATE)) {
            return CALENDAR;
        } else {
            return fieldType;
        }
    }

    private void generatePojo(List<IRuleFact> pojoDefinitions) {

        // declare pojo types; fields are the rule fact fields

        // empty base type of all declared pojos
        drlStrBuf.append("declare AbstractPojo\n");
        drlStrBuf.append("end\n\n");

        for (Iterator<IRuleFact> ruleFactIter = pojoDefinitions.iterator(); ruleFactIter.hasNext();) {
            IRuleFact ruleFact = ruleFactIter.next();

            drlStrBuf.append("declare " + ruleFact.getFactType() + " extends AbstractPojo\n");

            // Declare for DRL file once
            declares.add("$" + ruleFact.getFactType() + " : " + ruleFact.getFactType() + "()");

            // Add property reactibility to pojo fields
            drlStrBuf.append(TAB + "@propertyReactive\n");

            for (Iterator<IRuleFactField> ruleFactFieldIter = ruleFact.getFields().iterator(); ruleFactFieldIter
                    .hasNext();) {
                IRuleFactField ruleFactField = ruleFactFieldIter.next();
                drlStrBuf.append(TAB
                        + RuleFactToFactTypeHelper.normalizeName(ruleFactField.getFieldName())
                        + " : " + xlateDateToCalendarType(ruleFactField.getFieldType()) + ";\n");
            }
            drlStrBuf.append("end\n\n");
        }
    }
}

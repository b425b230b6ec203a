/*
 * Walks a bound rule set to collect the facts its rules read or write, keyed by the first segment
 * of each runtime path. visit(RuleSet) dispatches to each rule, and a rule to its When, its Then
 * and its child rules. Conditions and action arguments feed their runtime paths into
 * addFactTypeUsingRunTimePath, which creates one fact per key and adds one field per distinct
 * path. The map and the set of seen paths live on the instance and grow across every visit, so a
 * separate result needs its own visitor. Results are read afterwards through getRuleFactsAsList or
 * getRuleFacts.
 */
package com.soltedex.ruleEngine.designtime.analyzer.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Rule;
import com.soltedex.ruleEngine.designtime.jsonToRule.RuleSet;
import com.soltedex.ruleEngine.designtime.jsonToRule.Then;
import com.soltedex.ruleEngine.designtime.jsonToRule.Visitor;
import com.soltedex.ruleEngine.designtime.jsonToRule.When;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class to help us to generate a list of RuleFact's from the Rule JSON. It implements the
 * Visitor behavior over the rule set.
 *
 */
public class RuleFactsVisitor implements Visitor {

    public static final String splitter = ".";
    
    private static final String UNDER_SCORE = "_";
    private static final String QUEUE_ED = "QueueED";

    /**
     * Maps the fact key, which is the first path segment after xslateRuntimePathStartWithDigit, to
     * its fact. Being a HashMap, it gives the getters no insertion order.
     */
    Map<String, IRuleFact> ruleFacts = new HashMap<String, IRuleFact>();

    /**
     * Full runtime paths already turned into fields, as given before any translation; a repeated
     * path adds nothing.
     */
    Set<String> paths = new HashSet<String>();

    /**
     * Returns IRuleFact's.
     *
     * @return Returns IRuleFact's.
     */
    public Map<String, IRuleFact> getRuleFacts() {
        // factList is a snapshot of the values in map iteration order. The loop walks the same map
        // again in the same order, so factList.get(i) is the value the i-th entry already had, and
        // each entry keeps its fact.
        List<IRuleFact> factList = getRuleFactsAsList();
        Iterator<Map.Entry<String, IRuleFact>> ruleFactsIterator = this.ruleFacts.entrySet().iterator();
        int i = 0;
        while (ruleFactsIterator.hasNext()) {
            Map.Entry<String, IRuleFact> entry = ruleFactsIterator.next();
            factList.add(entry.getValue());
            entry.setValue(factList.get(i++));
        }

        return this.ruleFacts;
    }

    /**
     * Builds a new list each call, but the facts in it are the same objects the map holds, so
     * changes made to them through the list show in the map.
     */
    public List<IRuleFact> getRuleFactsAsList() {
        List<IRuleFact> ruleFactsList = new ArrayList<IRuleFact>();
        Iterator<Map.Entry<String, IRuleFact>> ruleFactsIterator = this.ruleFacts.entrySet().iterator();
        while (ruleFactsIterator.hasNext()) {
            Map.Entry<String, IRuleFact> entry = ruleFactsIterator.next();
            ruleFactsList.add(entry.getValue());
        }

        return ruleFactsList;
    }

    public void visit(RuleSet ruleSet) throws DesignTimeException {
        // A null rule set yields no facts. Each rule is reached through accept, which calls back
        // into visit(Rule).
        if (ruleSet != null) {
            List<Rule> rules = ruleSet.getRules();

            for (Rule rule : rules) {
                rule.accept(this);
            }
        }
    }

    public void visit(Rule rule) throws DesignTimeException {
        // An inactive rule is skipped together with its whole subtree of children, even children
        // that are active.
        if (rule.getActive()) {
            When when = rule.getWhen();
            when.accept(this);

            Then then = rule.getThen();
            then.accept(this);

            List<Rule> rules = rule.getChildren();

            // Children are visited depth first, after the parent's Then, and the same activity
            // check applies at every level.
            if (rules != null) {

                for (Rule ruleChild : rules) {
                    ruleChild.accept(this);
                }
            }
        }
    }

    public void visit(When when) throws DesignTimeException {

        List<Map<String, Object>> conditions = when.getConditions();
        if (conditions != null) {

            for (Map<String, Object> condition : conditions) {
                // Each condition registers its runtimePath with its dataType; a null in either is
                // ignored by addFactTypeUsingRunTimePath.
                String runTimePath = (String) condition.get("runtimePath");
                String dataType = (String) condition.get("dataType");
                addFactTypeUsingRunTimePath(runTimePath, dataType);

                Object hasComplexRunTimeField = condition.get("hasComplexRunTimeField");

                // For a complex field, the field name is the second dot segment of runTimeField,
                // attached under the first segment of the condition's path. Example: runtimePath
                // queue.attr with runTimeField x.skill gives queue.skill, registered with
                // runTimeFieldType.
                if (hasComplexRunTimeField != null) {
                    if ((Boolean) hasComplexRunTimeField) {
                        String field = RuleFactToFactTypeHelper.splitFactsOnDot(condition.get("runTimeField").toString())[1];
                        String value = condition.get("runTimeFieldValue").toString();
                        String fieldType = condition.get("runTimeFieldType").toString();
                        runTimePath = RuleFactToFactTypeHelper.splitFactsOnDot(runTimePath)[0] + "." + field;

                        IRuleFact ruleFact = addFactTypeUsingRunTimePath(runTimePath, fieldType);

                        // The metadata goes on the fact for the whole key, not on the new field.
                        ruleFact.getMetadata().put("hasComplexKey", "true");
                        ruleFact.getMetadata().put("complexKey", RuleFactToFactTypeHelper.normalizeName(field));
                        ruleFact.getMetadata().put("complexValue", value);
                        ruleFact.getMetadata().put("complexFieldType", fieldType);
                        ruleFact.getMetadata().put("complexEntityType", QUEUE_ED);
                    }
                }
            }
        }
    }

    public void visit(Then then) throws DesignTimeException {
        List<Map<String, Object>> actions = then.getActions();
        
        // An empty action list produces no facts.
        if (actions.size() == 0) {
        	return;
        }
        
        for (Map<String, Object> action : actions) {
            String actionType = (String) action.get("actionType");                     

            // Even if we figure out the action to be for Launch Process then
            // avoid any more actions for Launch Process Type.
            if (actionType.equals("LAUNCH_PROCESS")) {
            	// Do nothing 
            } else if (actionType.equals("COMPOSITE")) {
            	// COMPOSITE keeps its nested actions in one of its first two args maps. The map at
            	// index 0 is used when it has an actions entry; otherwise the map at index 1 is
            	// taken without a check.
            	List<Map<String, Object>> compositeActions;
            	int actionArgIndex;
            	
            	// Find out, which argument of COMPOSITE Action contains the List of Actions.
            	// For now one of the argument map should have a actions (key for a List of Aactions).
            	if(((Map<String, Object>)((List<Object>) action.get("args")).get(0)).get("actions") != null) {
            		actionArgIndex = 0;
            	} else {
            		actionArgIndex = 1;
            	}

            	compositeActions = (List<Map<String, Object>>)((Map<String, Object>)((List<Object>) action.get("args")).get(actionArgIndex)).get("actions");

            	// Only one level of nesting is read. A nested action of any type other than
            	// LAUNCH_PROCESS has its args analyzed as plain arguments.
            	for (Map<String, Object> compositeAction : compositeActions) {            		
            		String compositeActionType = (String) compositeAction.get("actionType");
            		 
                    // Skip the LaunchProcess for anayzing thens.
                    if (compositeActionType.equals("LAUNCH_PROCESS")) {                    	
                    } else {
                    	// Capture the factTypes.
                    	analyzeThenArgList((List<Map<String, Object>>) compositeAction.get("args"));                    	
                    }                
                }                                
            } else {
                // Any other action type, including unknown ones, contributes the runtime paths
                // found in its args.
                analyzeThenArgList((List<Map<String, Object>>) action.get("args"));
            }
        }
    }
    
    private void analyzeProcedure(Map<String, Object> procedure) {
    	// Every procedure input contributes its valueRuntimePath with its own dataType.
    	List<Map<String, Object>> inputs = (List<Map<String, Object>>) procedure.get("input");
    	Iterator<Map<String, Object>> inputIterator = inputs.iterator();

        while (inputIterator.hasNext()) {
        	Map<String, Object> input = inputIterator.next();
        	
        	String valueRuntimePath = (String)input.get("valueRuntimePath");
            String dataType = (String) input.get("dataType");
            
            addFactTypeUsingRunTimePath(valueRuntimePath, dataType);
        }
    }

    private void analyzeThenArgList(List<Map<String, Object>> arguments) {
        // Both runtimePath and valueRuntimePath are registered with the argument's single
        // dataType, so a value path takes the type of the target it fills.
        if (arguments != null) {
            for (Map<String, Object> argument : arguments) {
                // For this specific "args" element get the "runtimePath"
                // attribute.
                String runTimePath = (String) argument.get("runtimePath");
                String dataType = (String) argument.get("dataType");

                // Take the name of the runtimePath attribute and add the
                // factType to the List we have.
                addFactTypeUsingRunTimePath(runTimePath, dataType);
                
                // Process the valueRuntimePath of the "args" element
                runTimePath = (String) argument.get("valueRuntimePath");

                addFactTypeUsingRunTimePath(runTimePath, dataType);
                
                // Process args for procedure, if procedure exist for this CallActivity.
                Map<String, Object> procedure = (Map<String, Object>) argument.get("procedure");
                // A procedure nested in an argument adds its input paths as well.
                if(procedure != null) {
                	analyzeProcedure(procedure);
                }
            }
        }
    }

    /**
     * Looks up the fact registered under the given fact key.
     */
    private IRuleFact getRuleFactWithSameRunTimePath(String path) {
        return ruleFacts.get(path);
    }

    /**
     * Splits the run time path along '.' into the fact key and field, and registers the field
     * on the fact for that key, creating the fact if needed.
     */
    private IRuleFact addFactTypeUsingRunTimePath(String runTimePath, String fieldType) {
        // A null path or type returns null. Only the complex-condition branch uses the returned
        // fact.
        if ((runTimePath == null) || (fieldType == null)) {
            return null;
        }

        // Example: customer.name with String creates fact customer with field name. A later
        // customer.age with Integer adds a second field to that same fact.
        String[] facts = RuleFactToFactTypeHelper.splitFactsOnDot(runTimePath);
        facts[0] = RuleFactToFactTypeHelper.xslateRuntimePathStartWithDigit(facts[0]);
        String key = facts[0];

        // The seen check uses the untranslated path, while the map uses the translated key. A path
        // seen before returns the existing fact and keeps the type from its first occurrence.
        if (paths.contains(runTimePath)) {
            return getRuleFactWithSameRunTimePath(key);
        }

        paths.add(runTimePath);

        IRuleFact ruleFact = null;

        if ((ruleFact = getRuleFactWithSameRunTimePath(key)) == null) {
            // The translated first segment is passed for both name arguments of the new fact.
            ruleFact = new RuleFact("", facts[0], facts[0]);
            ruleFacts.put(key, ruleFact);
        }

        // Get/Set the fieldName.
        IRuleFactField field = new RuleFactField(facts[1], null, fieldType);
        ruleFact.addField(field);

        return ruleFact;
    }
}

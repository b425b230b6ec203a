/*
 * Helpers shared by the action builders. They name actions uniquely with a counter, turn
 * attributes into getter and setter suffixes, serialize an action request to escaped JSON, look up
 * field types in the fact list, and read flags and values from the argument maps.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.designtime.jsonToRule.Then;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbstractActionProcessor {
    /**
     * Static and never reset, so every instance and subclass draws from one sequence for the whole
     * life of the process.
     */
    private static int counter = 0;

    /**
     * Map key that getValueFromComposite looks up and then removes.
     */
    protected String VALUE_FROM_COMPOSITE = "valueFromComposite_???";

    /**
     * Indentation of twelve spaces for the generated text.
     */
    final static String TAB = "            ";

    /**
     * Appends the counter and then advances it: "send" gives "send0" on the first call and "send1"
     * on the next.
     */
    protected String getActionNameWithCounter(String actionName) {
        String counterName = actionName + counter;
        counter++;
        return counterName;
    }

    /**
     * If normalizeName returns "firstName", the result is "FirstName". An empty normalized name
     * throws StringIndexOutOfBoundsException.
     */
    protected String xslateAttributeForSetGet(String attribute) {
        String path = RuleFactToFactTypeHelper.normalizeName(attribute);
        return path.substring(0, 1).toUpperCase() + path.substring(1);
    }

    /**
     * A new ObjectMapper on each call; the serialized JSON is then passed through
     * JsonToDrlUtils.escapeJSON.
     */
    protected String getActionJson(Map<String, Object> request)
            throws JsonProcessingException {
        ObjectMapper objMapper = new ObjectMapper();
        String jsonStr = objMapper.writeValueAsString(request);
        return JsonToDrlUtils.escapeJSON(jsonStr);
    }

    /**
     * Reads only the first argument's procedure map; a missing or empty args list throws. Both
     * casts are unchecked.
     */
    protected Map<String, Object> getProcedure(Map<String, Object> request) {
        List<Map<String, Object>> argList = (List<Map<String, Object>>) request
                .get(Then.ARGUMENTS);
        return (Map<String, Object>) argList.get(0)
                .get(Then.PROCEDURE);
    }

    /**
     * Linear scan in which entity and runtimePath must both match the fact, ignoring case. The
     * first field whose name matches, ignoring case, wins, and the result is null when nothing
     * matches.
     */
    protected String getEntityDataType(String entity, String field,
            String runTimePath, List<IRuleFact> factList) {
        Iterator<IRuleFact> iter = factList.iterator();
        while (iter.hasNext()) {
            IRuleFact ruleFact = iter.next();
            if (entity.equalsIgnoreCase(ruleFact.getEntityType())
                    && runTimePath.equalsIgnoreCase(ruleFact.getRuntimePath())) {
                Iterator<IRuleFactField> fieldIter = ruleFact.getFields()
                        .iterator();
                while (fieldIter.hasNext()) {
                    IRuleFactField ruleFactField = fieldIter.next();
                    if (ruleFactField.getFieldName()
                            .equalsIgnoreCase(field)) {
                        return ruleFactField.getFieldType();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Removes the key from the caller's map, so a second call on the same map returns null.
     */
    protected String getValueFromComposite(Map<String, Object> argument) {
        String valueFromComposite = (String) argument.get(VALUE_FROM_COMPOSITE);
        if (valueFromComposite != null) {
            argument.remove(VALUE_FROM_COMPOSITE);
        }
        return valueFromComposite;
    }

    /**
     * Treats a missing flag as false.
     */
    protected Boolean getRuleEngineOnlyFlag(Boolean flag) {
        return flag == null ? false : flag;
    }
}

/*
 * Base for the condition builders in the chain. It holds the condition labels and request keys
 * they compare against, type tests that return false for null, and the fields fact, attribute and
 * valueList. initializeProcessor must run before a subclass reads those fields, and every call
 * overwrites them. generateConditionForQueueName appends a queue-name equality to an existing
 * condition, reusing the fact from the last initializeProcessor call.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;

import java.util.List;
import java.util.Map;

public abstract class AbstractDrlOperatorProcessor {

    /**
     * Condition labels that subclasses compare with the request's "condition" value, ignoring
     * case.
     */
    public static final String STARTS_WITH = "Starts With";

    public static final String ENDS_WITH = "Ends With";

    public static final String CONTAINS = "Contains";

    public static final String DOES_NOT_CONTAIN = "Does Not Contain";

    public static final String EQUALS = "Equals";

    public static final String MATCHES_REGULAR_EXPRESSION = "Matches Regular Expression";

    public static final String DOES_NOT_MATCHES_REGULAR_EXPRESSION = "Does Not Match Regular Expression";

    public static final String BETWEEN = "Between";

    public static final String GREATER_THAN = "Greater Than";

    public static final String LESS_THAN = "Less Than";

    public static final String DOES_NOT_EQUAL = "Does Not Equal";
    
    public static final String WITHIN_PAST = "Within Past";

    public static final String NOT_WITHIN_PAST = "Not Within Past";

    public static final String BEFORE = "Before";

    public static final String AFTER = "After";

    /**
     * Request keys: the designtime type, the complex runtime field flag and the unit.
     */
    public static final String DESIGN_TIME_DATA_TYPE = "designtimeDataType";

    public static final String HAS_COMPLEX_RUNTIME_FIELD = "hasComplexRunTimeField";

    public static final String UNIT = "unit";

    /**
     * Fact name taken from the first segment of runtimePath, after
     * xslateRuntimePathStartWithDigit.
     */
    protected String fact;

    /**
     * Normalized second path segment; generateConditionForQueueName also overwrites it.
     */
    protected String attribute;

    /**
     * The request's "values" entries, each read through its "value" key.
     */
    protected List<Map<String, Object>> valueList;

    /**
     * Each type test returns false for null and compares the value's toString with a fixed word,
     * ignoring case.
     */
    boolean isAge(Object type) {
        return type == null ?
                false : "Age".equalsIgnoreCase(type.toString());
    }

    boolean isDate(Object type) {
        return type == null ?
                false : "Date".equalsIgnoreCase(type.toString());
    }

    boolean isTime(Object type) {
        return type == null ?
                false : "Time".equalsIgnoreCase(type.toString());
    }
    
    boolean isDateOrIsTime(Object type) {
        return isDate(type) || isTime(type);
    }

    /**
     * Casts to Boolean, so a non-Boolean value throws ClassCastException instead of returning
     * false.
     */
    boolean hasComplexRunTimeField(Object type) {
        return type == null ?
                false : ((Boolean) type).booleanValue();
    }
    
    boolean isList(Object type) {
        return type == null ?
                false : "List".equalsIgnoreCase(type.toString());
    }

    String generateConditionForQueueName(String currentCondition,
            Map<String, Object> request,
            List<IRuleFact> ruleFactList) {
        String value = request.get("runTimeFieldValue").toString();
        String[] path = RuleFactToFactTypeHelper.splitFactsOnDot(
                request.get("runTimeField").toString());
        attribute = RuleFactToFactTypeHelper.normalizeName(path[1]);

        String conditionString =
                " and " + fact + "(" + "equalTo(" + attribute + ", " + "\""
                        + escapeStringLiteral(value) + "\"" + "))"
                        + " @watch(" + attribute + ")";

        return "(" + currentCondition + conditionString + ")";
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order the backslash added
     * before each quote would be doubled too. a"b becomes a\"b.
     */
    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Only the first two segments of runtimePath are read; values may be null if the request has
     * none.
     */
    void initializeProcessor(Map<String, Object> request,
            List<IRuleFact> ruleFactList) {

        this.valueList = (List<Map<String, Object>>) request.get(
                "values");

        String[] path = RuleFactToFactTypeHelper.splitFactsOnDot(
                request.get("runtimePath").toString());
        this.fact = RuleFactToFactTypeHelper.xslateRuntimePathStartWithDigit(
                path[0]);
        this.attribute = RuleFactToFactTypeHelper.normalizeName(path[1]);
    }
}

/*
 * Builds the rule condition for an Age field tested with Greater Than, comparing against the first
 * value in the given unit. A request that does not match goes to the next link, and null is
 * returned when there is none. Every exception in the try, including one from a later link, is
 * converted through JsonToDrlUtils.xlsateException.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlAgeGreaterThanProcessor extends AbstractDrlOperatorProcessor
        implements Chain {

    private Chain nextInChain;

    private List<IRuleFact> ruleFactList;
    
    public DrlAgeGreaterThanProcessor(List<IRuleFact> ruleFactList) {
        this.ruleFactList = ruleFactList;
    }

    @Override
    public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }

    @Override
    public String process(Map<String, Object> request)
            throws DesignTimeException {
        try {
            // Matches only dataType Integer, designtime type Age and condition Greater Than, each
            // ignoring case; a missing key throws and is converted.
            if (request.get(
                    "dataType")
                    .toString()
                    .equalsIgnoreCase("Integer")
                    &&
                    isAge(request.get(
                            DESIGN_TIME_DATA_TYPE))
                    &&
                    request.get(
                            "condition")
                            .toString()
                            .equalsIgnoreCase(GREATER_THAN)) {
                String drlOperatorKey = "greaterThan";
                initializeProcessor(request, ruleFactList);
                // Only the first entry of values is used; an empty list throws.
                String value = this.valueList.get(0).get(
                        "value")
                        .toString();
                String unit = request.get(UNIT).toString();
                // With fact Person, attribute age, value 21 and unit Years, this yields
                // Person(greaterThan(age, 21, "Years")) @watch(age).
                String conditionString = fact + "("
                                         + drlOperatorKey + "("
                                         + attribute + ", "
                                         + toNumberLiteral(value) + ", \""
                                         + escapeStringLiteral(unit) + "\""
                                         + ")" + ")"
                                         + " @watch(" + attribute + ")";
                return conditionString;
            } else {
                return nextInChain == null ? null : nextInChain.process(
                        request);
            }
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e,
                    "fail to generate condition for age greater for reqeust");
        }
    }

    /**
     * Trims the value and parses it as a BigDecimal only to check it; " 21 " is emitted as 21, and
     * non-numeric text throws.
     */
    private static String toNumberLiteral(String value) {
        String trimmed = value.trim();
        new java.math.BigDecimal(trimmed);
        return trimmed;
    }

    /**
     * Backslashes first, then quotes; a"b becomes a\"b.
     */
    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}

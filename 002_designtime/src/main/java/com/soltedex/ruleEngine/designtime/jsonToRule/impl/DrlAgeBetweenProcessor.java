/*
 * Builds the rule condition for an Age field tested with Between. When the request matches, it
 * fills fact, attribute and valueList and emits a between call with two bounds and a unit;
 * otherwise it passes the request down the chain. Any failure, including one thrown by a later
 * link, is rethrown through JsonToDrlUtils.xlsateException.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlAgeBetweenProcessor extends AbstractDrlOperatorProcessor
        implements Chain {

    private Chain nextInChain;

    private List<IRuleFact> ruleFactList;
    
    public DrlAgeBetweenProcessor(List<IRuleFact> ruleFactList) {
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
            // All three tests must hold, each ignoring case: dataType Integer, designtime type Age
            // and condition Between. A missing dataType or condition throws a
            // NullPointerException, which the catch converts.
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
                            .equalsIgnoreCase(BETWEEN)) {
                String drlOperatorKey = "between";
                initializeProcessor(request, ruleFactList);
                // Needs at least two entries in values; with fewer, get throws and the catch
                // converts the exception.
                String value1 = this.valueList.get(0).get(
                        "value")
                        .toString();
                String unit = request.get(UNIT).toString();
                String value2 = this.valueList.get(1).get(
                        "value")
                        .toString();
                // With fact Person, attribute age, values 18 and 65 and unit Years, this yields
                // Person(between(age, 18, 65, "Years")) @watch(age).
                String conditionString = fact + "("
                                         + drlOperatorKey + "("
                                         + attribute + ", "
                                         + toNumberLiteral(value1) + ", "
                                         + toNumberLiteral(value2) + ", \""
                                         + escapeStringLiteral(unit) + "\""
                                         + ")" + ")"
                                         + " @watch(" + attribute + ")";
                return conditionString;
            } else {
                // Returns null when no link in the chain matches.
                return nextInChain == null ? null : nextInChain.process(
                        request);
            }
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e,
                    "fail to generate condition for age between for reqeust");
        }
    }

    /**
     * Parses the trimmed text as a BigDecimal only to reject non-numbers; the trimmed text itself
     * is emitted, so " 18 " becomes 18 and 1e3 stays 1e3.
     */
    private static String toNumberLiteral(String value) {
        String trimmed = value.trim();
        new java.math.BigDecimal(trimmed);
        return trimmed;
    }

    /**
     * Escapes backslashes first, then quotes, so the unit stays a valid string literal.
     */
    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}

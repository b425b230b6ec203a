/*
 * Builds a DRL greaterThan pattern for an Integer condition named Greater Than, and defers age
 * fields and other requests to the next chain link, or returns null if none is set.
 * initializeProcessor must run first to resolve fact, attribute and valueList. A request marked
 * with a complex runtime field gets its pattern rewritten by generateConditionForQueueName.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlIntGreaterThanProcessor extends AbstractDrlOperatorProcessor implements Chain {
    private Chain nextInChain;
    private List<IRuleFact> ruleFactList;

    public DrlIntGreaterThanProcessor(List<IRuleFact> ruleFactList) {
        this.ruleFactList = ruleFactList;
    }

    public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }

    public String process(Map<String, Object> request) throws DesignTimeException {
        try {
            if ( request.get("dataType").toString().equalsIgnoreCase("Integer") &&
                 !isAge(request.get("designtimeDataType")) &&
                 request.get("condition").toString().equalsIgnoreCase("Greater Than") ) {
                this.initializeProcessor(request, this.ruleFactList);

                // The first value entry is inserted unquoted, so it has to be numeric source text;
                // an empty valueList throws and is converted.
                String value = valueList.get(0).get("value").toString();

                // Example: fact Cart, attribute total and value 100 give Cart(greaterThan(total,
                // 100)) @watch(total).
                String conditionString = fact+"(greaterThan("+attribute+", "+value+")) " +
                                         "@watch("+attribute+")";

                // The rewrite by generateConditionForQueueName happens after the pattern is built,
                // so it receives the complete @watch-suffixed string.
                if (hasComplexRunTimeField(request.get("hasComplexRunTimeField"))) {
                    conditionString = generateConditionForQueueName(conditionString, request, ruleFactList);
                }
                return conditionString;
            }
            return (nextInChain == null) ? null : nextInChain.process(request);
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e, "fail to generate condition for integer greater than for reqeust");
        }
    }
}

/*
 * Turns one rule-designer condition into a DRL pattern string when it compares a Date field using
 * Before or Less Than. Any other request goes to the next link of the processor chain, and null
 * comes back when no next link was set with setNext. The inherited initializeProcessor fills fact,
 * attribute and valueList from the request and the rule fact list, so it has to run before those
 * fields are read.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlDateLessThanProcessor extends AbstractDrlOperatorProcessor implements Chain {
    private Chain nextInChain;
    private List<IRuleFact> ruleFactList;

    public DrlDateLessThanProcessor(List<IRuleFact> ruleFactList) {
        this.ruleFactList = ruleFactList;
    }

    public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }

    @SuppressWarnings("squid:S1192")
    public String process(Map<String, Object> request) throws DesignTimeException {
        try {
            // A missing condition, dataType or designtimeDataType key makes toString throw here,
            // and the catch rethrows the failure through xlsateException.
            String operator = request.get("condition").toString();
            if ( request.get("dataType").toString().equalsIgnoreCase("Date") &&
                 isDateOrIsTime(request.get("designtimeDataType")) &&
                 (operator.equalsIgnoreCase("Before") || operator.equalsIgnoreCase("Less Than"))) {

                this.initializeProcessor(request, this.ruleFactList);

                // Only the first valueList entry is read; an empty list throws and is converted by
                // the catch.
                String value = valueList.get(0).get("value").toString();
                String part = request.get("designtimeDataType").toString();

                // Example: fact Order, attribute created, value 1500 and part Date give
                // Order(lessThen(created, RuleFactToFactTypeHelper.getCalendarValue(1500),
                // "Date")) @watch(created); the value goes in unquoted as source text.
                String conditionString = fact+"(lessThen("+attribute+", "+"RuleFactToFactTypeHelper.getCalendarValue("+value+"), \""+part+"\")) " +
                                         "@watch("+attribute+")";

                return conditionString;
            }
            return (nextInChain == null) ? null : nextInChain.process(request);
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e, "fail to generate condition for date less then for reqeust");
        }
    }
}

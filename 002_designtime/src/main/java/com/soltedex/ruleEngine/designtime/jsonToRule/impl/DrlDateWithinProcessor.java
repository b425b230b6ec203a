/*
 * Emits a within pattern for a Date field whose condition is Within Past, and otherwise delegates
 * to the next chain link, returning null if none was set. The first value entry supplies the
 * amount, the unit key supplies the escaped unit, and designtimeDataType supplies the part.
 * initializeProcessor must run first to set the inherited fact, attribute and valueList.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlDateWithinProcessor extends AbstractDrlOperatorProcessor implements Chain {
    private Chain nextInChain;
    private List<IRuleFact> ruleFactList;

    public DrlDateWithinProcessor(List<IRuleFact> ruleFactList) {
        this.ruleFactList = ruleFactList;
    }

    public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }

    public String process(Map<String, Object> request) throws DesignTimeException {
        try {
            if (request.get("dataType").toString().equalsIgnoreCase("Date") &&
                isDateOrIsTime(request.get("designtimeDataType")) &&
                request.get("condition").toString().equalsIgnoreCase("Within Past")) {
                this.initializeProcessor(request, this.ruleFactList);

                String value = valueList.get(0).get("value").toString();
                // The unit is escaped for placement inside quotes in the generated DRL. The value
                // is inserted raw, so it has to already be valid source text such as a number.
                String unit = JsonToDrlUtils.escapeJSON(request.get("unit").toString());

                String part = request.get("designtimeDataType").toString();

                // Example: fact Login, attribute lastSeen, value 7, unit Hours and part Time give
                // Login(within(lastSeen, 7, "Hours", "Time")) @watch(lastSeen).
                String conditionString = fact+"(within("+attribute+", "+value+", \""+unit+"\", \""+part+"\")) " +
                                         "@watch("+attribute+")";

                return conditionString;
            }
            return (nextInChain == null) ? null : nextInChain.process(request);
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e, "fail to generate condition for date within for reqeust");
        }
    }
}

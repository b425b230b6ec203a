/*
 * Builds a DRL pattern for a Date condition "Between" whose designtimeDataType passes
 * isDateOrIsTime, calling between(...) with both bounds converted by
 * RuleFactToFactTypeHelper.getCalendarValue and the designtime data type as the compared part.
 * Other requests go to the next processor, or give null at the chain's end; failures are rethrown
 * through JsonToDrlUtils.xlsateException.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlDateBetweenProcessor extends AbstractDrlOperatorProcessor implements Chain {
    private Chain nextInChain;
	private List<IRuleFact> ruleFactList;

	public DrlDateBetweenProcessor(List<IRuleFact> ruleFactList) {
		this.ruleFactList = ruleFactList;
	}
	
	public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }
	
	public String process(Map<String, Object> request) throws DesignTimeException {
		try {
			if (request.get("dataType").toString().equalsIgnoreCase("Date") 
					&& isDateOrIsTime(request.get("designtimeDataType"))
					&& request.get("condition").toString().equalsIgnoreCase("Between")) {
				
				initializeProcessor(request, ruleFactList);

				// The bounds are the first two values, inserted unquoted into the generated calls;
				// fewer than two values throws and is wrapped below.
				String value1 = valueList.get(0).get("value").toString();
				String value2 = valueList.get(1).get("value").toString();
				String part = request.get("designtimeDataType").toString();

				// Fact F, attribute d, values a and b and part P give F(between(d,
				// RuleFactToFactTypeHelper.getCalendarValue(a),
				// RuleFactToFactTypeHelper.getCalendarValue(b), "P")) @watch(d).
				String conditionString = 
						fact + "(between(" + attribute + ", " + "RuleFactToFactTypeHelper.getCalendarValue(" + value1 + "), "
								+ "RuleFactToFactTypeHelper.getCalendarValue(" + value2 + "), \"" + part + "\")) @watch(" + attribute + ")";
	
				return conditionString;
			}
			else {
	        	return (nextInChain == null ? null : nextInChain.process(request));
			}
		} catch (Exception e) {
			throw JsonToDrlUtils.xlsateException(request, e, "fail to generate condition for date between for reqeust");
		}
	}
	
}

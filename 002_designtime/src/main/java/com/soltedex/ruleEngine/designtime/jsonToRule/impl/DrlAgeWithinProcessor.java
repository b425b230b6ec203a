/*
 * Turns an Integer condition "Within Past" whose designtimeDataType passes isAge into a DRL
 * pattern that calls within(...) on the fact's attribute and watches that attribute. Other
 * requests go to the next processor, or give null at the chain's end, and any failure, including
 * one from later processors, is rethrown through JsonToDrlUtils.xlsateException.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlAgeWithinProcessor extends AbstractDrlOperatorProcessor implements Chain {

	private Chain nextInChain;

	public void setNext(Chain nextChain) { nextInChain = nextChain; }

	public DrlAgeWithinProcessor(List<IRuleFact> ruleFactList) {
		this.ruleFactList = ruleFactList;
	}
	
	private List<IRuleFact> ruleFactList;
	
	public String process(Map<String, Object> request) throws DesignTimeException {
		try {
			if (request.get("dataType").toString().equalsIgnoreCase("Integer") 
					&& isAge(request.get("designtimeDataType"))
					&& request.get("condition").toString().equalsIgnoreCase("Within Past")) {
				
				// Runs first because fact, attribute and valueList, read below, are inherited
				// fields prepared from this request and the fact list.
				initializeProcessor(request, ruleFactList);

				String value = valueList.get(0)
										.get("value")
										.toString();
				String unit = request.get("unit").toString();

				// Only the first value is used and goes in unquoted, while the unit is escaped and
				// quoted: value 5, unit Years on attribute age of fact F gives F(within(age, 5,
				// "Years")) @watch(age).
				String conditionString = fact + "(within(" + attribute + ", " + value + ", \"" + JsonToDrlUtils.escapeJSON(unit) + "\")) @watch(" + attribute + ")";
	
				return conditionString;
			}
			else {
	        	return (nextInChain == null ? null : nextInChain.process(request));
			}
		} catch (Exception e) {
			throw JsonToDrlUtils.xlsateException(request, e, "fail to generate condition for age within for reqeust");
		}
	}
	
}

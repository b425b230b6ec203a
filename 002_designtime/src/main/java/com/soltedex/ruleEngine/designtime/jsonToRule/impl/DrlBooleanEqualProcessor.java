/*
 * Turns a Boolean "Equals" condition into a DRL pattern that calls equalTo(...) on the fact's
 * attribute and watches that attribute. Other requests go to the next processor, or give null at
 * the chain's end, and failures are rethrown through JsonToDrlUtils.xlsateException.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlBooleanEqualProcessor extends AbstractDrlOperatorProcessor implements Chain {
    private Chain nextInChain;
	private List<IRuleFact> ruleFactList;

	public DrlBooleanEqualProcessor(List<IRuleFact> ruleFactList) {
		this.ruleFactList = ruleFactList;
	}
	
	public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }
	
	public String process(Map<String, Object> request) throws DesignTimeException {
		try {
			if (request.get("dataType").toString().equalsIgnoreCase("Boolean") 
					&& request.get("condition").toString().equalsIgnoreCase("Equals")) {
				
				// Must run before fact, attribute and valueList are read, as they are inherited
				// fields prepared from this request.
				initializeProcessor(request, ruleFactList);

				String value = valueList.get(0)
										.get("value")
										.toString();

				// The value is lower-cased so TRUE or True become the literal true: fact F,
				// attribute a gives F(equalTo(a, true)) @watch(a).
				String conditionString = fact + "(equalTo(" + attribute + ", " + value.toLowerCase() + ")) @watch(" + attribute + ")";
	
				return conditionString;
			}
			else {
	        	return (nextInChain == null ? null : nextInChain.process(request));
			}
		} catch (Exception e) {
			throw JsonToDrlUtils.xlsateException(request, e, "fail to generate condition for boolean equal for reqeust");
		}
	}
	
}

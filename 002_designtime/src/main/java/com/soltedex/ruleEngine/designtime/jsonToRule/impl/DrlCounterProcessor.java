/*
 * Writes the DRL for a COUNTER action: it increments infiniteLoopCounter and, once isOver reports
 * true for the rule set named by the first arg, retracts the fact variables named by the remaining
 * args. Other action types go down the chain, which ends with an empty string.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;

import java.util.List;
import java.util.Map;

public class DrlCounterProcessor extends AbstractActionProcessor implements Chain {

	static final String TAB = "    ";

	public static final String COUNTER = "COUNTER";
	
	private Chain nextInChain;
	
	public void setNext(Chain nextInChain) { this.nextInChain = nextInChain; }

	public String process(Map<String, Object> request) throws DesignTimeException {
		
		try {
			String actionType = request.get("actionType").toString();
	
			if (actionType.equals(COUNTER)) {
				StringBuffer drlStrBuf = new StringBuffer();
				List<Map<String, Object>> args = (List<Map<String, Object>>)request.get("args");
				String ruleSetName = args.get(0).get("value").toString();
				drlStrBuf.append(TAB + "infiniteLoopCounter.increment();\n");
				drlStrBuf.append(TAB + "if (infiniteLoopCounter.isOver(\"" + ruleSetName + "\")) {\n");
				// Args after the first each name a bound variable: args S, Order, Item emit
				// retract($Order); and retract($Item); inside the if, while a single arg leaves
				// the if body empty.
				for (int i=1; i < args.size(); i++) {
					drlStrBuf.append(TAB + TAB + "retract($" + args.get(i).get("value") + ");\n");
				}
				drlStrBuf.append(TAB + "}" + "\n" + "\n");
				return drlStrBuf.toString();
			}
			else {
				return (nextInChain == null ? "" : nextInChain.process(request));
			}
		} catch (Exception e) {
			throw JsonToDrlUtils.xlsateException(request, e, "fail to generate action for counter rule for request");
		}
	}

}

/*
 * Builds the DRL pattern for a String Ends With condition as fact(endWith(attribute, "value",
 * flag)) @watch(attribute). Any other request goes to the next Chain link, or yields null when
 * there is none.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

public class DrlStrEndWithProcessor extends AbstractDrlOperatorProcessor
		implements Chain {

	private Chain nextInChain;
	private List<IRuleFact> ruleFactList;

	public DrlStrEndWithProcessor(List<IRuleFact> ruleFactList) {
		this.ruleFactList = ruleFactList;

	}

	@Override
	public void setNext(Chain nextInChain) {
		this.nextInChain = nextInChain;

	}

	@SuppressWarnings("unchecked")
	@Override
	public String process(Map<String, Object> request)
			throws DesignTimeException {
		try {

			if (request.get("dataType").toString()
					.equalsIgnoreCase("String")


					&& request.get("condition").toString()
							.equalsIgnoreCase("Ends With")) {

				// Called before the inherited fact, attribute and valueList fields are read below;
				// only the first value is used.
				initializeProcessor(request, ruleFactList);

				String value = valueList.get(0).get("value").toString();

				value = JsonToDrlUtils.escapeJSON(value);

				String caseSensitive;
				// A missing isCaseSensitive key gives false; a present one is parsed, so "TRUE"
				// gives true and "yes" gives false.
				if (request.containsKey("isCaseSensitive")) {
					caseSensitive = String.valueOf(Boolean.parseBoolean(request
							.get("isCaseSensitive").toString()));
				} else {
					caseSensitive = "false";
				}
				String conditionString = fact + "(endWith(" + attribute
						+ ", \"" + value + "\", " + caseSensitive
						+ ")) @watch(" + attribute + ")";
				return conditionString;
			}
			else if (nextInChain == null) {
				return null;
			} else {
				return nextInChain.process(request);
			}
		} catch (Exception e) {
			// Failures, including ones from later links, are rethrown through xlsateException.
			throw JsonToDrlUtils.xlsateException(request, e,
					"fail to generate condition for string end with for reqeust");
		}
	}

}

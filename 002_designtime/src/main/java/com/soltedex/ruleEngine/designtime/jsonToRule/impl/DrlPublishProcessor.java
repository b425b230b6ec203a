/*
 * Turns a PUBLISH action request into DRL consequence text that creates an event publish action
 * and publishes one event string. Other requests go to the next Chain link, or yield an empty
 * string when there is none.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;

import java.util.List;
import java.util.Map;

public class DrlPublishProcessor extends AbstractActionProcessor implements
		Chain {
	/**
	 * Indent used for each emitted line, four spaces here.
	 */
	static final String TAB = "    ";

	public static final String PUBLISH = "PUBLISH";

	private Chain nextInChain;

	@Override
	public void setNext(Chain nextInChain) {
		this.nextInChain = nextInChain;

	}

	@SuppressWarnings("unchecked")
	@Override
	public String process(Map<String, Object> request)
			throws DesignTimeException {

		try {
			String actionType = request.get("actionType").toString();

			if (actionType.equals(PUBLISH)) {

				// Base Declaration

				StringBuffer drlStrBuf = new StringBuffer();
				drlStrBuf.append(TAB + "// Publish Action;" + "\n");
				drlStrBuf
						.append(TAB
								+ "IEventPublishAction publishAction = AbstractFactory.createEventPublishAction(\""
								+ getActionNameWithCounter(request.get("name")
										.toString()) + "\", $dataStore);"
								+ "\n");

				List<Map<String, Object>> argList = (List<Map<String, Object>>) request
						.get("args");
				// Only the first arg is read; its value is escaped and emitted as the event string
				// literal.
				Map<String, Object> arg = argList.get(0);
				String event = JsonToDrlUtils.escapeJSON(arg.get("value")
						.toString());
				drlStrBuf.append(TAB + "publishAction.publishEvent(\"" + event
						+ "\");" + "\n" + "\n");

				return drlStrBuf.toString();
			} else if (nextInChain == null) {
				return "";
			} else {
				return nextInChain.process(request);
			}
		} catch (Exception e) {
			// Failures here or in later links are rethrown through xlsateException.
			throw JsonToDrlUtils.xlsateException(request, e,
					"fail to generate action for publish rule for request");
		}
	}
}

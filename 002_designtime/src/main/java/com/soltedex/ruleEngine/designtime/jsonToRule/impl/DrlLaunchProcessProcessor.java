/*
 * Turns a LAUNCH_PROCESS action request into a braced DRL block. The block creates a launch
 * process action, assigns each argument's value to its runtime path and adds the action to
 * actionList. Other requests go to the next Chain link, or yield an empty string when there is
 * none.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;

import java.util.List;
import java.util.Map;

public class DrlLaunchProcessProcessor extends AbstractActionProcessor
		implements Chain {

	static final String LAUNCH_PROCESS = "LAUNCH_PROCESS";

	private Chain nextInChain;

	@Override
	public void setNext(Chain nextInChain) {
		this.nextInChain = nextInChain;

	}

	@Override
	public String process(Map<String, Object> request)
			throws DesignTimeException {
		try {
			String actionType = request.get("actionType").toString();

			if (actionType.equals(LAUNCH_PROCESS)) {

				String jsonString = getActionJson(request);

				StringBuffer argumentBuffer = new StringBuffer();
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> args = (List<Map<String, Object>>) request
						.get("args");
				int argumentCount = 0;
				// Argument lines are built first in their own buffer and appended after the
				// factory line, since they refer to launchProcessAction declared there.
				for (Map<String, Object> argument : args) {
					String value = getValueFromComposite(argument);
					// Arguments whose composite value is null are skipped, and argumentCount grows
					// only for emitted ones, so names stay consecutive: setValue0, setValue1.
					if (value != null) {
						String runtimePath = (String) argument
								.get("runtimePath");

						if (value != null) {
							// The value text is pasted in as written, without quoting or escaping.
							argumentBuffer.append("            "
									+ "Object setValue" + argumentCount + " = "
									+ value + ";" + "\n");
							argumentBuffer
									.append("            "
											+ "launchProcessAction.setValue(\""
											+ runtimePath + "\", "
											+ "setValue" + argumentCount + ");"
											+ "\n");
							argumentCount++;
						}
					}

				}
				StringBuffer drlStrBuf = new StringBuffer();
				drlStrBuf.append("            "
						+ "// Launch Process Action;");
				drlStrBuf.append("\n");
				jsonString = getActionJson(request);
				drlStrBuf.append("            " + "{");
				drlStrBuf.append("\n");
				drlStrBuf
						.append("            "
								+ "ILaunchProcessAction launchProcessAction = AbstractFactory.createLaunchProcessAction(\""
								+ getActionNameWithCounter(request.get("name")
										.toString())
								+ "\", dataStore, \"" + jsonString + "\");"
								+ "\n");
				drlStrBuf.append(argumentBuffer);
				drlStrBuf
						.append("            "
								+ "actionList.addLaunchProcessAction(launchProcessAction);"
								+ "\n");
				drlStrBuf.append("            " + "}" + "\n"
						+ "\n");
				return drlStrBuf.toString();
			} else if (nextInChain == null) {
				return "";
			} else {
				return nextInChain.process(request);
			}
		} catch (Exception e) {
			// Failures here or in later links are rethrown through xlsateException with this
			// message.
			throw JsonToDrlUtils.xlsateException(request, e,
					"fail to generate action for launch process for request");
		}
	}
}

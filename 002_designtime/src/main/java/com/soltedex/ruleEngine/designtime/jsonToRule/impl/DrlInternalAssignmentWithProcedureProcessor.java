/*
 * Turns an INTERNAL_ASSIGNMENT action request that carries a procedure into a braced block of DRL
 * consequence text. Other requests go to the next Chain link. The block creates the action object
 * and declares one ExternalProcedureActionParameter per procedure input. It then calls getValue on
 * the procedure's object and method, feeds the result through the left-hand fact's
 * recalculateValue, stores it with setValue and writes it back in a modify statement. Only the
 * first entry of args is read; it supplies the target path, data type and ruleEngineOnly flag.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrlInternalAssignmentWithProcedureProcessor extends
		AbstractActionProcessor implements Chain {

	public static final String INTERNAL_ASSIGNMENT = "INTERNAL_ASSIGNMENT";
	private static final String PARAM = "param";

	/**
	 * Next link, set through setNext; when it is null, a request this link does not claim yields
	 * an empty string.
	 */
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

			// Initialize
			String actionType = request.get("actionType").toString();
			// A request with the right actionType but no procedure is not claimed here and goes
			// down the chain.
			Map<String, Object> procedure = getProcedure(request);

			// Apply Processor
			if (actionType.equals(INTERNAL_ASSIGNMENT) && procedure != null) {
				List<Map<String, Object>> input = (List<Map<String, Object>>) procedure
						.get("input");

				String jsonString = getActionJson(request);
				// Wrapped in double quotes so the action JSON is emitted as a string literal
				// argument in the generated code.
				jsonString = "\"" + jsonString + "\"";

				// Base Declaration
				StringBuffer drlStrBuf = new StringBuffer();
				drlStrBuf.append("            "
						+ "// Internal Assignment Calling External Procedure Action;");
				drlStrBuf.append("\n");
				// The opening brace scopes generated locals such as value and newValue to this
				// block.
				drlStrBuf.append("            " + "{");
				drlStrBuf.append("\n");
				drlStrBuf
						.append("            "
								+ "InternalAssignmentCallingExternalProcedureAction internalAssignmentCallingExternalProcedureAction = AbstractFactory.createInternalAssignmentCallingExternalProcedureAction(\""
								+ getActionNameWithCounter(request.get("name")
										.toString()) + "\", dataStore, "
								+ jsonString + ");"
								+ "\n");

				// Build the procedure parameters
				List<Map<String, Object>> argList = (List<Map<String, Object>>) request.get("args");
				String runtimePath = argList.get(0).get("runtimePath")
						.toString();
				String[] path = RuleFactToFactTypeHelper
						.splitFactsOnDot(runtimePath);
				// path[0] is used as the fact variable ($fact in recalculateValue and modify), and
				// path[1] as its attribute.
				String lhsFact = path[0];
				String lhsValue = path[1];
				Iterator<Map<String, Object>> iter = input.iterator();
				StringBuffer varList = new StringBuffer();
				int i = 0;
				while (iter.hasNext()) {
					Map<String, Object> entry = iter.next();
					String name = entry.get("name").toString();
					String value = entry.get("value").toString();
					String inputDataType = entry.get("dataType").toString();
					// Values of type String become escaped string literals, and so do values
					// beginning with the [[::- marker whatever their type; other values are pasted
					// in as written.
					if (inputDataType.equalsIgnoreCase("String")
							|| value.startsWith("[[::-")) {
						value = "\"" + JsonToDrlUtils.escapeJSON(value) + "\"";
					} else if (inputDataType
							.equalsIgnoreCase("Date")) {
						// Date inputs get an L suffix, so 1700000000000 is emitted as the long
						// literal 1700000000000L.
						value += "L";
					}
					// Names run param0, param1 and so on in input order, and varList collects them
					// as "param0, param1, ".
					String varName = (PARAM + i++);
					drlStrBuf
							.append("            "
									+ "ExternalProcedureActionParameter "
									+ varName
									+ " = new ExternalProcedureActionParameter (\""
									+ JsonToDrlUtils.escapeJSON(name) + "\", " + value + ");"
									+ "\n");
					varList.append(varName + ", ");
				}

				String fullPathToObjDefName = procedure.get("object")
						.toString();
				String method = procedure.get("method").toString();

				String varListString = varList.toString();

				String dataType = argList.get(0).get("dataType").toString();
				String outputDataTypeFromProcedureCall = dataType;
				if (dataType.equalsIgnoreCase("Date")) {
					// A Date target asks the procedure for a Long, which the modify branch below
					// turns back with getCalendarValue.
					outputDataTypeFromProcedureCall = "Long";
				}

				// With two inputs the trailing ", " is cut so the call ends with param0, param1);
				// with no inputs the three-argument getValue form is used.
				if (varListString.length() != 0) {
					drlStrBuf
							.append("            "
									+ "Object value = internalAssignmentCallingExternalProcedureAction.getValue(\""
									+ fullPathToObjDefName
									+ "\", \""
									+ method
									+ "\", \""
									+ outputDataTypeFromProcedureCall
									+ "\", "
									+ varListString.substring(0,
											varListString.length() - 2) + ");"
									+ "\n");
				} else {
					drlStrBuf.append("            "
							+ "Object value = internalAssignmentCallingExternalProcedureAction.getValue(\""
							+ fullPathToObjDefName
							+ "\", \""
							+ method
							+ "\", \""
							+ outputDataTypeFromProcedureCall + "\");"
							+ "\n");
				}
				drlStrBuf
						.append("            "
								+ "Object newValue = $"
								+ lhsFact
								+ ".recalculateValue(\""
								+ lhsValue
								+ "\", "
								+ "value"
								+ ", RuleFactToFactTypeHelper.getMapFromJson("
								+ jsonString + "));" + "\n");

				drlStrBuf
						.append("            "
								+ "internalAssignmentCallingExternalProcedureAction.setValue(\""
								+ runtimePath + "\", value);"
								+ "\n");
				if (!dataType.equalsIgnoreCase("Date")) {

					// Non-Date targets cast newValue to the declared data type, for example
					// (Integer)newValue, inside the setter built from lhsValue.
					drlStrBuf
							.append("            "
									+ "modify($"
									+ lhsFact
									+ ") {"
									+ "set"
									+ xslateAttributeForSetGet(lhsValue)
									+ "((" + dataType + ")newValue)};"
									+ "\n");
				} else {

					drlStrBuf
							.append("            "
									+ "modify($"
									+ lhsFact
									+ ") {"
									+ "set"
									+ xslateAttributeForSetGet(lhsValue)
									+ "(RuleFactToFactTypeHelper.getCalendarValue((Long)newValue))};"
									+ "\n");

				}
				// The action is added to actionList only when getRuleEngineOnlyFlag returns false
				// for the first arg's ruleEngineOnly value.
				if (!getRuleEngineOnlyFlag((Boolean) argList.get(0).get(
						"ruleEngineOnly"))) {

					drlStrBuf
							.append("            "
									+ "actionList.addLaunchProcessAction(internalAssignmentCallingExternalProcedureAction);"
									+ "\n");
				}
				drlStrBuf.append("            " + "}" + "\n"
						+ "\n");

				// Return Result
				return drlStrBuf.toString();
			}

			else if (nextInChain == null) {
				return "";
			} else {
				return nextInChain.process(request);
			}
		} catch (Exception e) {
			// Any failure, including one from a later link reached through nextInChain, is
			// rethrown as the exception built by xlsateException with this message.
			throw JsonToDrlUtils.xlsateException(
					request,
					e,
					"fail to generate action for internal assignment for procedure for request");
		}
	}
}

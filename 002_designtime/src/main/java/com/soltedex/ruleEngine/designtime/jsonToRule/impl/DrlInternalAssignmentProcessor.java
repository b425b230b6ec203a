/*
 * Generates a braced DRL consequence block for an INTERNAL_ASSIGNMENT action that has no
 * procedure, reading only the first entry of args. Every other request goes to the next chain
 * link, and an empty string rather than null is returned when none exists. The generated block
 * creates an InternalAssignmentAction and takes setValue from a literal or from another fact's
 * getter. It passes setValue through the target fact's recalculateValue, records it on the action,
 * and writes newValue into the target fact with modify. Unless the arg is marked rule-engine-only,
 * the block also queues the action on actionList.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;

import java.util.List;
import java.util.Map;

public class DrlInternalAssignmentProcessor extends AbstractActionProcessor  implements Chain {
    public static final String INTERNAL_ASSIGNMENT = "INTERNAL_ASSIGNMENT";
    private Chain nextInChain;

    public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }
    
    @SuppressWarnings("squid:S1192")
    public String process(Map<String, Object> request) throws DesignTimeException {
        try {
            String actionType = request.get("actionType").toString();
            // getProcedure is inherited and runs before the type check. A request that yields a
            // procedure is passed down the chain even when its action type is INTERNAL_ASSIGNMENT.
            Map<String, Object> procedure = getProcedure(request);

            if (actionType.equals(INTERNAL_ASSIGNMENT) && procedure == null) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> argList = (List<Map<String, Object>>) request.get("args");

                //## Value taken from a composite, if any; overrides the plain value below
                String valueFromComposite = getValueFromComposite(argList.get(0));

                // The action JSON is wrapped in quotes so it appears as a string literal. The same
                // quoted text is passed both to the factory call and to getMapFromJson in the
                // recalculateValue line.
                String jsonString = getActionJson(request);
                jsonString = "\"" + jsonString + "\"";

                StringBuffer drlStrBuf = new StringBuffer();
                drlStrBuf.append("            // Internal Assignment Action;\n");
                drlStrBuf.append("            {\n");
                // The factory call names the action with the result of the inherited
                // getActionNameWithCounter applied to the request's name.
                drlStrBuf.append(
                    "            InternalAssignmentAction internalAssignmentAction = AbstractFactory.createInternalAssignmentAction(\""
                    + getActionNameWithCounter(request.get("name").toString())
                    + "\", dataStore, "
                    + jsonString
                    + ");"
                    + "\n");

                boolean rhsValueResolved = false;
                // The plain value is escaped for placement in generated source. A missing value
                // key throws even when a composite value would replace it.
                String rhsValue = argList.get(0).get("value").toString();
                rhsValue = JsonToDrlUtils.escapeJSON(rhsValue);
                if (valueFromComposite != null) {
                    rhsValue = valueFromComposite;
                }
                String dataType = argList.get(0).get("dataType").toString();

                // A Date value gets an L suffix so a literal number becomes a Java long; for
                // example 1500 becomes 1500L, which the later (Long)newValue cast relies on.
                if ( dataType.equalsIgnoreCase("Date") ) {
                    rhsValue = rhsValue + "L";
                }

                String runtimePath = argList.get(0).get("runtimePath").toString();
                // path[0] is the fact that the generated code refers to as $ plus its name, and
                // path[1] is the attribute passed to recalculateValue and used to build the
                // setter.
                String path[] = RuleFactToFactTypeHelper.splitFactsOnDot(runtimePath);
                String lhsFact = path[0];
                String lhsAttribute = path[1];

                //## Is the value to be set coming from another fact?
                if (rhsValue.startsWith("[[::-")) {
                    rhsValueResolved = true;
                }

                // A literal value is emitted directly as the Java expression that initialises
                // setValue.
                if ( !rhsValueResolved ) {
                    //## Put quotes around the string (except for output.get functions)
                    if ( dataType.equalsIgnoreCase("String") && !rhsValue.startsWith("output.get") ) {
                        // Example: a String value Gold becomes "Gold" in the generated code, while
                        // a value starting with output.get stays a call expression.
                        rhsValue = "\"" + rhsValue + "\"";
                    }
                    drlStrBuf.append(
                        "            Object setValue = " + rhsValue + ";\n");
                    // recalculateValue on the target fact receives the attribute name, setValue
                    // and the action JSON as a map. Its result, newValue, is what the modify
                    // statement writes, while setValue is what the action records.
                    drlStrBuf.append(
                        new StringBuilder()
                            .append("            Object newValue = $")
                            .append(lhsFact)
                            .append(".recalculateValue(\"")
                            .append(lhsAttribute)
                            .append("\", ")
                            .append("setValue")
                            .append(", RuleFactToFactTypeHelper.getMapFromJson(")
                            .append(jsonString)
                            .append("));\n")
                            .toString());
                } else {
                    // The source fact and attribute come from valueRuntimePath, not from the
                    // placeholder text in value. The key must be present whenever value starts
                    // with the placeholder prefix, or toString throws.
                    String valueRuntimePath = argList.get(0).get("valueRuntimePath").toString();
                    path = RuleFactToFactTypeHelper.splitFactsOnDot(valueRuntimePath);
                    String rhsFact = path[0];
                    String rhsAttribute = path[1];

                    //## Generate code to get the value
                    drlStrBuf.append(
                        "            Object setValue = $"
                        + rhsFact
                        + ".get"
                        + xslateAttributeForSetGet(rhsAttribute)
                        + "();\n");


                    // This is the same recalculateValue call as in the literal branch, so both
                    // branches define setValue and newValue for the statements that follow.
                    drlStrBuf.append(
                        new StringBuilder()
                            .append("            Object newValue = $")
                            .append(lhsFact)
                            .append(".recalculateValue(\"")
                            .append(lhsAttribute)
                            .append("\", ")
                            .append("setValue")
                            .append(", RuleFactToFactTypeHelper.getMapFromJson(")
                            .append(jsonString)
                            .append("));\n")
                            .toString());
                }

                //## Set the value on the internal assignment action
                drlStrBuf.append(
                    new StringBuilder()
                        .append("            internalAssignmentAction.setValue(\"")
                        .append(runtimePath)
                        .append("\", ")
                        .append("setValue")
                        .append(");\n")
                        .toString());

                // The modify statement takes one of three forms. Non-Date types cast newValue to
                // dataType, so dataType must be a Java type name such as Integer. A literal Date
                // converts the long back with getCalendarValue, and a Date read from another fact
                // is cast straight to Calendar.
                if ( !dataType.equalsIgnoreCase("Date")) {
                    //## Build an assignment code
                    drlStrBuf.append(
                        new StringBuilder()
                            .append("            modify($")
                            .append(lhsFact)
                            .append(") {")
                            .append("set")
                            .append(xslateAttributeForSetGet(lhsAttribute))
                            .append("((")
                            .append(dataType)
                            .append(")newValue)};\n")
                            .toString());

                } else if ( !rhsValueResolved )  {
                    //## Build an assignment code for date using a helper
                    drlStrBuf.append(
                        new StringBuilder()
                            .append("            modify($")
                            .append(lhsFact)
                            .append(") {")
                            .append("set")
                            .append(xslateAttributeForSetGet(lhsAttribute))
                            .append("(RuleFactToFactTypeHelper.getCalendarValue((Long)newValue))};\n")
                            .toString());
                } else {
                    //## Build an assignment code for date with cast for right hand side value
                    drlStrBuf.append(
                        new StringBuilder()
                            .append("            modify($")
                            .append(lhsFact)
                            .append(") {")
                            .append("set")
                            .append(xslateAttributeForSetGet(lhsAttribute))
                            .append("((Calendar)newValue)};\n")
                            .toString());
                }

                // The raw ruleEngineOnly entry is cast to Boolean, so a non-Boolean value throws
                // and is converted by the catch; the action is queued only when
                // getRuleEngineOnlyFlag returns false.
                if(!getRuleEngineOnlyFlag((Boolean)argList.get(0).get("ruleEngineOnly"))){
                	drlStrBuf.append("            actionList.addLaunchProcessAction(internalAssignmentAction);\n");
                }

                // This closes the brace block opened at the start. It keeps
                // internalAssignmentAction, setValue and newValue local, so several assignment
                // blocks can sit in one consequence without clashing.
                drlStrBuf.append("            }\n\n");

                return drlStrBuf.toString();
            }
            // When the chain ends here, this processor returns an empty string, where the
            // condition processors return null.
            return (nextInChain == null) ? "" : nextInChain.process(request);
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e, "fail to generate action for internal assignment for request");
        }
    }
}

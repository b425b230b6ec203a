/*
 * Writes DRL consequence statements for an EXTERNAL_ASSIGNMENT action and passes any other action
 * type to the next chain link, returning null if there is none. Each entry in the request's args
 * list becomes one factory invoke call under the same escaped action name. The call's arguments
 * are the constant text of every entry in that arg's values list, each turned by
 * extractExternalActionParam into a quoted Java string expression.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;

import java.util.List;
import java.util.Map;

public class DrlExternalAssignmentProcessor implements Chain {
    static final String TAB = "    ";
    static final String EXTERNAL_ASSIGNMENT = "EXTERNAL_ASSIGNMENT";

    private Chain nextInChain;

    public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }

    @SuppressWarnings("squid:S1192")
    public String process(Map<String, Object> request) throws DesignTimeException {
        try {
            // The action type is compared case-sensitively here, unlike the condition processors;
            // a missing actionType key throws and is converted by the catch.
            String actionType = request.get("actionType").toString();

            if (actionType.equals(EXTERNAL_ASSIGNMENT)) {
                StringBuffer drlStrBuf = new StringBuffer();
                drlStrBuf.append(TAB + "// External Assignment Action;\n");

                @SuppressWarnings("unchecked")
                List<Map<String, Object>> argList = (List<Map<String, Object>>) request.get("args");

                for (int i = 0; i < argList.size(); i++) {
                    // The name comes from the request, not from the arg, so two args produce two
                    // invoke calls for the same action.
                    drlStrBuf.append(TAB + "AbstractFactory.createIExternalAssignmentAction(\"" + JsonToDrlUtils.escapeJSON(String.valueOf(request.get("name"))) + "\", dataStore).invoke(\n");

                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> valueList = (List<Map<String, Object>>) argList.get(i).get("values");

                    // Arguments are separated by a comma and newline, and only the last one is
                    // followed by the closing parenthesis at tab indent.
                    for (int j = 0; j < valueList.size(); j++) {
                        //## Process 'constant' tag
                        drlStrBuf.append("        " + extractExternalActionParam(valueList.get(j).get("constant").toString()));
                        if (j != valueList.size()-1) {
                            drlStrBuf.append(", \n");
                        } else {
                            drlStrBuf.append("\n");
                            drlStrBuf.append(TAB + ")");
                        }
                    }
                    drlStrBuf.append(";\n\n");
                }
                return drlStrBuf.toString();
            }
            return (nextInChain == null) ? null : nextInChain.process(request);
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e, "fail to generate action for external assignment for request");
        }
    }

    /**
     * Recursive: it splits at the first [[: marker, escapes the text before it, wraps the key up
     * to the next :]] as [[::-key-::]], and recurses on the rest, joining the pieces with +.
     * Example: a/[[:id:]]/b gives "a/[[::-id-::]]" + "/b".
     */
    private String extractExternalActionParam(String url) {
        //## Keep the text around "[[:key:]]" and turn the key into a [[::-key-::]] placeholder that the data store resolves
        String keep[] = url.split("\\[\\[:", 2);
        String prefix = keep[0];
        // With no marker, the whole text comes back as one quoted, escaped literal.
        if (keep.length < 2) {
            return "\"" + JsonToDrlUtils.escapeJSON(prefix) + "\"";
        }
        String toReplace = keep[1];
        // The limit of 2 leaves any later markers in replacement[1] for the recursive call. With
        // no closing :]], the rest of the text becomes the key and nothing is appended after it.
        String replacement[] = toReplace.split(":\\]\\]", 2);

        return new StringBuilder()
                .append("\"")
                .append(JsonToDrlUtils.escapeJSON(prefix))
                .append("[[::-")
                .append(JsonToDrlUtils.escapeJSON(replacement[0]))
                .append("-::]]\"")
                .append(replacement.length > 1 ? " + " + extractExternalActionParam(replacement[1]) : "")
                .toString();
    }
}

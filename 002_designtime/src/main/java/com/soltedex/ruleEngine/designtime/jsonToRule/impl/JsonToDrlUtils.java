package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.RuleSet;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class JsonToDrlUtils {

    /**
     * Compiles JSON to .DRL.
     * 
     * @param jsonStr
     *            A non-empty, non-null string of a rule set in JSON format.
     * 
     * @throws If
     *             a JsonParseException occurs while processing/parsing the JSON
     *             request
     * 
     * @throws If
     *             a JsonMappingException occurs while processing the JSON
     *             request
     * 
     * @throws If
     *             the rule set could not be compiled
     */
    public static String jsonToDrl(String jsonStr, List<IRuleFact> factList) throws JsonParseException,
            JsonMappingException, IOException, DesignTimeException {

        ObjectMapper mapper = new ObjectMapper();
        RuleSet ruleSet = mapper.readValue(jsonStr, RuleSet.class);
        DroolsRuleGenVisitor droolsRuleGenVisitor = new DroolsRuleGenVisitor(factList);
        ruleSet.accept(droolsRuleGenVisitor);
        return droolsRuleGenVisitor.getGeneratedDrl();
    }

    /**
     * Finds the fact type of the rule fact with the given entity type and
     * runtime path.
     * 
     * @return String fact type, or null if no rule fact matches
     */

    public static String xslatePojoName(String fact, String runTimePath,
            List<IRuleFact> factList) {

        for (Iterator<IRuleFact> iter = factList.iterator(); iter.hasNext();) {
            IRuleFact ruleFact = iter.next();
         if (fact.equalsIgnoreCase(ruleFact.getEntityType()) && 
               runTimePath.equalsIgnoreCase(ruleFact.getRuntimePath()))
               return ruleFact.getFactType();
        }

        return null;
    }

    /**
     * Escapes a string so it can be placed inside a JSON string literal.
     * 
     * @return the escaped string
     */
    public static String escapeJSON(String str) {
        // escapeJavaScript escapes a forward slashes "/" with a "\/" which is
        // valid in JavaScript, but not valid in JSON, so replace the escape
        // sequence "\/" by "/":
        String value = StringEscapeUtils.escapeJavaScript(str);
        return value.replace("\\/", "/");
    }

    public static DesignTimeException xlsateException(Map<String, Object> request,
            Exception exception, String cause) {
        String message = cause + ": " + request.toString() + ".  " + "Exception thrown: "
                + exception.toString();

        return new DesignTimeException(message);

    }

}

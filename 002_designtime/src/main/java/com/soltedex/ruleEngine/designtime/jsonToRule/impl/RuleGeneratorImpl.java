/*
 * Compiles a JSON rule set into DRL text for the given rule facts by delegating to JsonToDrlUtils,
 * then maps Jackson's parse and mapping failures to parser-specific design-time exceptions.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeJsonParserException;
import com.soltedex.ruleEngine.designtime.jsonToRule.IRuleGenerator;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of Rule Generator Interface
 * 
 * @see IRuleGenerator
 * 
 * 
 * 
 */

public class RuleGeneratorImpl implements IRuleGenerator {
    /**
     * Generates drl from json document
     * 
     * @param jsonRuleSet
     *            json markup
     * @return drl string
     */
    @Override
    public String generateRules(String jsonRuleSet, List<IRuleFact> ruleFacts)
            throws DesignTimeException {
        String drl = "";
        try {
            // A DesignTimeException thrown while the visitor builds the rules is not caught here
            // and reaches the caller unchanged.
            drl = JsonToDrlUtils.jsonToDrl(jsonRuleSet, ruleFacts);
        } catch (JsonParseException e) {
            // Both Jackson exceptions subclass IOException, so these catches must stay before the
            // IOException catch.
            throw new DesignTimeJsonParserException(e.toString());
        } catch (JsonMappingException e) {
            throw new DesignTimeJsonParserException(e.toString());
        } catch (IOException e) {
            // Other I/O failures become a plain DesignTimeException rather than the parser
            // subtype.
            throw new DesignTimeException(e.toString());
        }
        return drl;
    }
}

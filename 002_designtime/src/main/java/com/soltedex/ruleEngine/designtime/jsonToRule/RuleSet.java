package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a rule set JSON: its name and its top-level rules.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RuleSet implements Visitable {
    String name;

    /**
     * Mutable, since the generator inserts its counter and publish rules.
     */
    List<Rule> rules = new ArrayList<Rule>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    @Override
    public void accept(Visitor visitor) throws DesignTimeException {
        visitor.visit(this);
    }
}

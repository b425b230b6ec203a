/*
 * Jackson binds one rule of the rule set JSON into this bean and skips unknown properties. Its
 * When and Then parts hold the conditions and actions, and children holds nested rules of the same
 * type, so rules form a tree. accept only hands the rule to the visitor's Rule overload, which
 * leaves any descent to the visitor.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;

import java.util.List;

/**
 * One rule of a rule set; its children extend it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Rule implements Visitable {
    String id;

    String name;

    /**
     * Because this is a primitive, a rule whose JSON omits active binds as inactive.
     */
    boolean active;

    When when;

    Then then;

    /**
     * Null, not empty, when the JSON has no children.
     */
    List<Rule> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public When getWhen() {
        return when;
    }

    public void setWhen(When when) {
        this.when = when;
    }

    public Then getThen() {
        return then;
    }

    public void setThen(Then then) {
        this.then = then;
    }

    public List<Rule> getChildren() {
        return children;
    }

    public void setChildren(List<Rule> children) {
        this.children = children;
    }

    @Override
    public void accept(Visitor visitor) throws DesignTimeException {
        visitor.visit(this);
    }
}

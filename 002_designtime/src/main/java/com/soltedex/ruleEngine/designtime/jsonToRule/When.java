/*
 * Jackson binds the condition part of a rule here and ignores unknown properties. Each condition
 * stays an untyped map, so all of its keys reach the visitor unchanged, and accept hands the
 * object to the visitor's When overload.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;

import java.util.List;
import java.util.Map;

/**
 * The condition part of a rule: raw condition maps joined by the operation ("and" or "or").
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class When implements Visitable {
    String operation;

    /**
     * Null when the JSON omits conditions.
     */
    List<Map<String, Object>> conditions;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<Map<String, Object>> getConditions() {
        return conditions;
    }

    public void setConditions(List<Map<String, Object>> conditions) {
        this.conditions = conditions;
    }

    @Override
    public void accept(Visitor visitor) throws DesignTimeException {
        visitor.visit(this);
    }
}

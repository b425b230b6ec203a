/*
 * Jackson-bound "then" part of a rule, which ignores unknown JSON properties. It holds a stop flag
 * and a list of actions, each kept as an untyped map. The string constants are the keys and fixed
 * values used to read those maps; AbstractActionProcessor.getProcedure, for example, reads
 * ARGUMENTS and then PROCEDURE. accept sends the visitor to its Then overload.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Then implements Visitable {
    /**
     * Stays false when the JSON leaves it out.
     */
    boolean stop = false;
    /**
     * Key of the action type entry in each action map.
     */
    public final static String ACTIONTYPE = "actionType";

    /**
     * Key of the argument list; getProcedure reads only its first element.
     */
    public final static String ARGUMENTS = "args";

    public final static String ARGUMENTS_VALUE = "value";

    public final static String FIELD_NAME = "fieldName";

    public final static String DATATYPE = "dataType";

    public final static String RUNTIMEPATH = "runtimePath";

    public final static String VALUE_RUNTIMEPATH = "valueRuntimePath";

    public final static String PROCEDURE = "procedure";

    public final static String INPUT = "input";

    public final static String HAS_COMPLEX_RUN_TIME_FIELD = "hasComplexRunTimeField";

    /**
     * Keys RUNTIMEFIELD and RUNTIMEFIELD_VALUE have the same spelling as the ones that
     * generateConditionForQueueName reads.
     */
    public final static String RUNTIMEFIELD = "runTimeField";

    public final static String RUNTIMEFIELD_VALUE = "runTimeFieldValue";

    public final static String RUNTIMEFIELD_TYPE = "runTimeFieldType";

    public final static String HAS_COMPLEX_KEY = "hasComplexKey";

    public final static String COMPLEX_KEY = "complexKey";

    public final static String COMPLEX_VALUE = "complexValue";

    public final static String COMPLEX_FIELD_TYPE = "complexFieldType";

    public final static String COMPLEX_ENTITY_TYPE = "complexEntityType";

    /**
     * Fixed action type values, as opposed to the map keys above.
     */
    public final static String ACTIONTYPE_LAUNCH_PROCESS = "LAUNCH_PROCESS";

    public final static String ACTIONTYPE_COMPOSITE = "COMPOSITE";

    /**
     * Null when the JSON has no actions; each map is read through the key constants above.
     */
    List<Map<String, Object>> actions;

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    public void setActions(List<Map<String, Object>> actions) {
        this.actions = actions;
    }

    /**
     * Double dispatch, so the visitor's visit(Then) overload runs.
     */
    @Override
    public void accept(Visitor visitor) throws DesignTimeException {
        visitor.visit(this);
    }
}

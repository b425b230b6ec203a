/*
 * Lists the kinds of rule action. Each kind has a string value equal to its constant name and two
 * flags, immediate and internal, which the getters expose.
 */
package com.soltedex.ruleEngine.runtime.actions;

public enum ActionType
{

    /**
     * Only PUBLISH_EVENT, EXTERNAL_PROCEDURE and LOG are both immediate and internal.
     * LAUNCH_PROCESS and OTHER_EXTERNAL are neither.
     */
    LAUNCH_PROCESS("LAUNCH_PROCESS", false, false),
    INTERNAL_ASSIGNMENT("INTERNAL_ASSIGNMENT", true, false),
    EXTERNAL_ASSIGNMENT("EXTERNAL_ASSIGNMENT", true, false),
    REFERRED_ASSIGNMENT("REFERRED_ASSIGNMENT", true, false),
    PUBLISH_EVENT("PUBLISH_EVENT", true, true),
    EXTERNAL_PROCEDURE("EXTERNAL_PROCEDURE", true, true),
    LOG("LOG", true, true),
    OTHER_INTERNAL("OTHER_INTERNAL", true, false),
    OTHER_EXTERNAL("OTHER_EXTERNAL", false, false);

    private String value;
    private boolean immediate;
    private boolean internal;
    
    public boolean isInternal()
    {
        return internal;
    }
    
    /**
     * The argument order is value, then immediate, then internal; swapping the two boolean flags
     * would still compile.
     */
    ActionType(String value, boolean immediate, boolean internal)
    {
        this.value = value;
        this.immediate = immediate;
        this.internal = internal;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isImmediate()
    {
        return immediate;
    }
}

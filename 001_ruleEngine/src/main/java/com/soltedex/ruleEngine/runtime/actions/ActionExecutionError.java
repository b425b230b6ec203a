/*
 * Checked throwable that extends Throwable directly, so catch blocks for Exception will not catch
 * it.
 */
package com.soltedex.ruleEngine.runtime.actions;

public class ActionExecutionError extends Throwable
{
    private static final long serialVersionUID = 1L;
    public ActionExecutionError()
    {
        super();
    }

    public ActionExecutionError(String message)
    {
        super(message);
    }

}

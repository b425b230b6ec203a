/*
 * Action-processor action with a path-based get and set, the same as internal assignment.
 */
package com.soltedex.ruleEngine.runtime.actions;

public interface ILaunchProcessAction extends IActionProcessorAction
{
    public abstract void setValue(String path, Object value);
    public abstract Object getValue(String path);
}

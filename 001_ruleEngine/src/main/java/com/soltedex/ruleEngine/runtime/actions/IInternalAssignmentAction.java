/*
 * Action-processor action that reads and writes values addressed by a string path.
 */
package com.soltedex.ruleEngine.runtime.actions;

public interface IInternalAssignmentAction extends IActionProcessorAction
{
    public abstract void setValue(String path, Object value);
    public abstract Object getValue(String path);
}

/*
 * Logging contract with one method per level, where error and fatal also accept a Throwable.
 * RuleEngineLogger forwards to it once markAsReady has set it.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

public interface ILogAction extends IAction<IImmediateActionParameters>
{
    public void asDebug(String msg);
    public void asTrace(String msg);
    public void asInfo(String msg);
    public void asWarning(String msg);
    public void asError(String msg);
    public void asError(Throwable msg);
    public void asFatal(String msg);
    public void asFatal(Throwable msg);
}

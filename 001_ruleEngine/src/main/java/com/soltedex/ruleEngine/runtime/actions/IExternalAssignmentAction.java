/*
 * Immediate action with external-assignment parameters, invoked with any number of context
 * strings, including none.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IExternalAssignmentActionParameters;

public interface IExternalAssignmentAction extends IImmediateAction<IExternalAssignmentActionParameters>
{

    public void invoke(String... contextInfoStr);
    
}

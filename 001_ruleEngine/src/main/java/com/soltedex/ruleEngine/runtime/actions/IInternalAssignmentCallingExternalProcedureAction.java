/*
 * Internal assignment action that can also get a value by calling an external procedure, named
 * with or without a cluster, and passing varargs parameters.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;

public interface IInternalAssignmentCallingExternalProcedureAction extends IInternalAssignmentAction
{
    public Object getValue(String procluster, String procpackage, String procname, IExternalProcedureActionParameter ... args);
    public Object getValue(String procpackage, String procname, IExternalProcedureActionParameter ... args);
    
}

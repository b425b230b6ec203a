/*
 * Immediate action that calls an external procedure either by data store id and procedure name, or
 * by cluster, package and procedure name. Both forms take varargs parameters and return a single
 * parameter object.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

public interface IExternalProcedureAction extends IImmediateAction<IImmediateActionParameters>
{
    public IExternalProcedureActionParameter invokeProcess(String dataStoreId, String procedureName, IExternalProcedureActionParameter... params);
    public IExternalProcedureActionParameter invokeProcedure(String procluster, String procpackage, String procname, IExternalProcedureActionParameter... params);

}

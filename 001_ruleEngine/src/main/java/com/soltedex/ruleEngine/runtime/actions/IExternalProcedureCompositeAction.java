/*
 * External procedure action that also resolves bindings for a list of named output parameters.
 */
package com.soltedex.ruleEngine.runtime.actions;

import java.util.List;

public interface IExternalProcedureCompositeAction extends IExternalProcedureAction
{

    public void resolveBindings(List<String> outParamNames);
 
}

/*
 * A named value for an external procedure, returned as the type the caller asks for.
 */
package com.soltedex.ruleEngine.runtime.actions.params;

public interface IExternalProcedureActionParameter {
	<T> T getValue();
	String getName();

}

/*
 * Parameters of an action that also carry a replaceable JSON string.
 */
package com.soltedex.ruleEngine.runtime.actions.params;

public interface IActionProcessorActionParameters extends IImmediateActionParameters {
	
	String getJSON();
	void setJSON(String json);

}

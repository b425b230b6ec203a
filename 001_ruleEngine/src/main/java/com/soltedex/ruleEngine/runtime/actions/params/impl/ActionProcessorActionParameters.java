/*
 * Pairs an action name with an optional JSON string that setJSON can later replace.
 */
package com.soltedex.ruleEngine.runtime.actions.params.impl;

import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;

public class ActionProcessorActionParameters extends ActionParameters implements IActionProcessorActionParameters {
	private String jSON;

	public ActionProcessorActionParameters(String actionName, String... parameters) {
		super(actionName);

		// Only the first vararg is kept; with none, the JSON stays null.
		if (parameters != null && parameters.length > 0) {
			this.jSON = parameters[0];
		}

	}

	public String getJSON() {
		return jSON;
	}

	public void setJSON(String json) {
		this.jSON = json;
	}

}

/*
 * Holds only an action name, fixed at construction and returned as given, null included; the base
 * of the other parameter classes.
 */
package com.soltedex.ruleEngine.runtime.actions.params.impl;

import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

public class ActionParameters implements IActionParameters {
	private String actionName;

	public ActionParameters(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}

}

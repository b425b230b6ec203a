/*
 * Immediate-action parameters that carry only the action name, adding no state to
 * ActionParameters.
 */
package com.soltedex.ruleEngine.runtime.actions.params.impl;

import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

public class ImmediateActionParameters extends ActionParameters implements IImmediateActionParameters {
	public ImmediateActionParameters(String actionName) {
		super(actionName);
	}

}

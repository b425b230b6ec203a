/*
 * Gives each action parameter set the name of its action.
 */
package com.soltedex.ruleEngine.runtime.actions.params;

public interface IActionParameters {
	String getActionName();

}

/*
 * Marker interface: adds nothing to IActionParameters and only tags immediate-action parameters.
 */
package com.soltedex.ruleEngine.runtime.actions.params;

public interface IImmediateActionParameters extends IActionParameters {

}

/*
 * Immediate action typed to IActionProcessorActionParameters; the assignment and launch-process
 * actions extend it.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;

public interface IActionProcessorAction extends IImmediateAction<IActionProcessorActionParameters>
{

}

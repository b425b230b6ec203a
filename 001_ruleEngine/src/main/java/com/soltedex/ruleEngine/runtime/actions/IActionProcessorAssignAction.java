/*
 * Marker subtype of IActionProcessorAction that adds no methods.
 */
package com.soltedex.ruleEngine.runtime.actions;

public interface IActionProcessorAssignAction extends IActionProcessorAction
{

}

/*
 * Marker subtype of IAction, extended by the event, external and action-processor interfaces.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

public interface IImmediateAction<P extends IActionParameters> extends IAction<P>
{
}

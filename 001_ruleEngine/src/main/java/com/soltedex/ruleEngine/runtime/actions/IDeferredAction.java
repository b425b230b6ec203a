/*
 * Marker subtype of IAction, used for the deferred list in IActionList.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

public interface IDeferredAction<P extends IActionParameters> extends IAction<P>
{

}

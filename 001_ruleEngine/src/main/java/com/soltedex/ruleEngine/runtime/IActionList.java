/*
 * Holds the result of rule execution in two separate collections: action-processor actions, which
 * are immediate actions, and deferred actions with any parameter type. The list extends
 * Serializable.
 */
package com.soltedex.ruleEngine.runtime;

import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.IDeferredAction;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

import java.io.Serializable;
import java.util.Collection;

// Result Set for both Rule Engine and Rule Session 
public interface IActionList extends Serializable
{

    Collection<IActionProcessorAction> getActionProcessorActionList();
    Collection<IDeferredAction<? extends IActionParameters>> getDeferredActionList();
    
}

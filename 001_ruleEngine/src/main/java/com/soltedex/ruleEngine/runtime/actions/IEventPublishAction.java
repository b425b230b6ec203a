/*
 * Immediate action that publishes a named event and returns a boolean from publishEvent.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

public interface IEventPublishAction extends IImmediateAction<IImmediateActionParameters>
{
    public boolean publishEvent(String eventName);
}

/*
 * Declares an event payload class that has no fields or methods.
 */
package com.soltedex.ruleEngine.actions.eventPublisher;

public class RuleFiredEventPayload {
}

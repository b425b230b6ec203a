/*
 * Chain link for when conditions: process also gets the current condition text, and it declares no
 * checked exception.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import java.util.Map;

public interface WhenChain {
    public void setNext(WhenChain nextInChain);
    public String process(String whenCondition, Map<String, Object>request);
}

/*
 * Builds a new RuleEngineLogger tagged with the given class on every call.
 */
package com.soltedex.ruleEngine.log;

public class RuleEngineLoggerFactory {
    
    public static <T> RuleEngineLogger getRuleEngineLogger(Class<T> module) {
        return new RuleEngineLogger(module);
    }
}

/*
 * Counts iterations and reports when the count passes a fixed limit. Callers call increment on
 * each pass and then check isOver. The ruleset overload also logs an error and, when a
 * SessionHelper was given, adds the same message to the session's errors.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;

public class InfiniteLoopCounter
{
    
    public int count = 0;
    private int maxCount;
    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(InfiniteLoopCounter.class); 
    private SessionHelper helper;
    
    public InfiniteLoopCounter(int maxCount, SessionHelper helper)
    {
        this.maxCount = maxCount;
        this.helper = helper;
    }
    
    public InfiniteLoopCounter(int maxCount)
    {
        this(maxCount, null);
    }
    
    public void increment()
    {
        count++;
    }
    
    public boolean isOver()
    {
        // The test is strictly greater than. With maxCount 3, counts 0 to 3 are not over; the
        // fourth increment, which makes the count 4, is.
        return (count > maxCount);
    }
    
    public boolean isOver(String ruleset)
    {
        boolean isOver =  isOver();
        if (isOver) {
            String err = "Infinte loop detected. RuleSet '" + ruleset + "' aborted after " + String.valueOf(maxCount) + " iterations";
            ruleEngineLogger.asError(err);
            if (helper != null) {
                helper.logError(err);
            }
        }
        return isOver;
    }
    
    public int getCount()
    {
        return this.count;
    }
}

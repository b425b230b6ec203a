/*
 * Wraps an IRuleSession to look up facts, record errors and build a per-thread handle. Exceptions
 * and errors are added to the session's error list, and exceptions are also logged at debug level.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.brms.IRuleSession;

public class SessionHelper
{
    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(SessionHelper.class);
    private final IRuleSession session;
    
    public SessionHelper(IRuleSession session)
    {
        this.session = session;
    }
    
    public  Object lookupPojo(String factType)
    {
        return session.getFact(factType);
    }
    
    public  Object lookupPojo(String runtitmePath, String fieldName)
    {
        return session.getFact(runtitmePath, fieldName);
    }
    
    public  void handleException(String ruleName, Exception e)
    {
        String message = e.getMessage();
        // An exception built without a message returns null here, so toString supplies at least
        // the class name.
        if (message == null) {
            message = e.toString();
        }
        String exceptionMessage = "unexpected exception evaluating rule " + ruleName + ": " + message;
        ruleEngineLogger.asDebug(exceptionMessage);
        session.getErrors().add(exceptionMessage);
    }

    public  void logError(String error)
    {
        session.getErrors().add(error);
    }
    
  public String getSessionHandle()
  {
      // Joins the thread name and the session text, so the same session gets a different handle on
      // each thread.
      return Thread.currentThread().getName() + "_" + session.toString();
  }

}

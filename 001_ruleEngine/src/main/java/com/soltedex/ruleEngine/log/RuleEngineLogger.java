/*
 * Sends log messages either to a shared log action or to SLF4J. Until markAsReady runs, the static
 * logAction is null and every method falls back to an SLF4J logger for this class, not for the
 * module class. After that call, every instance forwards to the action built by AbstractFactory.
 * Only forwarded string messages get the thread and module prefix.
 */
package com.soltedex.ruleEngine.log;

import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.ILogAction;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleEngineLogger
{
    /**
     * Static, so one markAsReady call switches every existing and future logger.
     */
    private static ILogAction logAction;
    private static final Logger logger = LoggerFactory.getLogger(RuleEngineLogger.class);
    private String module = "";

    public <T> RuleEngineLogger(Class<T> module)
    {
        // For com.x.Foo this gives " [com.x.Foo] ", with spaces so it sits between the thread text
        // and the message.
        this.module = " [" + module.getName() + "] ";
    }

    public static void markAsReady()
    {
        // Each call builds a new LOG action and replaces the shared one.
        logAction = AbstractFactory.createILogAction(ActionType.LOG.name(), "Log Action");
    }    
    
    public void asDebug(String msg)
    {
        if(logAction != null)
        {
            logAction.asDebug(Thread.currentThread() + module + msg);
        }
        else
        {
            logger.debug(msg);
        }
    }
    
    public void asInfo(String msg)
    {
        if(logAction != null)
        {
            logAction.asInfo(Thread.currentThread() + module + msg);
        }
        else
        {
            logger.info(msg);
        }
    }
    
    public void asTrace(String msg)
    {
        if(logAction != null)
        {
            logAction.asTrace(Thread.currentThread() + module + msg);
        }
        else
        {
            logger.trace(msg);
        }
    }
    
    public void asWarning(String msg)
    {
        if(logAction != null)
        {
            logAction.asWarning(Thread.currentThread() + module + msg);
        }
        else
        {
            logger.warn(msg);
        }
    }
    
    public void asError(String msg)
    {
        if(logAction != null)
        {
            logAction.asError(Thread.currentThread() + module + msg);
        }
        else
        {
            logger.error(msg);
        }
    }
    
    public void asFatal(String msg)
    {
        if(logAction != null)
        {
            logAction.asFatal(Thread.currentThread() + module + msg);
        }
        else
        {
            // SLF4J has no fatal level, so fatal messages fall back to error.
            logger.error(msg);
        }
    }
    
    public void asError(Throwable t)
    {
        if(logAction != null)
        {
            // Throwables are forwarded without the thread and module prefix.
            logAction.asError(t);
        }
        else
        {
            logger.error("", t);
        }
    }
    
    public void asFatal(Throwable t)
    {
        if(logAction != null)
        {
            logAction.asFatal(t);
        }
        else
        {
            logger.error("", t);
        }
    }
}

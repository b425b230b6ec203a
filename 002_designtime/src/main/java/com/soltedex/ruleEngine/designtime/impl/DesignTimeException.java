/*
 * Checked exception for design-time failures. Building one with a message logs that message at
 * error level through one logger shared by the class; the no-argument constructor logs nothing.
 */
package com.soltedex.ruleEngine.designtime.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;

public class DesignTimeException extends Exception {

    private static final long serialVersionUID = 1L;
    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
            .getRuleEngineLogger(DesignTimeException.class);

    public DesignTimeException() {

    }

    public DesignTimeException(String msg) {
        super(msg);
        ruleEngineLogger.asError(msg);
    }

}

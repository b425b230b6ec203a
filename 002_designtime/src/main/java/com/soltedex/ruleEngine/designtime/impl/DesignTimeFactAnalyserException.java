/*
 * Checked exception that callers can catch apart from other DesignTimeException cases; its message
 * constructor inherits the parent's error logging.
 */
package com.soltedex.ruleEngine.designtime.impl;

public class DesignTimeFactAnalyserException extends DesignTimeException {

    private static final long serialVersionUID = -4288243504526530998L;

    public DesignTimeFactAnalyserException() {
        super();
    }

    public DesignTimeFactAnalyserException(String msg) {
        super(msg);
    }

}

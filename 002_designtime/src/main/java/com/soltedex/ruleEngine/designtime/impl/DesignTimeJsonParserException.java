/*
 * Checked exception that callers can catch apart from other DesignTimeException cases; building it
 * with a message logs that message through the parent.
 */
package com.soltedex.ruleEngine.designtime.impl;

public class DesignTimeJsonParserException extends DesignTimeException {

    private static final long serialVersionUID = -4288243504526530998L;

    public DesignTimeJsonParserException() {
        super();
    }

    public DesignTimeJsonParserException(String msg) {
        super(msg);
    }

}

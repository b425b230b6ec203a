/*
 * Checked throwable extending Throwable directly, declared by the IDataStore and IAtomicDataStore
 * accessors.
 */
package com.soltedex.ruleEngine.runtime.actions;

public class ActionDesingError extends Throwable
{
    private static final long serialVersionUID = 1L;
    public ActionDesingError()
    {
        super();
    }

    public ActionDesingError(String message)
    {
        super(message);
    }

}

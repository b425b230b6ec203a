/*
 * A node that hands itself to a Visitor; a DesignTimeException thrown by the visitor stops the
 * walk.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;

public interface Visitable {
    public void accept(Visitor visitor) throws DesignTimeException;
}

/*
 * One link in a chain of condition builders: process either returns text built from the request
 * map or passes the map on to the link set by setNext.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;

import java.util.Map;

public interface Chain {
    public void setNext(Chain nextInChain);
    public String process(Map<String, Object>request) throws DesignTimeException;
}

/*
 * Serializable holder of the list of facts passed to rule execution.
 */
package com.soltedex.ruleEngine.runtime;

import java.io.Serializable;
import java.util.List;

public interface IRuleFacts extends Serializable
{
    List<IRuleFact> getFactsList();
}

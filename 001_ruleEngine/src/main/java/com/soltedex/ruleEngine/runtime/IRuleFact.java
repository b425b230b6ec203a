/*
 * One rule fact, with fact and entity types, a runtime path, fields that can be added to, and
 * string metadata.
 */
package com.soltedex.ruleEngine.runtime;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IRuleFact extends Serializable
{

    String getFactType();

    String getEntityType();

    String getRuntimePath();
    
    void addField(IRuleFactField rff);

    List<IRuleFactField> getFields();

    Map<String, String> getMetadata();

}

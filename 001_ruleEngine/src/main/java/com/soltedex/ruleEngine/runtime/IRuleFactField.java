/*
 * One named, typed field of a fact, with a settable value, a key flag and string metadata.
 */
package com.soltedex.ruleEngine.runtime;

import java.io.Serializable;
import java.util.Map;

public interface IRuleFactField extends Serializable
{

    String getFieldName();

    Object getFieldValue();

    void setFieldValue(Object object);

    String getFieldType();

    boolean isKey();

    Map<String, String> getMetadata();
}

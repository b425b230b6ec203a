/*
 * A fact object whose fields are read and written by name.
 */
package com.soltedex.ruleEngine.runtime.brms;

public interface IPojo {

	void setValue(String key, Object value) throws Exception;

	Object getValue(String key) throws Exception;

	boolean isFieldDefined(String fieldName);

}

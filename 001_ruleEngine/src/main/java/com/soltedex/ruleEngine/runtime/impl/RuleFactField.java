/*
 * Holds one named, typed value of a fact, a flag marking it as a key, and a free-form string
 * metadata map; only the value can change after construction.
 */
package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.runtime.IRuleFactField;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of an IRuleFactField
 *
 */
public class RuleFactField implements IRuleFactField {
	
	private static final long serialVersionUID = -6230793645787520938L;
	
	private String fieldName;
	private Object fieldValue;
	private String fieldType;
	/**
	 * False unless set through the four-argument constructor.
	 */
	private boolean key;
	
	private Map<String,String> metadata = new HashMap<String, String>();

	/**
	 * General constructor
	 * 
	 * @param fieldName String
	 * @param fieldValue Object
	 * @param fieldType String
	 * @param key boolean
	 */
	public RuleFactField(String fieldName, Object fieldValue, String fieldType, boolean key) {
		super();
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.fieldType = fieldType;
		this.key = key;
	}
	
	public RuleFactField(String fieldName, Object fieldValue, String fieldType) {
		this(fieldName, fieldValue, fieldType, false);
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public Object getFieldValue() {
		return fieldValue;
	}

	@Override
	public String getFieldType() {
		return fieldType;
	}

	@Override
	public boolean isKey() {
		return key;
	}
	
	@Override
	public Map<String, String> getMetadata() {
		// Returns the live map, so callers add metadata directly to it.
		return metadata;
	}

	/**
	 * set field value
	 */
	@Override
	public void setFieldValue(Object fieldValue) {
		// Not checked against fieldType; any object, including null, is stored.
		this.fieldValue = fieldValue;
	}


}

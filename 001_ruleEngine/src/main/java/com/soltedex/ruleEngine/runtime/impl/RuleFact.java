/*
 * A plain holder for one fact: entity type, fact type, runtime path, an ordered list of fields and
 * a string metadata map. Fields enter only through addField or the copy constructor, and callers
 * read them through a read-only view.
 */
package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple implementation of an IRuleFact
 *
 */
public class RuleFact implements IRuleFact {
	
	private static final long serialVersionUID = -3365967916827021411L;
	
	private String entityType;
	private String factType;
	private String runtimePath;
	
	/**
	 * Kept in insertion order; getFields wraps it so outside code cannot add or remove entries,
	 * though each field object stays mutable.
	 */
	private List<IRuleFactField> fields = new ArrayList<IRuleFactField>();
	
	private Map<String,String> metadata = new HashMap<String, String>();
	
	/**
	 * General constructor
	 * Instantiates fact without fact field and metadata
	 * 
	 * @param entityType String
	 * @param factType String
	 * @param runtimePath String
	 */
	public RuleFact(String entityType, String factType, String runtimePath) {
		super();
		this.entityType = entityType;
		this.factType = factType;
		this.runtimePath = runtimePath;
	}
	
	public RuleFact(String entityType, String factType) {
		// Defaults the runtime path to an empty string instead of null.
		this(entityType, factType, "");
	}
	
	@Override
	public Map<String, String> getMetadata() {
		return metadata;
	}

	@Override
	public String getFactType() {
		return factType;
	}
	
	@Override
	public String getRuntimePath() {
		return runtimePath;
	}
	
	@Override
	public String getEntityType() {
		return entityType;
	}

	@Override
	public void addField(IRuleFactField wmFactField) {
		this.fields.add(wmFactField);
	}
	
	@Override
	public List<IRuleFactField> getFields() {
		// A view, not a copy: fields added later show up in it.
		return Collections.unmodifiableList(this.fields);
	}
	
	
	/**
	 * Copy constructor with factType override
	 * 
	 * @param fact IRuleFact
	 * @param factType String
	 */
	public RuleFact(IRuleFact fact, String factType) {
		// Copies field references, so the copy and the source share the same field objects and a
		// setFieldValue on one shows in the other; metadata is not copied and starts empty.
		super();
		this.entityType = fact.getEntityType();
		this.factType = factType;
		this.runtimePath = fact.getRuntimePath();
		for (IRuleFactField wmFactField: fact.getFields()) {
			this.addField(wmFactField);
		}
	}

}

/*
 * Jackson-bound holder that ignores unknown JSON properties. It keeps the path strings as a set,
 * so duplicate paths collapse into one, and keeps the instances as untyped maps.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RuleSetFacts {

	private Set<String> pathFacts;
	private List<Map<String, Object>> raInstances;

	public Set<String> getPathFacts() {
		return pathFacts;
	}

	public void setPathFacts(Set<String> pathFacts) {
		this.pathFacts = pathFacts;
	}

	public List<Map<String, Object>> getRaInstances() {
		return raInstances;
	}

	public void setRaInstances(List<Map<String, Object>> raInstances) {
		this.raInstances = raInstances;
	}

}

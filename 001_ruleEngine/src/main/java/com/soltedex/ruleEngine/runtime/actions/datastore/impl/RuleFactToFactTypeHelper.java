/*
 * Static helpers that prepare rule facts for data-store actions: they build counter-based keys,
 * normalise and split dotted field names, and cut runtime paths. getUpdatedFactTypes gives facts
 * that share an entity type but sit at different runtime paths distinct fact types, built by
 * getRuntimePathDifference and getNewFactWithTypeName. getJSON turns one fact field into the JSON
 * of an INTERNAL_ASSIGNMENT action with one "in" argument, and getMapFromJson parses such JSON
 * back into a map. The only state shared between calls is the static pojoCounter.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

public class RuleFactToFactTypeHelper {

	/**
	 * Shared by every caller of getNextPojoKey for the life of the class, so keys keep counting up
	 * and are never reused.
	 */
	private static long pojoCounter = 0L;
	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(RuleFactToFactTypeHelper.class);
	
	/**
	 * Each call increments the counter first, so for name "Order" the first key is "Order_1" and
	 * the next is "Order_2".
	 */
	public static String getNextPojoKey(String name) {
		pojoCounter++;
		return name + "_" + String.valueOf(pojoCounter);
	}
	
	public static String getPackageName() {
		return "com.soltedex.ruleEngine.runtime.pojo";
	}
	
	/**
	 * Replaces every dot and lowercases, e.g. "Order.Total.Amount" becomes "order_total_amount".
	 */
	public static String normalizeName(String fieldName) {
		return fieldName.replaceAll("\\.", "_").toLowerCase();
	}
	
	public static String[] splitFactsOnDot(String fieldName) {
		return splitFacts(fieldName, "\\.", 2);
	}
	/**
	 * Limit 2 splits only at the first match, so "a.b.c" gives ["a", "b.c"] and a name with no
	 * match gives a one-element array. A null or blank name gives an array of two nulls instead of
	 * failing.
	 */
	private static String[] splitFacts(String fieldName, String regex, int limit) {
		return (fieldName == null || fieldName.trim().length() == 0) ? new String[2] : fieldName.split(regex, limit);
	}
	
	public String[] splitAndNormalise(String fieldName, String fromRegex, String toRegex) {
		String[] newArray = splitFacts(fieldName, fromRegex, 2);
		// Only the part after the first split is normalised; the head keeps its case and dots.
		if (newArray.length > 1 && newArray[1] != null) {
			newArray[1] = normalizeName(newArray[1]);
		}
		return newArray;
	}
	
	/**
	 * The path must contain a dot. Its second segment is searched for in runtimePath, and the
	 * prefix before it is returned without the separator. For example, runtimePath
	 * "root.order.amount" and path "Order.amount" find "amount" at index 11, giving "root.order".
	 */
	public static String getRuntimePathFromFieldPath(String runtimePath, String path) {
		if (runtimePath == null || path == null) {
			return null;
		}
		return runtimePath.substring(0, runtimePath.indexOf(path.split("\\.")[1])-1);
	}
	
	public static Calendar getCalendarValue(Long millisUTC) {
		if (millisUTC == null) {
			return null;
		}
		// Pinned to UTC, so the calendar fields read back match the UTC instant and not the JVM's
		// default zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(millisUTC);
		return calendar;
	}
	
	/**
	 * This method is used to update the facttype if two different fact has the same type,
	 * 	but it requires to get the distinguish the statement. In this case it will replace 
	 *	the fact type of both with a new type
	 */
	public static List<IRuleFact> getUpdatedFactTypes(List<IRuleFact> facts) {
		if (facts == null) {
			return null;
		}
		// Holds the first fact seen for each entity type; every later fact of that type is
		// compared against it alone.
		Map<String, IRuleFact> map = new HashMap<>();
		// Maps each original fact to its replacement in arrival order. Re-putting an existing key
		// changes the value but keeps the position, so the result keeps the input order.
		Map<IRuleFact, IRuleFact> binding = new LinkedHashMap<>();
		for (IRuleFact fact: facts) {			
			binding.put(fact, fact);
			
			String key = fact.getEntityType();
			// A fact should distinct if runtime path does not matche
			IRuleFact duplicateFact = map.get(key);
			if ( duplicateFact != null) {
				String runtimePathDifference = getRuntimePathDifference(fact, duplicateFact);
				if (runtimePathDifference != null) {
					// Both facts are renamed, each with the part of its own path the other lacks.
					// If a third fact shares the type, the first fact is renamed again and the
					// last rename stays.
					binding.put(duplicateFact, getNewFactWithTypeName(duplicateFact, runtimePathDifference));
					runtimePathDifference = getRuntimePathDifference(duplicateFact, fact);
					binding.put(fact, getNewFactWithTypeName(fact, runtimePathDifference));
				}
			} else {
				map.put(key, fact);
			}
		}
		List<IRuleFact> result = new ArrayList<>(facts.size());
		for (Entry<IRuleFact, IRuleFact> entry: binding.entrySet()) {
			result.add(entry.getValue());
		}
		return result;
	}
	
	/**
	 * A null result means no rename. Each dot segment of source, with an adjacent dot, is removed
	 * from target's path. For example, source "order.items" and target "order.shipping" give
	 * "shipping"; the reverse call gives "items".
	 */
	private static String getRuntimePathDifference(final IRuleFact source, IRuleFact target) {
		String rtp1 = source.getRuntimePath();
		String rtp2 = target.getRuntimePath();
		if (rtp1 == null || rtp2 == null) {
			return null;
		}
		if (rtp1.equals(rtp2)) {
			return null;
		}
		String[] spl = rtp1.split("\\.");
		String resultString = rtp2;
		for (String str: spl) {
			if (rtp2.contains(str + ".")) {
				resultString = resultString.replace(str + ".", "");
			} else if (rtp2.contains("." + str)) {
				resultString = resultString.replace("." + str, "");
			}
		}
		return resultString;
	}
	
	private static IRuleFact getNewFactWithTypeName(final IRuleFact fact, final String runtimePathDifference) {
		String oldType = fact.getFactType();
		// For example, entity type "Order" and difference "billing.address" give
		// "Order_BILLING_ADDRESS".
		String newType = fact.getEntityType() + "_" + normalizeName(runtimePathDifference).toUpperCase();
		ruleEngineLogger.asInfo("Changing IRuleFact FactType from " + oldType + " to " + newType);
		return new RuleFact(fact, newType);
	}
	
	public static String getJSON(final IRuleFact fact, final IRuleFactField field, final String actionName) throws JsonProcessingException {
		String dataType = field.getFieldType();
		// The field name is qualified by the fact type, and the runtime path by the fact's runtime
		// path.
		String fieldName = fact.getFactType() + "." + field.getFieldName();
		String runtimePath = fact.getRuntimePath() + "." + field.getFieldName();
		Object value = field.getFieldValue();
		
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		List<Map<String,Object>> args = new ArrayList<>();
		Map<String,Object> arg = new HashMap<>();
		jsonMap.put("actionType", "INTERNAL_ASSIGNMENT");
		jsonMap.put("name", actionName);
		arg.put("direction","in");
		arg.put("dataType", dataType);
		arg.put("fieldName", fieldName);
		arg.put("runtimePath", runtimePath);
		arg.put("value", value);
		Map<String, String> meta = field.getMetadata();
		// Metadata values equal to "true" or "false" in any case become JSON booleans, and other
		// values stay strings. The entries are put after the fixed keys, so a metadata key such as
		// "value" overwrites the field's own entry.
		if (meta != null) {
			Iterator<Entry<String, String>> entrySetIter = meta.entrySet().iterator();
			while (entrySetIter.hasNext()) {
				Entry<String, String> entry = entrySetIter.next();
				String key = entry.getKey();
				String metaBooleanString = entry.getValue().toLowerCase();
				if (metaBooleanString.equals("true") || metaBooleanString.equals("false")) {
					arg.put(key, Boolean.valueOf(metaBooleanString));
				} else {
					arg.put(key, entry.getValue());
				}
			}
		}
		args.add(arg);
		jsonMap.put("args", args);
		ObjectMapper objMapper = new ObjectMapper();
		String jsonString = objMapper.writeValueAsString(jsonMap);
		ruleEngineLogger.asDebug("generated JSON: " + jsonString);
		return jsonString;
	}
	
	public static Map<String, Object> getMapFromJson(final String json) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objMapper = new ObjectMapper();
		// Jackson's untyped binding yields nested maps and lists for JSON objects and arrays.
		return objMapper.readValue(json, Map.class);
	}

	/**
	 * The path must be non-empty. A leading digit gets an underscore, so "1order" becomes
	 * "_1order" and "order1" is unchanged.
	 */
	public static String xslateRuntimePathStartWithDigit(String runtimePath) {
		if (Character.isDigit(runtimePath.charAt(0))) {
			return "_" + runtimePath;
		}
		return runtimePath;
	}
}

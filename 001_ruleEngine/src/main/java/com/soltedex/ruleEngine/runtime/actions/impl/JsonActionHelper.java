/*
 * Updates one argument inside a parameters JSON document. The text is parsed into a map, and each
 * entry of its args list whose runtimePath equals the given path gets the new value and loses its
 * procedure key. The map is then serialized back.
 */
package com.soltedex.ruleEngine.runtime.actions.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonActionHelper {

	/**
	 * Shared by all calls; used only to read and write plain maps.
	 */
	private static final ObjectMapper objMapper = new ObjectMapper();
	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(JsonActionHelper.class);
	private static final String ARGS = "args";
	private static final String VALUE = "value";
	private static final String PROCEDURE = "procedure";

	@SuppressWarnings("unchecked")
	private static Map<String, Object> getMap(String json) throws JsonParseException, JsonMappingException, IOException {
		return objMapper.readValue(json, Map.class);
	}

	private static String getJsonString(Map<String, Object> map) throws JsonProcessingException {
		return objMapper.writeValueAsString(map);
	}

	@SuppressWarnings("unchecked")
	public static String replaceValue(String json, String runtimePath, Object value) {

		// Returned unchanged if parsing, casting or serializing throws; the error is logged.
		String returnVal = json;

		try {
			Map<String, Object> map = getMap(json);

			List<Object> args = (List<Object>) map.get(ARGS);
			if (args != null) {
				Iterator<Object> iter = args.iterator();
				while (iter.hasNext()) {

					Map<String, Object> argMap = (Map<String, Object>) iter.next();

					// Example: {"args":[{"runtimePath":"a.b","procedure":"p"}]} with path a.b and
					// value 5 becomes {"args":[{"runtimePath":"a.b","value":5}]}. An entry without
					// runtimePath throws here, which leaves the input unchanged.
					if (argMap.get("runtimePath").equals(runtimePath)) {
						Object valueObject = argMap.get(VALUE);
						if (valueObject != null) {
							ruleEngineLogger.asDebug("found value, replacing...");
						}
						argMap.put(VALUE, value);

						valueObject = argMap.get(PROCEDURE);
						if (valueObject != null) {
							argMap.remove(PROCEDURE);
						}
					}
				}
			}
			// Runs even when nothing matched, so the output is always Jackson's re-serialization,
			// not the original text.
			returnVal = getJsonString(map);
		} catch (Exception e) {
			ruleEngineLogger.asError("Unexpected exception: " + e.toString());
			ruleEngineLogger.asError(e);
		}

		return returnVal;
	}

}

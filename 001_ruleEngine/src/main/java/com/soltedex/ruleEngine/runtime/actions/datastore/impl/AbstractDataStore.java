package com.soltedex.ruleEngine.runtime.actions.datastore.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.IRuleFacts;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.constant.IConstants;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * @see com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore
 *
 */
public abstract class AbstractDataStore extends ArrayList<IRuleFact> implements IRuleFacts, IDataStore, List<IRuleFact> {
	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(AbstractDataStore.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Matches each "[[::-Entity.field-::]]" placeholder. \w excludes the dot, so dotted keys
	 * match only here.
	 */
	private static final Pattern regexPattern = Pattern
			.compile("(\\[\\[\\:\\:\\-(\\s*\\w+\\.\\w+\\s*)*\\-\\:\\:\\]\\])");
	/**
	 * Same marker shape for keys without a dot, such as "[[::-total-::]]".
	 */
	private static final Pattern regexPatternWithoutDot = Pattern
			.compile("(\\[\\[\\:\\:\\-(\\s*\\w+\\s*)*\\-\\:\\:\\]\\])");

	/**
	 * Flat map keyed "Entity.field", filled on add and on setValue. getValue reads only this map,
	 * not the fact list.
	 */
	private Map<String, Object> factFieldsMap = new HashMap<String, Object>();

	@Override
	public List<IRuleFact> getFactsList() {
		return this;
	}

	@Override
	public Object getValue(String key) {
		return factFieldsMap.get(key);
	}

	@Override
	public boolean setValue(String key, Object value) {
		// "Order.currency" splits into "Order" and "currency". A key without a dot is used whole
		// for both parts. Fact and field lookups ignore case.
		String entityKey = getLeftPartOfKeyString(key);
		String fieldKey = getRightPartOfKeyString(key);
		IRuleFact fact = getFact(entityKey);
		IRuleFactField field = getField(fact, fieldKey);

		// An existing field is updated in place. A new field is added only when the fact exists
		// and the value is non-null, typed by the value's class name. The flat map is written in
		// every case, even when no fact matches.
		if (field != null) {
			field.setFieldValue(value);
		} else if (fact != null && value != null) {
			fact.addField(new RuleFactField(fieldKey, value, value.getClass().getName()));
		}

		factFieldsMap.put(key, value);
		if (field != null) {
			// the fact's own key, so a key written in other letter case doesn't leave it stale
			factFieldsMap.put(fact.getFactType() + "." + field.getFieldName(), value);
		}
		return true;
	}

	@Override
	public boolean setValue(String key, IDataStore source) throws ActionDesingError {
		return setValue(key, (Object) source);
	}

	private IRuleFact getFact(String pojoKey) {
		for (IRuleFact ruleFact : this) {
			if (ruleFact.getFactType().equalsIgnoreCase(pojoKey)) {
				return ruleFact;
			}
		}
		return null;
	}

	private IRuleFactField getField(IRuleFact ruleFact, String fieldKey) {
		if (ruleFact != null) {
			for (IRuleFactField field : ruleFact.getFields()) {
				if (field.getFieldName().equalsIgnoreCase(fieldKey)) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a representation string for the given string by replacing its regular expressions with their resolved values.
	 * Example: 'Order amount is [[::-Order.totalCharges-::]] and is assigned to [[::-Order.currency-::]]' will be resolved to
	 * 'Order amount is 12.0 and is assigned to USD'
	 * @param unresolvedParam is the string to be resolved
	 * @param dataStore Data store used for resolving the regular expression with objects in this data store.
	 * @return Resolved string.
	 * @throws ActionDesingError
	 */
	public static String resolveParamsString(String unresolvedParam, IDataStore dataStore) throws ActionDesingError {
		if (unresolvedParam == null || unresolvedParam.trim().length() == 0) {
			return unresolvedParam;
		}
		Map<String, String> mapOfValue = new HashMap<String, String>();
		Matcher m = regexPattern.matcher(unresolvedParam);
		// The dotted pass runs first, and the dotless pass then scans its output. Both passes
		// share mapOfValue.
		unresolvedParam = resolveString(unresolvedParam, dataStore, mapOfValue, m, false);
		m = regexPatternWithoutDot.matcher(unresolvedParam);
		return resolveString(unresolvedParam, dataStore, mapOfValue, m, false);
	}

	private static String resolveString(String unresolvedParam, IDataStore dataStore, Map<String, String> mapOfValue,
			Matcher m, boolean dateAsdate) throws ActionDesingError {
		String match;
		String replacement;
		while (m.find()) {
			match = m.group();
			// Each distinct placeholder text is looked up only once. A placeholder whose value is
			// null stays as written. The matcher keeps scanning the original input, so these
			// replacements don't shift its positions.
			if (!mapOfValue.containsKey(match)) {
				Object resolvedObj = resolveValue(dataStore, match, dateAsdate);
				if (resolvedObj != null) {
					String resolved = String.valueOf(resolvedObj);
					mapOfValue.put(match, resolved);
				}
			}
			replacement = mapOfValue.get(match);
			if (replacement != null) {
				unresolvedParam = unresolvedParam.replace(match, mapOfValue.get(match));
			}
		}
		return unresolvedParam;
	}

	/**
	 * Returns an object representing the data registered with the given key in this data store.
	 * This method is different than @getValue(...) which requires and already constructed key, valid
	 * on the data store instance.
	 *
	 * @param unresolvedParam is the key registered with data and should be resolved to its value in this data stored.
	 * @param dataStore Data store used to resolve the expression to object value.
	 * @return Object representing the registered value in this dataStore object.
	 */
	public static Object resolveParam(String unresolvedParam, IDataStore dataStore) {
		if (unresolvedParam == null || unresolvedParam.trim().length() == 0) {
			return null;
		}
		Matcher m = regexPattern.matcher(unresolvedParam);
		// Returns the first placeholder with a non-null value as the stored object, not a string.
		// A Long in a Date field comes back as a Date. The dotless pattern is tried only if the
		// dotted pass found nothing.
		Object resolvedObj = resolveObject(unresolvedParam, dataStore, m, true);
		if (resolvedObj == null) {
			m = regexPatternWithoutDot.matcher(unresolvedParam);
			resolvedObj = resolveObject(unresolvedParam, dataStore, m, true);
		}

		return resolvedObj;
	}

	private static Object resolveObject(String unresolvedParam, IDataStore dataStore, Matcher m, boolean dateAsdate) {
		while (m.find()) {
			String match = m.group();

			try {
				Object resolved = resolveValue(dataStore, match, dateAsdate);
				if (null != resolved) {
					return resolved;
				}
			} catch (ActionDesingError e) {
				ruleEngineLogger.asError("unexpected exception: " + e.toString());
				ruleEngineLogger.asError(e);
			}
		}
		return null;

	}

	@SuppressWarnings("unchecked")
	private <T> T resolveValue(String substrToSubsitute, IDataStore dataStore, boolean dateAsdate)
			throws ActionDesingError {
		Object valueObject = dataStore.getValue(substrToSubsitute);
		if (valueObject != null) {
			// A Long is read as epoch milliseconds only when the fact declares the field type
			// "Date". This match is case-sensitive, unlike setValue.
			if (dateAsdate && valueObject instanceof Long && isDateField(substrToSubsitute)) {
				Date date = new Date((Long) valueObject);
				return (T) date;
			}
			return (T) valueObject;
		} else {
			ruleEngineLogger.asWarning("unable to resolve value: " + substrToSubsitute);
		}
		return null;
	}

	private boolean isDateField(String factFiledName) {
		// Only the first two segments are used: "A.b.c" checks field "b" of fact "A".
		String[] split = factFiledName.split("\\.");
		if (split.length >= 2) {
			for (IRuleFact fact : getFactsList()) {
				if (fact.getFactType() != null && fact.getFactType().equals(split[0])) {
					for (IRuleFactField field : fact.getFields()) {
						if (field.getFieldName().equals(split[1])) {
							if (field.getFieldType().equals("Date")) {
								return true;
							}
						}
					}
				}

			}
		}
		return false;
	}

	// Strips the "[[::-" and "-::]]" markers and looks up the enclosed key.
	private static <T> T resolveValue(IDataStore dataStore, String match, boolean dateAsdate) throws ActionDesingError {
		// The store passed in must be an AbstractDataStore, or the cast throws ClassCastException.
		return ((AbstractDataStore) dataStore).resolveValue(match.substring(IConstants.start_placeholder.length(),
				match.length() - IConstants.end_placeholder.length()), dataStore, dateAsdate);
	}

	private String getLeftPartOfKeyString(String key) {
		return key != null && key.trim().length() != 0 ? key.split("\\.", 2)[0] : "";
	}

	private String getRightPartOfKeyString(String key) {
		if (key == null || key.trim().length() == 0)
			return "";
		else
			return key.indexOf(".") > 0 ? key.split("\\.", 2)[1] : key;
	}

	private void addFactToMap(IRuleFact fact) {
		String name = fact.getFactType();

		for (IRuleFactField field : fact.getFields()) {
			// Stores the field value as it is when the fact is added. Later setFieldValue calls
			// made directly on the field don't update this entry.
			factFieldsMap.put(name + "." + field.getFieldName(), field.getFieldValue());
		}
	}

	public static IDataStore getDataStore(IRuleFacts facts) {
		// Throws ClassCastException unless facts is an AbstractDataStore.
		return (AbstractDataStore) facts;
	}

	@Override
	public boolean add(IRuleFact fact) {
		// Every add overload copies fields into factFieldsMap before inserting, so getValue sees
		// them right away.
		addFactToMap(fact);
		return super.add(fact);
	}

	@Override
	public boolean addAll(Collection<? extends IRuleFact> facts) {
		for (IRuleFact fact : facts) {
			addFactToMap(fact);
		}
		return super.addAll(facts);
	}

	@Override
	public void add(int index, IRuleFact fact) {
		addFactToMap(fact);
		super.add(index, fact);
	}

	@Override
	public boolean addAll(int index, Collection<? extends IRuleFact> facts) {
		for (IRuleFact fact : facts) {
			addFactToMap(fact);
		}
		return super.addAll(index, facts);
	}
}

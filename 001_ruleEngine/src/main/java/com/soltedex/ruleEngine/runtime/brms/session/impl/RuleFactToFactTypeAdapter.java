/*
 * Converts one IRuleFact into an instance of the matching declared fact type in a KieBase and
 * copies each field value onto it. All the work happens in the constructor: it looks up the type,
 * instantiates it and sets the fields, recording failures in the caller's error list instead of
 * throwing. The getters then expose the results, with pojo left null if the type was missing or
 * could not be instantiated.
 */
package com.soltedex.ruleEngine.runtime.brms.session.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;
import com.soltedex.ruleEngine.runtime.brms.IPojo;

import java.util.Arrays;
import java.util.List;

import org.kie.api.KieBase;
import org.kie.api.definition.type.FactType;

public class RuleFactToFactTypeAdapter {

	private IRuleFact ruleFact;

	private FactType factType;

	private IPojo pojo;

	private String key;

	private List<String> errorsList;

	private final static String[] DATE_TYPES = new String[] { "Date" };

	private final static List<String> DATE_TYPES_LIST = Arrays.asList(DATE_TYPES);

	private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory
			.getRuleEngineLogger(RuleFactToFactTypeAdapter.class);

	public RuleFactToFactTypeAdapter(IRuleFact ruleFact, KieBase kbase, String ruleSetName, List<String> errorsList) {
		this.ruleFact = ruleFact;
		this.errorsList = errorsList;
		String name = ruleFact.getFactType();
		// Computed before the type lookup, so the key is set even when the lookup fails.
		this.key = RuleFactToFactTypeHelper.getNextPojoKey(name);
		// The type is looked up in the package formed from the helper's package name plus the rule
		// set name; for example, rule set "pricing" gives "<package>.pricing".
		this.factType = kbase.getFactType(RuleFactToFactTypeHelper.getPackageName() + "." + ruleSetName, name);

		if (this.factType == null) {
			String msgString = "unable to get factType. " + name
					+ "  RuleSet was not registered or Fact Type is not correct";
			ruleEngineLogger.asError(msgString);
			errorsList.add(msgString);
			// Returning here leaves pojo null; the error is both logged and added to the list.
			return;
		}

		try {
			ruleEngineLogger.asDebug("IRuleFact {factType: " + ruleFact.getFactType() + ", entityType: "
					+ ruleFact.getEntityType() + "}");
			this.pojo = (IPojo) this.factType.newInstance();
			for (IRuleFactField field : ruleFact.getFields()) {
				String modifiedFieldName = RuleFactToFactTypeHelper.normalizeName(field.getFieldName());

				try {
					ruleEngineLogger.asDebug("trying to set IRuleFactField {fieldName: " + field.getFieldName() + "}");
					// date fields given as epoch millis are converted to a calendar value
					if (DATE_TYPES_LIST.contains(field.getFieldType()) && (field.getFieldValue() instanceof Long)) {
						factType.set(this.pojo, modifiedFieldName,
								RuleFactToFactTypeHelper.getCalendarValue((Long) field.getFieldValue()));
					} else {
						factType.set(this.pojo, modifiedFieldName, field.getFieldValue());
					}

					ruleEngineLogger
							.asDebug("IRuleFactField {fieldName: " + field.getFieldName() + ", fieldType: "
									+ field.getFieldType() + ", fieldValue: " + field.getFieldValue() + "}");
				} catch (Exception e) {
					ruleEngineLogger.asDebug("unexpected exception in RuleSet:" + ruleSetName);
					// Caught per field, so one bad value records an error and the loop goes on to
					// the next field.
					handleException(e);
				}

			}
		} catch (InstantiationException e) {
			handleException(e);
		} catch (IllegalAccessException e) {
			handleException(e);
		} catch (Exception e) {
			handleException(e);
		}

	}

	private void handleException(Exception e) {
		// An exception without a message adds nothing to the list but is still logged.
		if (e.getMessage() != null) {
			errorsList.add(e.getMessage());
		}
		ruleEngineLogger.asError(e);
	}

	public IRuleFact getRuleFact() {
		return ruleFact;
	}

	public FactType getFactType() {
		return factType;
	}

	public IPojo getPojo() {
		return pojo;
	}

	public String getKey() {
		return key;
	}

}

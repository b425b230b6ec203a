/*
 * Expands a COMPOSITE action into DRL text: it reads a procedure and a list of actions from the
 * request's two args, writes code that calls the external procedure or builds a fixed output list,
 * then appends what the rest of the chain produces for each action. Action arguments whose value
 * names a procedure output binding get a VALUE_FROM_COMPOSITE entry of output.get(n), and every
 * binding must be used by at least one argument. Actions flagged with
 * generateAssignmentsFromProcedureOutput are instead written here as entity assignment code and
 * removed from the request's action list. Requests of any other action type go to the next
 * processor, or yield an empty string when there is none.
 */
package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.analyzer.impl.RuleFactsAnalyzerUtil;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrlCompositeProcessor extends AbstractActionProcessor implements Chain {
	/**
	 * The actionType this processor claims, compared case-sensitively.
	 */
	public static final String COMPOSITE = "COMPOSITE";
	
	private static final String PARAM = "param";
	private static final Logger LOGGER = LoggerFactory.getLogger(DrlCompositeProcessor.class);
	
	/**
	 * Generated DRL for the current call; created anew in process and appended to by the private
	 * helpers, so those helpers only work during a call.
	 */
	private StringBuffer drlStrBuf;
	/**
	 * Data types collected per binding name from matching action arguments; kept on the instance
	 * and read by getBindingTypeList.
	 */
	private Map<String, List<String>> bindingTypeMap = new HashMap<String, List<String>>();

	private Chain nextInChain;
	private List<IRuleFact> ruleFactList;

	public DrlCompositeProcessor(List<IRuleFact> ruleFactList) {
		this.ruleFactList = ruleFactList;
	}
	
	public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }

	public String process(Map<String, Object> request) throws DesignTimeException {
		
		try {
			// A missing actionType throws NullPointerException here, which the RuntimeException
			// catch rethrows unwrapped.
			String actionType = request.get("actionType").toString();
	
			if (actionType.equals(COMPOSITE)) {
				String jsonString = getActionJson(request);
				int actionArgIndex;
				int procedureArgIndex;
				
				List<Map<String, Object>> argList;
				
				// the procedure and the actions may come in either order among the args
				argList = (List<Map<String, Object>>)request.get("args");
				// The arg holding a non-null procedure entry is the procedure; otherwise the
				// procedure is taken from index 1, so exactly two args are expected.
				if (argList.get(0).get("procedure") != null){
					procedureArgIndex = 0;
					actionArgIndex=1;
				}else{
					procedureArgIndex = 1;
					actionArgIndex=0;
				}

				Map<String, Object> procedure = (Map<String, Object>) (argList.get(procedureArgIndex)).get("procedure");
				String fullPathToObjDefName = (String) procedure.get("object");
				List<String> bindings= (List) (((Map) procedure.get("output") ).get("bindings"));
				StringBuffer bindingList = new StringBuffer();
				List<Integer> actionReplacmentList = new ArrayList<Integer>();
				
				Iterator<String> bindingIter;
				Map<String, Integer> bindingsToOutputMapping = new HashMap<String, Integer>();
				bindingIter = bindings.iterator();
				int i =0;
				// Each binding maps to its position, which becomes the output.get index; a
				// repeated name keeps its last position. The quoted list for resolveBindings is
				// built alongside.
				while (bindingIter.hasNext()) {
					String binding = bindingIter.next();
					bindingsToOutputMapping.put(binding, i++);
					bindingList = bindingList.append("\"").append(binding).append("\"").append(", ");
				
				}
				// Drops the trailing comma and space, so bindings a and b give "a", "b". With no
				// bindings the length is zero and substring throws
				// StringIndexOutOfBoundsException, which passes the RuntimeException catch
				// unwrapped.
				String listOfBindings = bindingList.toString().substring(0,bindingList.toString().length() - 2 );

				
				argList = (List<Map<String, Object>>)request.get("args");
				List<Map<String, Object>> actions= (List) (argList.get(actionArgIndex)).get("actions");

				Iterator<Map<String, Object>> actionIter = actions.iterator();
				Set<String> bindingChecks = new HashSet<String>();
				// j is the position of the current action, recorded so flagged actions can be
				// expanded later by index.
				int j =0;
				while (actionIter.hasNext()) {
					List<Map<String, Object>> args = (List) (actionIter.next()).get("args");
				
					Iterator<Map<String, Object>> argsIter = args.iterator();
					while (argsIter.hasNext()) {

						Map<String, Object> arg =  argsIter.next();
						bindingIter = bindings.iterator();
						while (bindingIter.hasNext()) {
							String currentBinding = bindingIter.next();
							Object valueToReplace = arg.get("value");
							// The argument value, stripped of its special characters, is compared
							// case-insensitively with each binding; the break means each argument
							// takes at most one binding. A null value throws NullPointerException.
							if (RuleFactsAnalyzerUtil.stripSpecialCharsFromPlaceHolder(valueToReplace.toString()).equalsIgnoreCase(currentBinding)) {
								// The entry goes into the request's own argument map, so
								// processors later run on this action see which output element to
								// read; the second binding gives output.get(1).
								arg.put(VALUE_FROM_COMPOSITE, "output.get(" + bindingsToOutputMapping.get(currentBinding) + ")" );
								String bindingType = (String) arg.get("dataType");
								// A missing type is recorded as a blank so the binding still
								// counts as used.
								if (bindingType == null) {
									bindingType = " ";
								}
								
								Boolean generateAssignmentsFromProcedureOutput = (Boolean) arg.get("generateAssignmentsFromProcedureOutput");
								// An action is listed once even when several of its arguments
								// match, keeping actionReplacmentList ascending and free of
								// duplicates, which the removal loop below relies on.
								if (generateAssignmentsFromProcedureOutput != null && generateAssignmentsFromProcedureOutput == true && !actionReplacmentList.contains(j)) {
									actionReplacmentList.add(j);
								}
								
								addToBindingTypeMap(currentBinding, bindingType);
								bindingChecks.add(currentBinding);
								break;
							}
						}
					}
					j++;
				}
				// Any binding no action argument used is reported and the call fails with
				// DesignTimeException; this also ensures getBindingTypeList finds a type list for
				// every binding.
				HashSet<String> bindingHashSet = new HashSet<String>(bindings);
				bindingHashSet.removeAll(bindingChecks);
				if (bindingHashSet.size() != 0) {
					StringBuffer noBindings = new StringBuffer();
					Iterator<String> noBindingIter = bindingHashSet.iterator();
					while(noBindingIter.hasNext()) {
						noBindings.append(noBindingIter.next()).append(", ");
					}
					String strNoBindings = noBindings.toString(); 
					String msg = "no match for the following procedure output bindings to vaule in action arguments: " + noBindings.toString()
							.substring(0,strNoBindings.length() - 2 );
					LOGGER.error(msg);
					throw new DesignTimeException(msg);
				}
				
				drlStrBuf = new StringBuffer();

				drlStrBuf.append("            // Composite Action;\n");
				// With an object path an external procedure call is generated; without one the
				// procedure arg's own value becomes the output list.
				if (fullPathToObjDefName != null) {
					drlStrBuf.append("            IExternalProcedureCompositeAction externalProcedureCompositeAction = "
							+ "AbstractFactory.createExternalProcedureCompositeAction(\"" + getActionNameWithCounter(request.get("name").toString()) + "\", dataStore" + ", \"" +  jsonString + "\");"  + "\n"); 
					List<Map<String, Object>> input = (List<Map<String, Object>>) procedure.get("input");

					Iterator<Map<String, Object>> iter = input.iterator();
					StringBuffer varList = new StringBuffer();
					i = 0;
					while (iter.hasNext()) {
						Map<String, Object> entry = iter.next();
						String name = entry.get("name").toString();
						String value = entry.get("value").toString();
						String varName = PARAM + i++;
						// Placeholder values get dataStore as an extra constructor argument,
						// literal values do not; parameters are named param0, param1 and so on in
						// input order.
						if (RuleFactsAnalyzerUtil.isPlaceHolder(value)) {
							drlStrBuf.append("            ExternalProcedureActionParameter " + varName + " = new ExternalProcedureActionParameter(\""
									+ name + "\", \"" + value + "\", dataStore);" + "\n");
						}
						else {
							drlStrBuf.append("            ExternalProcedureActionParameter " + varName + " = new ExternalProcedureActionParameter(\""
									+ name + "\", \"" + value + "\");" + "\n");
						}
					
						varList.append(varName).append(", ");
					}
				
					String method = (String) procedure.get("method");
					String varListString = varList.toString();
				
					String bindingTypesString = getBindingTypeList(bindings);
					// With no inputs varListString is empty, so the call is written without
					// parameter arguments rather than cutting two characters from an empty string.
					if (varListString.length() != 0) {
						drlStrBuf.append("            List output = externalProcedureCompositeAction.invokeProcedure(\"" +  fullPathToObjDefName + "\", \"" + method 
								+ "\", " + "\"List {" + bindingTypesString  + "}\", " +   varListString.substring(0,varListString.length() - 2 ) + ").<List>getValue();" + "\n");
					}else{
						drlStrBuf.append("            List output = externalProcedureCompositeAction.invokeProcedure(\"" +  fullPathToObjDefName + "\", \"" + method 
								+ "\", " + "\"List{" + bindingTypesString + "}\"" +  ").<List>getValue();" + "\n");
					}
					drlStrBuf.append("            externalProcedureCompositeAction.resolveBindings(Arrays.asList(" + listOfBindings + "));" + "\n" + "\n");
					for (i=0; i < actionReplacmentList.size(); i++) {
						// the i actions removed before this one have moved it i places down
						int actionIndex = actionReplacmentList.get(i) - i;
						// Flagged actions 1 and 3: pass 0 expands and removes index 1, so the old
						// action 3 sits at 2, which is 3 - 1. Removed actions are not passed down
						// the chain below.
						processEntityAssignment(actions.get(actionIndex));
						actions.remove(actionIndex);
					}
					
				}else {
					// Without an object, the procedure arg's dataType and value are used: String
					// values are quoted, others go in as written, so value 5 gives List output =
					// Arrays.asList(5);. Flagged actions are not expanded on this path.
					String dataType = argList.get(procedureArgIndex).get("dataType").toString();
					String value = argList.get(procedureArgIndex).get("value").toString();
					value = (dataType.equalsIgnoreCase("String") ? "\"" + value + "\"" : value);
					drlStrBuf.append("            List output = Arrays.asList(" + value + ");" + "\n" + "\n");
				}
				// Every remaining action goes through nextInChain, which must be set; if it is
				// null this throws NullPointerException.
				actionIter = actions.iterator();
				while (actionIter.hasNext()) {
					drlStrBuf.append(nextInChain.process(actionIter.next()));
				}
				return drlStrBuf.toString();
			}
			else {
				return (nextInChain == null ? "" : nextInChain.process(request));
			}
		}catch (RuntimeException e) {
			throw e;
		}catch (Exception e) {
			
			throw JsonToDrlUtils.xlsateException(request, e, "fail to generate action for composite action for request");
		}
	}

	/**
	 * In binding order, a binding with exactly one recorded type uses it and one with several,
	 * even identical ones since addToBindingTypeMap appends every match, gets a blank. Types
	 * Integer and String give "Integer, String" once the list brackets are stripped.
	 */
	private String getBindingTypeList(List<String> bindings) {
		List<String> bindingTypeList = new ArrayList<String>();
		Iterator<String> bindingIter = bindings.iterator();
		

		while (bindingIter.hasNext() ) {
			String entry = bindingIter.next();
			List<String> list = bindingTypeMap.get(entry);
			if (list.size() == 1) {
				bindingTypeList.add(list.get(0));
			}else {
				bindingTypeList.add(" ");
			}
		}
		return bindingTypeList.toString().replace("[","").replace("]","");
	}

	/**
	 * Appends rather than deduplicates, so each matching argument adds one entry for its binding.
	 */
	private void addToBindingTypeMap(String currentBinding, String bindingType) {
		List<String> bindingTypeList = bindingTypeMap.get(currentBinding);
		if (bindingTypeList == null) {
			bindingTypeList = new ArrayList<String>() ;
		}
		bindingTypeList.add(bindingType);
		bindingTypeMap.put(currentBinding, bindingTypeList);
		
	}
	
	
	/**
	 * For every known rule fact, emits an instanceof test on pojo and, per field, a
	 * case-insensitive name test that runs modify on $FactType through the normalized setter with
	 * newValue cast to the field type. The text lands inside the if block opened by
	 * processEntityAssignment and uses its pojo, fieldName and newValue variables.
	 */
	private void generateModifyForEachPojo() {
        for (IRuleFact ruleFact : ruleFactList ) {
            String ruleFactType = ruleFact.getFactType();
            drlStrBuf.append("                                    if (pojo instanceof " + ruleFactType + ") {" +  "\n");
            List<IRuleFactField> ruleFactFields = ruleFact.getFields();
            for (IRuleFactField ruleFactField : ruleFactFields) {
                String fieldName = ruleFactField.getFieldName();
                drlStrBuf.append("                                                if (fieldName.equalsIgnoreCase(\""+ fieldName + "\")) {" +  "\n");
                fieldName = RuleFactToFactTypeHelper.normalizeName(ruleFactField.getFieldName());
                drlStrBuf.append("                                                            modify($" + ruleFactType +") {set" + xslateAttributeForSetGet(fieldName) + "((" + DroolsRuleGenVisitor.xlateDateToCalendarType(ruleFactField.getFieldType()) + ") newValue)};" +  "\n");
                drlStrBuf.append("                                                }" +  "\n");
            }
            drlStrBuf.append("                                    }" +  "\n");
        }
	}

	/**
	 * Writes DRL that casts the first argument's composite value to IRuleFact and, for each field,
	 * creates a numbered InternalAssignmentAction, passes the field value to
	 * pojo.recalculateValue, modifies the matching fact type and queues the action unless
	 * ruleEngineOnly metadata is true. The outer braces scope fact, i and the loop variables so
	 * several such blocks can sit in one rule.
	 */
	private void processEntityAssignment(Map<String, Object> request) {

        List<Map<String, Object>> args =  (List) (request.get("args"));
        drlStrBuf.append("            // Internal Assignment Action for entity;\n");
        drlStrBuf.append("            {\n");
        drlStrBuf.append("            IRuleFact fact = (IRuleFact) "+  getValueFromComposite(args.get(0)) + ";\n");
        drlStrBuf.append("            int i = 0;\n");
        drlStrBuf.append("            for (IRuleFactField field : fact.getFields()) {\n");
        drlStrBuf.append("                        String jsonString = RuleFactToFactTypeHelper.getJSON(fact, field, \"" + request.get("name")  + "\");" + "\n");
        drlStrBuf.append("                        InternalAssignmentAction internalAssignmentActionQWT = AbstractFactory.createInternalAssignmentAction(\"" +  getActionNameWithCounter(request.get("name").toString()) + "\" + i++, dataStore" + ", jsonString);" +  "\n");
        drlStrBuf.append("                        String fieldName = field.getFieldName();"+ "\n");
        drlStrBuf.append("                        AbstractPojo pojo = (AbstractPojo)sessionHelper.lookupPojo(fact.getRuntimePath(), fieldName);"+ "\n");
        drlStrBuf.append("                        if (pojo != null && pojo.isFieldDefined(fieldName)) {"+ "\n");
        drlStrBuf.append("                                    Object newValue = pojo.recalculateValue(fieldName, field.getFieldValue(), RuleFactToFactTypeHelper.getMapFromJson(jsonString));"+ "\n");
        drlStrBuf.append("                                    internalAssignmentActionQWT.setValue(fact.getRuntimePath() + \".\" + fieldName, field.getFieldValue());" + "\n");
        // Called before the pojo check is closed, so its branches end up inside that if block.
        generateModifyForEachPojo();
	
        drlStrBuf.append("                        }" +  "\n");
        drlStrBuf.append("\n");

        
        drlStrBuf.append("                        if (!(field.getMetadata().get(\"ruleEngineOnly\") == null ? false : Boolean.valueOf(field.getMetadata().get(\"ruleEngineOnly\")))) {" + "\n");
        drlStrBuf.append("                                    actionList.addLaunchProcessAction(internalAssignmentActionQWT);" + "\n");
        drlStrBuf.append("                        }" +  "\n");
        drlStrBuf.append("            }" +  "\n");
        drlStrBuf.append("            }\n");
        drlStrBuf.append("\n");
	}
	
}

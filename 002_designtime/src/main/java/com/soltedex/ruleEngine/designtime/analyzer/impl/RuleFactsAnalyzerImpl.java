/*
 * Turns a rule set JSON string into a list of facts. Jackson binds the text to a RuleSet, and a
 * fresh RuleFactsVisitor walks it to collect one fact per runtime path prefix. The result is then
 * topped up with a workitem fact carrying six fixed fields. Parse and binding failures are logged
 * and rethrown as DesignTimeFactAnalyserException with the cause's text, while a
 * DesignTimeException from the visitor passes through unchanged. Each call builds its own mapper
 * and visitor, so calls share no state.
 */
package com.soltedex.ruleEngine.designtime.analyzer.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.designtime.analyzer.IRuleFactsAnalyzer;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeFactAnalyserException;
import com.soltedex.ruleEngine.designtime.jsonToRule.RuleSet;
import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuleFactsAnalyzerImpl implements IRuleFactsAnalyzer {

    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(RuleFactsAnalyzerImpl.class);
    
    /**
     * Fact type looked for, ignoring case, among the visitor's facts when deciding whether a
     * workitem fact already exists.
     */
    private final static String WORK_ITEM = "workitem";
    /**
     * Names of the six fields the workitem fact must carry. Each is checked together with an
     * expected type: String for all of them except workType.channelId, which must be Integer.
     */
    private final static String WORK_ITEM_ID = "id";
    private final static String QUEUE_ID = "queue.id";
    private final static String CONTACT_TYPE = "contactType";
    private final static String QUEUED_WORK_TYPE_ID = "queuedWorkType.id";
    private final static String CHANNEL_ID = "workType.channelId";
    private final static String WORK_ITEM_PREALLOCATED_ID = "preallocatedId";
        
   /**
     * API to get the fact list from the strRuleSetJson. This would return the factList leaving
     * the fact field to be null. This must be explicitly set correctly through other mechanisms.
     *
     * This method would use IRuleFactsAnalyzer interface implementation to do the actual processing of the json.
     * @param strRuleSetJson The json comprising of the complete ruleset for consumption.
     * @return collection of fact objects.
     */
    @Override
    public List<IRuleFact> getFactList(String strRuleSetJson) throws DesignTimeException {
        ruleEngineLogger.asDebug("Entering into RuleFactsAnalyzerImpl.getFactList method");

        // A new visitor per call matters because the visitor accumulates into its own map; reusing
        // one would mix in facts from an earlier rule set.
        ObjectMapper objMapper = new ObjectMapper();
        RuleFactsVisitor factsGeneratorVisitor = new RuleFactsVisitor(); 
        List<IRuleFact> ruleFactsList = new ArrayList<IRuleFact>();
        
		try {
			// Null or empty input returns the empty list without the workitem fact, whereas every
			// parsed input comes back with one.
			if(strRuleSetJson == null || strRuleSetJson.isEmpty()){
				return ruleFactsList;
			}
			
			RuleSet ruleSet = objMapper.readValue(strRuleSetJson, RuleSet.class);
			
			// The RuleSet hands itself to the visitor, which walks rules, conditions and actions
			// and fills its fact map before the list is read from it.
			ruleSet.accept(factsGeneratorVisitor);
			ruleFactsList = addRuleFactForRuleFiredEvent(factsGeneratorVisitor.getRuleFactsAsList());		
		} catch (JsonParseException e) {
			ruleEngineLogger.asInfo("Error Occured in "+Thread.currentThread().getStackTrace()[1].getMethodName());
			ruleEngineLogger.asInfo("Error Occured in "+Thread.currentThread().getStackTrace()[1].getMethodName());
			throw new DesignTimeFactAnalyserException(e.toString());
		} catch (JsonMappingException e) {
			ruleEngineLogger.asInfo("Error Occured in "+Thread.currentThread().getStackTrace()[1].getMethodName());
			ruleEngineLogger.asInfo("ruleSet Json : "+strRuleSetJson);
			throw new DesignTimeFactAnalyserException(e.toString());
		} catch (IOException e) {
			ruleEngineLogger.asInfo("Error Occured in "+Thread.currentThread().getStackTrace()[1].getMethodName());
			ruleEngineLogger.asInfo("ruleSet Json : "+strRuleSetJson);
			throw new DesignTimeFactAnalyserException(e.toString());
		} catch (DesignTimeException e) {
			ruleEngineLogger.asInfo("Error Occured in "+Thread.currentThread().getStackTrace()[1].getMethodName());
			ruleEngineLogger.asInfo("ruleSet Json : "+strRuleSetJson);
			throw e;
		}
		
        ruleEngineLogger.asDebug("Exiting out RuleFactsAnalyzerImpl.getFactList method");
        
        return ruleFactsList;
    }
        
    /**
    * Method to add RuleFact for WorkItem which is mandatory for Queue.RuleFired Attribute
    * 
    * @param ruleFactsList the facts found in the rule set
    * @return the facts including the WorkItem fact and its mandatory fields
    */
    private List<IRuleFact> addRuleFactForRuleFiredEvent(List<IRuleFact> ruleFactsList){
    	Iterator<IRuleFact> ruleFactIter = ruleFactsList.iterator();
    	
    	boolean workItemFactExist = false;
    	boolean workItemIdFieldExist = false;
    	boolean queueIdFieldExist = false;
    	boolean contacTypeFieldExist = false;
    	boolean queueWorkTypeIdFieldExist = false;
    	boolean channelIdFieldExist = false;
    	boolean workItemPreAllocatedIdFieldExist = false;
    	// Ends up as the last workitem fact in the list, and any missing fields are added to this
    	// one.
    	IRuleFact workItemEntry = null;
    	/**
    	* Since Queue.RuleFired Event add few Attribute to Facts these 
    	* need to be added to fields   
    	*/  
    	IRuleFact workItem = new RuleFact("","workitem","workitem");
    	
		IRuleFactField workItemId = new RuleFactField(WORK_ITEM_ID, null, "String");
    	workItem.addField(workItemId);
    	
		IRuleFactField workItemQueueId = new RuleFactField(QUEUE_ID, null, "String");
    	workItem.addField(workItemQueueId);
    	
		IRuleFactField contactType = new RuleFactField(CONTACT_TYPE, null, "String");
    	workItem.addField(contactType);
    	
		IRuleFactField queuedWorkTypeId = new RuleFactField(QUEUED_WORK_TYPE_ID, null, "String");
    	workItem.addField(queuedWorkTypeId);
    	
		IRuleFactField channelId = new RuleFactField(CHANNEL_ID, null, "Integer");
    	workItem.addField(channelId);
    	
		IRuleFactField workItemPreAllocatedId = new RuleFactField(WORK_ITEM_PREALLOCATED_ID, null, "String");
    	workItem.addField(workItemPreAllocatedId);
		
		while(ruleFactIter.hasNext()){
			IRuleFact entry = ruleFactIter.next();						
			// Matching is case-insensitive, so a fact typed WorkItem also counts. If several
			// workitem facts exist, the flags accumulate over all of them, while workItemEntry
			// ends on the last one.
			if(entry.getFactType().equalsIgnoreCase(WORK_ITEM)){   
					workItemFactExist = true;
					workItemEntry = entry;
					Iterator<IRuleFactField>  ruleFieldIter = entry.getFields().iterator();			
					while(ruleFieldIter.hasNext()){
						IRuleFactField field = ruleFieldIter.next();
						String fieldName = field.getFieldName();
						String fieldType = field.getFieldType();					
						// A field counts only when both name and type match. For example, an id
						// field typed Integer leaves workItemIdFieldExist false, so a String id
						// field is still appended.
						if(fieldName.equalsIgnoreCase(WORK_ITEM_ID) && fieldType.equalsIgnoreCase("String"))		 
							workItemIdFieldExist = true;
						else if(fieldName.equalsIgnoreCase(QUEUE_ID) && fieldType.equalsIgnoreCase("String"))
							queueIdFieldExist = true;
						else if(fieldName.equalsIgnoreCase(CONTACT_TYPE) && fieldType.equalsIgnoreCase("String"))
							contacTypeFieldExist = true;
						else if(fieldName.equalsIgnoreCase(QUEUED_WORK_TYPE_ID) && fieldType.equalsIgnoreCase("String"))
							queueWorkTypeIdFieldExist = true;
						else if(fieldName.equalsIgnoreCase(CHANNEL_ID) && fieldType.equalsIgnoreCase("Integer"))
							channelIdFieldExist = true;
						else if(fieldName.equalsIgnoreCase(WORK_ITEM_PREALLOCATED_ID) && fieldType.equalsIgnoreCase("String"))
							workItemPreAllocatedIdFieldExist = true;
					}
			}
		}
		
		// Example: the list holds a workitem fact with only id and queue.id, both String. The else
		// branch then appends contactType, queuedWorkType.id, workType.channelId and
		// preallocatedId to it. The list and the fact are changed in place, and the same list is
		// returned.
		if(!workItemFactExist)
			ruleFactsList.add(workItem);
		else {
			if(!workItemIdFieldExist)
				workItemEntry.addField(workItemId);
				
			if(!queueIdFieldExist)
				workItemEntry.addField(workItemQueueId);
			
			if(!contacTypeFieldExist)
				workItemEntry.addField(contactType);
		
			if(!queueWorkTypeIdFieldExist)
				workItemEntry.addField(queuedWorkTypeId);
			
			if(!channelIdFieldExist)
				workItemEntry.addField(channelId);
			
			if(!workItemPreAllocatedIdFieldExist)
				workItemEntry.addField(workItemPreAllocatedId);
		}
		
    	return ruleFactsList;    	
    }
}

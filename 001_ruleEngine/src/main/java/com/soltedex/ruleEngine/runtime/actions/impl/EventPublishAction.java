/*
 * Builds JSON event payloads for a fired rule and forwards publishing to an inner event publish
 * action, which AbstractFactory creates from the action name. getPayload reads work item
 * identifiers from the data store, while getRuleFiredEventJson takes them as arguments. Both
 * serialize a map with Jackson and add each identifier only when it is present. getId turns the
 * identifier strings from the store into integers before they go into the payload.
 */
package com.soltedex.ruleEngine.runtime.actions.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IEventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.SessionHelper;
import com.soltedex.ruleEngine.runtime.actions.factory.AbstractFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

import java.util.HashMap;
import java.util.Map;

public class EventPublishAction extends AbstractAction<IImmediateActionParameters> implements IEventPublishAction {

	/**
	 * Handles every publishEvent and getActionType call; this class adds only the payload
	 * builders.
	 */
	final private IEventPublishAction action;

	public EventPublishAction(IDataStore dataStore, IImmediateActionParameters	 parameters, String ...optionalParameters) {
		super(dataStore, parameters);
		// Uses the name from the parameters just passed to super, so the inner action is created
		// under the same action name.
		action = AbstractFactory.createIEventPublishAction(getParameters().getActionName(), dataStore,
				optionalParameters);
	}

	@Override
	public ActionType getActionType() {
		return action.getActionType();
	}


	@Override
	public boolean publishEvent(String payload) {
		return action.publishEvent(payload);
	}

	/**
	 * Takes the leading number of an underscore-separated id with exactly three parts: "42_a_b"
	 * gives 42, while "42_a" or null gives null. A non-numeric first part throws
	 * NumberFormatException, which getPayload catches.
	 */
	private Integer getId(String evaId){
		Integer result = null;
		if(evaId != null) {
			String[] parts = evaId.split("_");
			if (parts.length == 3) {
				result = Integer.parseInt(parts[0]);
			}
		}
		return result;
	}

	public String getPayload(String rulesetName, String ruleName, SessionHelper sessionHelper){
		try {
			Map<String, Object> payloadMap = new HashMap<>();
			payloadMap.put("event_type", "RULE_FIRED_EVENT");
			payloadMap.put("event_time_in_millisecs", System.currentTimeMillis());
			payloadMap.put("rule_set_id", rulesetName);
			payloadMap.put("rule_id", ruleName);

			// The value is cast to String. A stored value of another type throws
			// ClassCastException, which is caught below, and the whole payload becomes null.
			String workItemEvaId = (String) super.getDataStore().getValue("workitem.id");
			Integer workItemId = getId(workItemEvaId);
			if(workItemId != null) {
				payloadMap.put("workitem_id", workItemId);
			}

			String workItemQueueEvaId = (String) super.getDataStore().getValue("workitem.queue.id");
			Integer workItemQueueId = getId(workItemQueueEvaId);
			if(workItemQueueId != null) {
				payloadMap.put("queue_id", workItemQueueId);
			}

			String queuedWorkTypeEvaId = (String) super.getDataStore().getValue("workitem.queuedWorkType.id");
			Integer queuedWorkTypeId = getId(queuedWorkTypeEvaId);
			if(queuedWorkTypeId != null) {
				payloadMap.put("queued_work_type_id", queuedWorkTypeId);
			}

			// Unlike the ids above, the channel id is read directly as an Integer, without going
			// through getId.
			Integer channelId = (Integer) super.getDataStore().getValue("workitem.workType.channelId");
			if(channelId != null) {
				payloadMap.put("channel_id", channelId);
			}

			String queuedWorkTypePreAllocatedEvaId = (String) super.getDataStore().getValue("workitem.preallocatedId");
			Integer queuedWorkTypePreAllocatedId = getId(queuedWorkTypePreAllocatedEvaId);
			if(queuedWorkTypePreAllocatedId != null) {
				payloadMap.put("preallocated_workitem_id", queuedWorkTypePreAllocatedId);
			}

			ObjectMapper mapper = new ObjectMapper();

			return mapper.writeValueAsString(payloadMap);
		}catch(JsonProcessingException e){
			sessionHelper.logError(e.toString());
		}
		catch(ActionDesingError e){
			sessionHelper.logError(e.toString());
		}
		catch(Exception e){
			sessionHelper.logError(e.toString());
		}
		// Reached only after an exception has been logged through sessionHelper, so callers must
		// handle a null payload.
		return null;
	}

	public String getRuleFiredEventJson(String rulesetName, String ruleId, Integer workItemId, Integer queueId, String contactType, Integer queuedWorktypeId) {

		Map<String, Object> payloadMap = new HashMap<>();
		payloadMap.put("event_type", "RULE_FIRED_EVENT");
		payloadMap.put("event_time_in_millisecs", System.currentTimeMillis());
		payloadMap.put("rule_set_id", rulesetName);
		payloadMap.put("rule_id", ruleId);
		// Zero counts as absent here, whereas getPayload drops only null; a workItemId of 0 leaves
		// workitem_id out.
		if (null != workItemId && workItemId != 0) {
			payloadMap.put("workitem_id", workItemId);
		}
		if (null != queueId && queueId != 0) {
			payloadMap.put("queue_id", queueId);
		}
		if(null != contactType) {
			payloadMap.put("channel_name", contactType);
		}
		if (null != queuedWorktypeId && queuedWorktypeId != 0) {
			payloadMap.put("queued_work_type_id", queuedWorktypeId);
		}

		ObjectMapper mapper = new ObjectMapper();

		try{
			return mapper.writeValueAsString(payloadMap);
		} catch (JsonProcessingException e) {
			// A serialization failure gives an empty string, where getPayload gives null.
			return "";
		}
	}
}

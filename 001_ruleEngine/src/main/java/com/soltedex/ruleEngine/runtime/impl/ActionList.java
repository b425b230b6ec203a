/*
 * Collects the actions produced during one rule run into two lists, one for processor actions and
 * one for deferred actions. Both add methods pass through canAddAction, so an action name is kept
 * only the first time it appears in either list, and later actions with that name are dropped
 * without notice.
 */
package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.runtime.IActionList;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.IDeferredAction;
import com.soltedex.ruleEngine.runtime.actions.params.IActionParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionList implements IActionList {
	
	private static final long serialVersionUID = 1L;
	
	private List<IDeferredAction<? extends IActionParameters>> deferredActionsList;
	private List<IActionProcessorAction> actionctionProcessorActionsList;
	
	/**
	 * Shared by both lists: a name first added as a processor action blocks a deferred action of
	 * the same name, and the reverse.
	 */
	private Set<String> duplicatesSet = new HashSet<String>();

	public ActionList() {
		super();
		this.actionctionProcessorActionsList = new ArrayList<IActionProcessorAction>();
		this.deferredActionsList = new ArrayList<IDeferredAction<? extends IActionParameters>>();
	}
	
	/**
	 * Accepts each action name only once.
	 */
	public boolean canAddAction(IAction<? extends IActionParameters> action){
		
		String actionName = action.getParameters().getActionName();
		// The check also claims the name, so calling this method on its own marks the name as
		// taken even if nothing is then added.
		if (!duplicatesSet.contains(actionName)){
			duplicatesSet.add(actionName);
			return true;
		}
		
		return false;
	}

	public void addLaunchProcessAction(IActionProcessorAction actionctionProcessorAction) {
		if (canAddAction(actionctionProcessorAction)){
			this.actionctionProcessorActionsList.add(actionctionProcessorAction);
		}
	}

	public Collection<IActionProcessorAction> getActionProcessorActionList() {
		// Returns the live list, not a copy.
		return this.actionctionProcessorActionsList;
	}
	
	public void addDeferredAction(IDeferredAction<? extends IActionParameters> deferredAction){
		if (canAddAction(deferredAction)){
			this.deferredActionsList.add(deferredAction);
		}
	}
	
	public Collection<IDeferredAction<? extends IActionParameters>> getDeferredActionList(){
		return this.deferredActionsList;
	}
}

package com.soltedex.ruleEngine.runtime.actions.datastore.impl;

import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;

/**
 * The internal data store is dedicated to a specific rule engine runtime execution. 
 * It is created from the Ruel facts which starts a rule task instance for the given rule and initial context.
 * The rule tasks are organized in a sequential order by nodes in a process. 
 * The initiator of one rule task execution is keeping for each executing rule task the container of the rule facts, the InternalDataStore, in which objects are executed.
 * The other node in sequence created a new association of their own nodes with the same internal data store. 
 * When any of the nodes in the process modify a data element in the data store, this can be read by all of them.  
 * TODO. In case the entity changed status are required, they will be just captured by read/write operations. How will this be treated? Different kind of entities in different data stores.
 */

public class InternalDataStore extends AbstractDataStore implements IDataStore {

  /**
   * Adds no behaviour of its own. The fact list, the Entity.field value map and placeholder
   * resolution all come from AbstractDataStore. A fixed serialVersionUID keeps the serialized form
   * stable.
   */
  private static final long serialVersionUID = 1L;
  
}

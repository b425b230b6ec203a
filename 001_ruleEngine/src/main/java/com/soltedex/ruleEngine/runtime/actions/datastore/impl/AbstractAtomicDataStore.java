/*
 * Holds a map from key to IAtomicFact, built from a plain key-to-value map, and serves reads and
 * writes by key. It also fills "[[:key:]]" placeholders in strings using values from any
 * IAtomicDataStore. Writing to an existing key changes that fact's value in place, so the fact
 * object held in the map stays the same. A new key gets an AtomicFact built with toSaveFact false,
 * so its constructor does not call setFact on this store.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore.impl;

import com.soltedex.ruleEngine.runtime.IRuleFacts;
import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.datastore.IAtomicDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.IAtomicFact;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class AbstractAtomicDataStore implements IRuleFacts, IAtomicDataStore<String, Object> {

  private static final long serialVersionUID = 1L;
  static final String START_PATTERN = "[[:";
  static final String END_PATTERN = ":]]";

  private final Map<String, IAtomicFact<String, Object>> atomicFactsMap =
      new HashMap<String, IAtomicFact<String, Object>>();

  public AbstractAtomicDataStore(Map<String, Object> factsMap) {
    for (Map.Entry<String, Object> entry : factsMap.entrySet()) {
      String key = entry.getKey();
      // Passing false stops the AtomicFact constructor from calling setFact on a store that is
      // still being built; the put adds the fact instead.
      atomicFactsMap.put(key, new AtomicFact(this, key, entry.getValue(), false));
    }
  }

  public Collection<IAtomicFact<String, Object>> getAtomicFacts() {
    // This is the HashMap's live values view, so later writes to this store show through it.
    return atomicFactsMap.values();
  }

  @Override
  public IAtomicFact<String, Object> getFact(String key) {
    return atomicFactsMap.get(key);
  }

  @Override
  public Map<String, Object> getFactsMap() {
    // The map holds fact objects, so each value is copied into a new map; later changes to the
    // store do not reach the returned map.
    Map<String, Object> results = new HashMap<String, Object>(atomicFactsMap.size());
    for (String key : atomicFactsMap.keySet()) {
      results.put(key, atomicFactsMap.get(key).getValue());
    }
    return results;
  }

  @Override
  public Object getValue(String key) {
    IAtomicFact<String, Object> fact = atomicFactsMap.get(key);
    if (fact != null) {
      return fact.getValue();
    }
    return null;
  }
  
  @Override
  public void setFact(IAtomicFact<String, Object> fact) {
    // When the key already exists, only the value is copied and the passed fact object is not
    // stored; otherwise the passed object itself becomes the entry.
    IAtomicFact<String, Object> oldFact = atomicFactsMap.get(fact.getKey());
    if (oldFact != null) {
      oldFact.setValue(fact.getValue());
    }
    else {
      atomicFactsMap.put(fact.getKey(), fact);
    }
  }
  
  @Override
  public boolean setValue(String key, Object value) {
    IAtomicFact<String, Object> fact = atomicFactsMap.get(key);
    if (fact != null) {
      fact.setValue(value);
    }
    else {
      fact = new AtomicFact(this, key, value, false);
      atomicFactsMap.put(key, fact);
    }
    // Both branches store the value, so the result is always true.
    return true;
  }
  
  @Override
  public boolean setValue(String key, IAtomicDataStore<String, Object> source) throws ActionDesingError  {
    // Reads the same key from source; a key that source lacks is stored here as null.
    return setValue(key, source.getValue(key));
  }

  protected static String resolveParamsString(String unresolvedParam,
      IAtomicDataStore<String, Object> dataStore) throws ActionDesingError {
    if (unresolvedParam == null) {
      return null;
    }
    String resolvedParam = unresolvedParam;
    int startPosition = unresolvedParam.indexOf(START_PATTERN);
    int endPosition = unresolvedParam.indexOf(END_PATTERN);
    // Resolves the first "[[:" ... ":]]" pair and then recurses on the result. Example: "a[[:x:]]b"
    // with x = 5 gives "a5b". If the first ":]]" comes before the first "[[:", the string is
    // returned unchanged.
    if (startPosition >= 0 && endPosition > 0 && endPosition > startPosition) {
      String resString =
          resolveValue(unresolvedParam.substring(startPosition + START_PATTERN.length(), endPosition), dataStore);
      resolvedParam =
          unresolvedParam.substring(0, startPosition) + resString
              + unresolvedParam.substring(endPosition + END_PATTERN.length(), unresolvedParam.length());
      // Running the method again on the new string resolves the next pair, and also any
      // placeholder that a substituted value brought in.
      resolvedParam = resolveParamsString(resolvedParam, dataStore);
    }
    return resolvedParam;
  }


  private static String resolveValue(String substrToSubsitute,
      IAtomicDataStore<String, Object> dataStore) throws ActionDesingError {
    // A missing key or a null value becomes an empty string, so "a[[:y:]]b" with no y gives "ab".
    String valueString = "";
    Object valueObject = dataStore.getValue(substrToSubsitute);
    if (valueObject != null) {
      valueString = valueObject.toString();
    }
    return valueString;
  }

}

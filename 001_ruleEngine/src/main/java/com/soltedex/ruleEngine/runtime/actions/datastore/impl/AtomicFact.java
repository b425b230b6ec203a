package com.soltedex.ruleEngine.runtime.actions.datastore.impl;

import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.datastore.IAtomicDataStore;
import com.soltedex.ruleEngine.runtime.actions.datastore.IAtomicFact;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents an atomic data element which has a key and a value. The key should be unique within a specific data store (e.g. InternalDataStore,
 * ExternaldataStore). The value can be any object.
 *
 * Such element can be kept in more types of data stores allowed in the rule engine (e.g. internal to the rule engine and on external dat store)
 * The key should uniquely identify the object in the given data store, within the given rule engine runtime.
 */
@Deprecated
public class AtomicFact implements IAtomicFact<String, Object> {

  /**
   * Also keeps key and value. Most operations below cast the value to the type they need.
   */
  private String key;
  private Object value;

  private static final Logger LOGGER = LoggerFactory.getLogger(AtomicFact.class);

  /**
   * Constructor for new fact with given value for the given key. When created, it is added to the registered data store.
   *
   * @param dataStore Data store to which this fact belong. When creating the fact, it is added into the data store.
   * @param key Key used to uniquely identify this fact in the data store.
   * @param value Value corresponded for the given key.
   */
  public AtomicFact(IAtomicDataStore<String, Object> dataStore, String key, Object value) {
    this(dataStore, key, value, true);
  }

  /**
   * Constructor for new fact with given value for the given key. When created, it is added to the registered data store.
   *
   * @param dataStore Data store to which this fact belong. When creating the fact, it is added into the data store.
   * @param oldFact Old fact instance which have the new instance to be derived from.
   * @param newKey New key as part of the constructor.
   */
  public AtomicFact(IAtomicDataStore<String, Object> dataStore, IAtomicFact<String, Object> oldFact, String newKey) {
    // Copies only the value. oldFact stays under its own key.
    this(dataStore, newKey, oldFact.getValue(), true);
  }

  /**
   * Constructor for new fact with given value for the given key. When created, it is added to the registered data store.
   *
   * @param dataStore Data store to which this fact belong. When creating the fact, it is added into the data store.
   * @param key Key used to uniquely identify this fact in the data store.
   * @param value Value corresponded for the given key.
   * @param toSaveFact If set to true, it will add this fact to the data store, otherwise it will not be added.
   */
  public AtomicFact(IAtomicDataStore<String, Object> dataStore, String key, Object value, boolean toSaveFact) {
    this.key = key;
    this.value = value;
    // If setFact throws, the error is logged and the fact still exists, just not registered.
    if (toSaveFact) {
      try {
        // With AbstractAtomicDataStore, an existing key keeps its old fact, which takes this
        // value, and this instance isn't stored.
        dataStore.setFact(this);
      }
      catch (ActionDesingError e) {
        e.printStackTrace();
        LOGGER.error("Unable to create AtomicFact", e);
      }
    }
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void setValue(Object value) {
    this.value = value;
  }

  @Override
  public int compare(Integer o) {
    // The compare and string methods cast the value. A value of another type throws
    // ClassCastException, and a null value throws NullPointerException.
    Integer value = (Integer) getValue();
    return value.compareTo(o);
  }


  @Override
  public int compare(Double o) {
    Double value = (Double) getValue();
    return value.compareTo(o);
  }

  @Override
  public int compare(String o) {
    String value = (String) getValue();
    return value.compareTo(o);
  }

  @Override
  public String toString() {
    return this.key + ": " + String.valueOf(this.value) + " - " + super.toString();
  }

  @Override
  public int compare(Date o) {
    Date value = (Date) getValue();

    return value.compareTo(o);

  }

  @Override
  public Boolean between(Date startDate, Date endDate) {
    Date value = (Date) getValue();
    // Both ends are inclusive.
    return (value.equals(startDate) || value.after(startDate) )  && (value.equals(endDate) || value.before(endDate));
  }

  @Override
	public Boolean dateWithin(Integer value, String unit) {
		// Only "Days" is recognized, in any letter case. Any other unit returns false. The result
		// is true when the date plus the given number of days is at or before now. Example: a date
		// ten days ago with value 7 gives true.
		boolean within = false;
		if (unit.equalsIgnoreCase("Days")) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((Date) getValue());
			calendar.add(Calendar.DAY_OF_MONTH, value);
			Calendar currentCalendar = Calendar.getInstance();
			if (calendar.before(currentCalendar) || calendar.equals(currentCalendar)) {
				within = true;
			}

		}

		return within;
	}


  @Override
  public Boolean startsWtih(String o) {
    String value = (String) getValue();
    return value.startsWith(o);
  }


  @Override
  public Boolean endWtih(String o) {
    String value = (String) getValue();
    return value.endsWith(o);
  }

  @Override
  public Boolean contains(String o) {
    String value = (String) getValue();
    return value.contains(o);
  }

  @Override
  public Boolean notContains(String o) {
    String value = (String) getValue();
    return !value.contains(o);
  }

  @Override
  public Boolean matchesRegEx(String o) {
    String value = (String) getValue();
    return value.matches(o);
  }

  @Override
  public Boolean notMatchesRegEX(String o) {
    String value = (String) getValue();
    return !value.matches(o);
  }

  /*******
   * Only for INT fact type
   */

  @Override
  public Boolean between(Integer startInteger, Integer endInteger) {
    Integer value = (Integer) getValue();
    return (startInteger <= value && value <=endInteger);
  }


  @Override
  public Integer ageCompare(Integer limit, String unit) {
    // The value is read as minutes. Example: 2 Days is 2*24*60 = 2880, and 3 Hours is 180. Any
    // other unit takes the limit as minutes. This is int arithmetic, so a limit above 1,491,308
    // days wraps around.
    int limitInMin=limit;
    if(unit.equalsIgnoreCase("Days")) {
      limitInMin = limit*(24)*(60);
    }else if(unit.equalsIgnoreCase("Hours")) {
      limitInMin = limit*(60);
    }

    Integer age = (Integer) getValue();
    return (age < limitInMin ? -1 : age > limitInMin ? 1 : 0);
  }

  @Override
  public Boolean ageLessThan(Integer limit, String unit) {
    return (ageCompare(limit, unit) < 0);
  }

  @Override
  public Boolean ageGreaterThan(Integer limit, String unit) {
    return (ageCompare(limit, unit) > 0);
  }

  @Override
  public Boolean ageEqualsTo(Integer limit, String unit) {
    return (ageCompare(limit, unit) == 0);
  }

  @Override
  public Boolean ageBetween(Integer limitStart, Integer limitEnd, String unit) {
    // Both bounds are inclusive, in the units resolved by ageCompare.
    return (ageGreaterThan(limitStart, unit) || ageEqualsTo(limitStart, unit)) &&  ( ageLessThan(limitEnd, unit) || ageEqualsTo(limitEnd, unit));
  }

  @Override
  public Boolean ageWithin(Integer age, Integer limit, String unit) {
    int limitInMin=limit;
    // This is now in whole minutes since the epoch. The result is true when age (a minute
    // timestamp) plus the limit is at or before now. Example: age = now - 90, with 1 Hours (60),
    // gives true.
    int currentTimeInMin = (int)(Calendar.getInstance().getTimeInMillis()/(1000*60));

    if(unit.equalsIgnoreCase("Days")) {
      limitInMin = limit*(24)*(60);
    }else if(unit.equalsIgnoreCase("Hours")) {
      limitInMin = limit*(60);
    }

    if((age + limitInMin) <=  ( currentTimeInMin)) {
      return true;
    }

    return false;
  }



}

/*
 * Deprecated key-value fact that carries comparison and matching checks: compare overloads for
 * Integer, Double, String and Date returning int, string tests for prefix, suffix, containment and
 * regular expressions, date and integer range checks, and age checks measured in a unit given as a
 * string.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore;

import java.util.Date;

@Deprecated
public interface IAtomicFact<K,V>
{

    public K getKey();
    public V getValue();
    public void setValue(V aValue);

    public int compare(Integer o);
    public int compare(Double o);
    public int compare(String o);
    public int compare(Date o);
    /**
     * These checks return boxed Boolean rather than boolean, so an implementation can return null
     * and unboxing it would throw.
     */
    public Boolean between(Date startDate, Date endDate);
    public Boolean dateWithin(Integer value, String unit);
    public Boolean startsWtih(String o);
    public Boolean endWtih(String o);
    public Boolean contains(String o);
    public Boolean notContains(String o);
    public Boolean matchesRegEx(String o);
    public Boolean notMatchesRegEX(String o);
    public Boolean between(Integer startInteger, Integer endInteger);
    /**
     * ageCompare returns an Integer ordering, while the age checks below it return Boolean.
     */
    public Integer ageCompare(Integer limit, String unit);
    public Boolean ageLessThan(Integer limit, String unit);
    public Boolean ageGreaterThan(Integer limit, String unit);
    public Boolean ageEqualsTo(Integer limit, String unit);
    public Boolean ageBetween(Integer limitStart, Integer limitEnd, String unit);
    public Boolean ageWithin(Integer age, Integer limit, String unit);
}

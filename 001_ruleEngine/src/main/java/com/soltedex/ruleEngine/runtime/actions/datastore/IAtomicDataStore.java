/*
 * Deprecated key-value store that gets and sets values by key, accepts a nested store as a value,
 * and reads or writes whole atomic facts. It also gives a map view of all facts. Every accessor
 * except getFactsMap declares ActionDesingError.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore;

import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;

import java.util.Map;

@Deprecated
public interface IAtomicDataStore<K, V>
{

    public V getValue(K key) throws ActionDesingError;

    public boolean  setValue(K key, V value) throws ActionDesingError;

    public boolean setValue(K key, IAtomicDataStore<K, V> value) throws ActionDesingError;

    public void setFact(IAtomicFact<K, V> atomicFact) throws ActionDesingError;

    public IAtomicFact<K, V> getFact(K key) throws ActionDesingError;

    public Map<K, V> getFactsMap();
}

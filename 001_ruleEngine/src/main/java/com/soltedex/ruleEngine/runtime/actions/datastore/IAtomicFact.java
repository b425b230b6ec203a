package com.soltedex.ruleEngine.runtime.actions.datastore;

/**
 * The key is read-only; only the value can be replaced.
 */
@Deprecated
public interface IAtomicFact<K,V>
{

    public K getKey();
    public V getValue();
    public void setValue(V aValue);
}

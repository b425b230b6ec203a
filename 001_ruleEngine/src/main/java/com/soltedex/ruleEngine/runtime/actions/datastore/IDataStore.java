/*
 * Path-addressed store of values, where a path can hold a plain object or a nested IDataStore.
 * Each accessor declares ActionDesingError.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore;

import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;

public interface IDataStore
{
public Object getValue(String path)throws ActionDesingError;

public boolean setValue(String path, Object value) throws ActionDesingError;

public boolean setValue(String path, IDataStore value) throws ActionDesingError;

}

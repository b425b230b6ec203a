package com.soltedex.ruleEngine.runtime.actions.datastore.impl;

import com.soltedex.ruleEngine.runtime.actions.ActionDesingError;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;

/**
 * The external data store represents a store dedicated to keep data outside the BRE.
 * Such data store can be used to send data to external systems (e.g. push notification system).
 * Limitations:
 *  - getValue(...) method is not implemented for this version as it is not clear the use case that need to use it.
 *  - setValue(...) method is implemented for setting parameters for send event service.
 *  TODO: add send event service and test to verify that the parameters, registered in the key string, are resolved against internal data store.
 */
public class ExternalDataStore implements IDataStore {

    static final long serialVersionUID = 1L;

    @Override
    public IDataStore getValue(String key) throws ActionDesingError {
        // Reads and plain writes always throw. Only the source-based setValue does any work.
        throw new ActionDesingError("not impemented");
    }

    @Override
    public boolean setValue(String originalURL, Object unneeded) throws ActionDesingError {
        throw new ActionDesingError("not impemented");
    }

    /**
     * TODO: this method should resolve every entity.field registered in the URL string with their corresponded values
     */
    @Override
    public boolean setValue(String originalURL, IDataStore source) throws ActionDesingError {
        // Resolves placeholders against source and returns whether any text remains. The result
        // isn't stored or sent anywhere. An empty URL gives false.
        String resultedURL = AbstractDataStore.resolveParamsString(originalURL, source);
        return !resultedURL.isEmpty();
    }
    

}

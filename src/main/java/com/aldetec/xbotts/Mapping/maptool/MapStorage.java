/*
 * Declares map load and store calls; both method bodies are empty, so calling them does nothing.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.schema.SchemaResource;

public class MapStorage {

    public void load(String systemId) {
    }

    public void store(String mapURI, SchemaResource sourceSR, SchemaResource targetSR) {
    }
}

/*
 * Loads the Castor mapping for BPML once from the classpath resource at location, then hands the
 * same Mapping to every later parser and serializer call.
 */
package com.aldetec.bie.bpm.bpml.binding.mapping;

import java.net.URL;

import org.exolab.castor.mapping.Mapping;

public abstract class Map {
    public static final String location = "/com/aldetec/bie/bpm/bpml/binding/mapping/bpml.xml";

    static Mapping mapping = null;

    public static Mapping getMapping() throws Exception {
        if(mapping == null) {
            Mapping loaded = new Mapping();
            URL url = Map.class.getResource(location);
            loaded.loadMapping(url);
            // Assigned only after loadMapping succeeds, so a failed load leaves the field null and
            // the next call retries.
            mapping = loaded;
        }
        return mapping;
    }
}

/*
 * Abstract factory whose newInstance always returns the default serializer factory.
 */
package com.aldetec.bie.bpm.bpml.binding;

public abstract class BPMLSerializerFactory {

    public static BPMLSerializerFactory newInstance() {
        return new DefaultBPMLSerializerFactory();
    }

    public abstract BPMLSerializer newBPMLSerializer();

}

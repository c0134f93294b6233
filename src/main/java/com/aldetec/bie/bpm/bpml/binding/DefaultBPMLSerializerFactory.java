package com.aldetec.bie.bpm.bpml.binding;

public class DefaultBPMLSerializerFactory extends BPMLSerializerFactory {

    /**
     * Returns a new <code>DefaultBPMLSerializer</code> object.
     * @see com.aldetec.bie.bpm.bpml.binding.BPMLSerializerFactory#newBPMLSerializer()
     */
    public BPMLSerializer newBPMLSerializer() {
        // Each call returns a new serializer. None are cached or shared.
        return new DefaultBPMLSerializer();
    }

}

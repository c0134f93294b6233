/*
 * Writes BPML Package and Process objects as XML through Castor. The File and path-string
 * overloads open a FileWriter, delegate to the matching Writer overload, and close the file in a
 * finally block, so the file is released even when marshalling throws. Both Writer overloads
 * funnel into one private method that marshals with the mapping shared through Map.
 */
package com.aldetec.bie.bpm.bpml.binding;

import com.aldetec.bie.bpm.bpml.binding.mapping.Map;
import com.aldetec.bie.bpm.bpml.lang.Package;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;

public class DefaultBPMLSerializer implements BPMLSerializer {

    /**
     * Protected, so code outside this package obtains instances through
     * DefaultBPMLSerializerFactory.
     */
    protected DefaultBPMLSerializer() {
    }

    /**
     * @see com.aldetec.bie.bpm.bpml.binding.BPMLSerializer#serialize(Package, Writer)
     */
    public void serialize(Package pack, Writer out) throws Exception {
        // The caller's Writer is not closed here, so ownership of it stays with the caller.
        this.serializeObject(pack, out);
    }

    /**
     * @see com.aldetec.bie.bpm.bpml.binding.BPMLSerializer#serialize(Package, String)
     */
    public void serialize(Package pack, String out) throws Exception {
        // FileWriter creates or truncates the file and encodes text in the platform default
        // charset.
        Writer w = new FileWriter(out);
        try {
            this.serialize(pack, w);
        } finally {
            w.close();
        }
    }

    /**
     * @see com.aldetec.bie.bpm.bpml.binding.BPMLSerializer#serialize(Package, File)
     */
    public void serialize(Package pack, File out) throws Exception {
        Writer w = new FileWriter(out);
        try {
            this.serialize(pack, w);
        } finally {
            w.close();
        }
    }

    /**
     * @see com.aldetec.bie.bpm.bpml.binding.BPMLSerializer#serialize(Process, String)
     */
    public void serialize(Process proc, String out) throws Exception {
        Writer w = new FileWriter(out);
        try {
            this.serialize(proc, w);
        } finally {
            w.close();
        }
    }

    /**
     * @see com.aldetec.bie.bpm.bpml.binding.BPMLSerializer#serialize(Process, Writer)
     */
    public void serialize(Process proc, Writer out) throws Exception {
        this.serializeObject(proc, out);
    }

    /**
     * @see com.aldetec.bie.bpm.bpml.binding.BPMLSerializer#serialize(Process, File)
     */
    public void serialize(Process proc, File out) throws Exception {
        Writer w = new FileWriter(out);
        try {
            this.serialize(proc, w);
        } finally {
            w.close();
        }
    }

    /**
     * Serializes an object to a stream (<code>Writer</code>).
     *
     * @param obj Object to serialize.
     * @param out <code>Writer</code>. Stream to be serialized to.
     */
    private void serializeObject(Object obj, Writer out) throws Exception {
        // A new Marshaller is built on each call because each one is bound to the Writer it was
        // constructed with.
        Marshaller m = new Marshaller(out);
        Mapping 	map = Map.getMapping();
        // The mapping must be set before marshal, so the object is written with the BPML element
        // names rather than Castor's default introspected names.
        m.setMapping(map);
        m.marshal(obj);
    }	

}

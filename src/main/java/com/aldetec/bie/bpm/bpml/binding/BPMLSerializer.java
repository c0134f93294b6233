/*
 * Contract for writing a BPML Package or Process as XML, where each model type can go to a
 * caller's Writer, to a file named by a path string, or to a File.
 */
package com.aldetec.bie.bpm.bpml.binding;

import com.aldetec.bie.bpm.bpml.lang.Package;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;

import java.io.File;
import java.io.Writer;

public interface BPMLSerializer {

    public void serialize(Package pack, Writer out) throws Exception;

    public void serialize(Package pack, String out) throws Exception;

    public void serialize(Package pack, File out) throws Exception;

    public void serialize(Process proc, Writer out) throws Exception;

    public void serialize(Process proc, String out) throws Exception;

    public void serialize(Process proc, File out) throws Exception;
}

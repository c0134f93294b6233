/*
 * Declares the two entry points that read a BPML XML document, given as a URL string, into a
 * Process or a Package.
 */
package com.aldetec.bie.bpm.bpml.binding;

import com.aldetec.bie.bpm.bpml.lang.Package;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;

public interface BPMLParser {
    public Process parseProcess(String uristring) throws Exception;

    public Package parsePackage(String uristring) throws Exception;
}

/*
 * Reads BPML documents with Castor. Both public methods pass the URL string to one private helper,
 * which unmarshals it using the mapping shared through Map and returns the result for the caller
 * to cast to the type it asked for.
 */
package com.aldetec.bie.bpm.bpml.binding;

import com.aldetec.bie.bpm.bpml.binding.mapping.Map;
import com.aldetec.bie.bpm.bpml.lang.Package;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;

import java.net.URL;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class DefaultBPMLParser implements BPMLParser {

    /**
     * Protected, so code outside this package obtains instances through DefaultBPMLParserFactory
     * or a subclass.
     */
    protected DefaultBPMLParser() {
    }

    public Process parseProcess(String uristring) throws Exception {
        // Throws ClassCastException when the document's root element maps to a class other than
        // Process.
        return (Process) this.unmarshall(uristring);
    }

    public Package parsePackage(String uristring) throws Exception {
        return (Package) this.unmarshall(uristring);
    }

    /**
     * Unmarshalls an object from a URL using the BPML Castor mapping.
     * 
     * @param uri URL string.
     * @return the unmarshalled object
     * @throws Exception
     */
    private Object unmarshall(String uri) throws Exception {
        Mapping			map = Map.getMapping();
        // A string with no scheme, such as a bare file path, fails here with MalformedURLException
        // before any parsing starts.
        URL					url = new URL(uri);
        Unmarshaller	unmarshaller = new Unmarshaller(map);
        // The input source carries only a system id, so the parser opens and reads the URL itself.
        InputSource		ins = new InputSource(url.toExternalForm());

        return unmarshaller.unmarshal(ins);
    }
}

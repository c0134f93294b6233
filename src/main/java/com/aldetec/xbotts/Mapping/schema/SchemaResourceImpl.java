/*
 * Holds one schema resource's location and links. Setting the file also derives its URL, and
 * includes keep their order of addition.
 */
package com.aldetec.xbotts.Mapping.schema;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SchemaResourceImpl implements SchemaResource {

    URL schemaURL;
    File schemaFile;

    public URL getSchemaURL() {
        return schemaURL;
    }

    public void setSchemaURL(URL schemaURL) {
        this.schemaURL = schemaURL;
    }

    public File getSchemaFile() {
        return schemaFile;
    }

    /**
     * Replaces both the file and, through File.toURL, the URL, so a URL set earlier is
     * overwritten.
     */
    public void setSchemaFile(File schemaFile) {
        this.schemaFile = schemaFile;
        try {
          schemaURL = schemaFile.toURL();
        } catch(MalformedURLException ex) {

        }
    }

    /**
     * Shared zero-length array passed to toArray so that the result is typed SchemaResource[].
     * With no includes, this same array is returned.
     */
    static final SchemaResource[] empty = new SchemaResource[0];
    ArrayList includes = new ArrayList();
    public SchemaResource[] getIncludes() {
        return (SchemaResource[])includes.toArray(empty);
    }

    /**
     * Stays null unless setOwner is called.
     */
    SchemaResource owner = null;

    String includePath;
    public SchemaResource getOwner() {
        return owner;
    }

    public void includeResource(SchemaResource resource) {
        this.includes.add(resource);
    }

    public void setOwner(SchemaResource owner) {
        this.owner = owner;
    }

    public String getIncludePath() {
        return includePath;
    }

    public void setIncludePath(String includePath) {
        this.includePath = includePath;
    }
}

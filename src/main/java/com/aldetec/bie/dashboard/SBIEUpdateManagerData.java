package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SBIEPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/** Representation of the data backing the SBIE upgrade page. */
public class SBIEUpdateManagerData {
    ArrayList pkg;
    ArrayList statusList;
    int selectedOID;
    
    ArrayList selectedNames;
    String selectedDescription;
    String selectedPackageName;
    boolean hasPackageIndex;
    
    String errorMessage;
    
    public SBIEUpdateManagerData() {
        pkg=new ArrayList();
        statusList=new ArrayList();
        selectedOID=-1;
        selectedNames=new ArrayList();
        selectedDescription="(This package has no description)";
        selectedPackageName="";
        hasPackageIndex=false;
        errorMessage=null;
    }

    /** Creates an initialized data model. */    
    public static SBIEUpdateManagerData getDefault() {
        SBIEUpdateManagerData def=new SBIEUpdateManagerData();
        def.initialize();
        return def;
    }
    
    /** Is some package selected? */
    public boolean isSomePackageSelected() {
        return selectedOID!=-1;
    }
        
    /** The OID of the package. */
    public int getSelectedPackageOID() {
        return selectedOID;
    }
    
    /** Number of packages. */    
    public int getPackageCount() { return pkg.size(); }
    
    /** Name of the package at given row, or "" if no such row. */
    public String getPackageFileName(int index) {
        if (index>=pkg.size()) return "";
        SBIEPackage p=(SBIEPackage)pkg.get(index);
        if (p.getFileName()==null) return "";
        return SBIEUserManager.escapeAttr(p.getFileName());
    }
    
    /** OID of the package at given row, or -1 if no such row. */
    public int getPackageOID(int index) {
        if (index>=pkg.size()) return -1;
        SBIEPackage p=(SBIEPackage)pkg.get(index);
        return p.getOID();
    }
    
    /** Is package corresponding to index selected? */
    public boolean isPackageSelected(int index) {
        if (index>=pkg.size()) return false;
        SBIEPackage p=(SBIEPackage)pkg.get(index);
        return p.getOID()==selectedOID;
    }
    
    /** Name of currently selected package. */
    public String getSelectedPackageName() {
        return SBIEUserManager.escapeAttr(selectedPackageName);
    }
    
    /** Name of currently selected package, ready for encoding as URI param. */
    public String getSelectedPackageNameForURI() {
        try {
            return java.net.URLEncoder.encode(selectedPackageName,"UTF-8");
        } catch (java.io.UnsupportedEncodingException stupid) {
            SM.warning(stupid);
            return selectedPackageName;
        }
    }
    
    /** 
     * Does this SBIEUpdateManagerData contain an index of the currently selected
     * package?
     */
    public boolean hasPackageIndex() {
        return hasPackageIndex;
    }
     /** Package description of the currently selected package. */
    public String getPackageDescription() { return SBIEUserManager.escapeAttr(selectedDescription); }
    
    /** Returns the number of entries in the index. */
    public int getPackageIndexCount() { return selectedNames.size(); }
    
    /** Returns the name for the given index, ot "" if no such index. */
    public String getPackageIndexName(int index) {
        if (index>=selectedNames.size()) return "";
        String name=(String)selectedNames.get(index);
        if (name==null) return "";
        return name;
    }

    /** Initializes the data model. */
    public void initialize() {
        readPackageList();
    }
    
    /** Reads the package list. */
    void readPackageList() {
        pkg.clear();
        try {
            Iterator it=SBIEPackage.findAll().iterator();
            while (it.hasNext()) pkg.add(it.next());
        } catch (SQLException e) {
            setError("Unknown error listing packages.");
            SM.debug("Error listing SBIE packages: "+e);
            SM.warning(e);
        } catch (java.io.IOException e) {
            setError("Unknown error listing packages.");
            SM.debug("Error listing SBIE packages: "+e);
            SM.warning(e);
        }
    }
    
    /** 
     * Creates an index of the selected package. If no package selected then
     * nothing happens. If package selected but we can't read its contents then
     * we set some error message and do not create an index.
     */
    public void createPackageIndex() {
        if (selectedOID==-1) return;
        SBIEPackage selpkg=null;
        Iterator it=pkg.iterator();
        while (it.hasNext()) {
            SBIEPackage neo=(SBIEPackage)it.next();
            if (neo.getOID()==selectedOID) {
                selpkg=neo;
                break;
            }
        }
        if (selpkg==null) {
            setError("Unknown error listing package contents.");
            return;
        }
        selectedPackageName=selpkg.getFileName();
        // list the jar entries
        selectedNames.clear();
        try {            
            java.util.jar.JarInputStream jario=new java.util.jar.JarInputStream(
                selpkg.getJarContentsAsStream()
            );
            try {
            java.util.jar.JarEntry file=null;
            while ((file=jario.getNextJarEntry())!=null) {
                // extract package description if found
                if (file.getName().equals("META-INF/description.sbie")) {
                    Properties descprop=new Properties();
                    descprop.load(jario);
                    String desc=descprop.getProperty("description");
                    if (desc!=null) selectedDescription=desc;
                }
                selectedNames.add(file.getName());
            }
            } finally {
                jario.close();
            }
            hasPackageIndex=true;
        } catch (SQLException e) {
            setError("Unknown error listing package contents.");
            SM.debug("Could not read SBIE package contents as JAR: "+e);
            SM.warning(e);
        } catch (java.io.IOException e) {
            setError("Unknown error listing package contents.");
            SM.debug("Could not read SBIE package contents as JAR: "+e);
            SM.warning(e);
        }
    }
    
    // --- ERROR MANAGEMENT --- //

    public boolean hasError() { return errorMessage!=null; }
    public String getError() { return errorMessage; }
    public void setError(String message) { 
        if (errorMessage!=null) {
            errorMessage=errorMessage+" <BR> "+message;
        } else {
            errorMessage=message; 
        }
    }

}

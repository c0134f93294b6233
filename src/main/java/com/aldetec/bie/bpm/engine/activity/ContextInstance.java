package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Context;
import com.aldetec.bie.bpm.bpml.lang.Property;
import com.aldetec.bie.bpm.bpml.lang.Value;
import com.aldetec.bie.commons.xmldb.XMLDBFacade;
import com.aldetec.toolkit.XMLTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.xmldb.api.modules.XMLResource;

/**
 * Holds the properties of a running activity. Contexts are hierarchical:
 * lookups that fail locally fall back to the parent context.
 */
public class ContextInstance {
    /**
     * The definition this instance was built from. getContextDefinition returns it as is.
     */
    private Context context;


    /**
     * @param context
     */
    public ContextInstance(Context context) {

        // A null definition yields an empty context with no properties.
        if (context != null) {
            Iterator iter = context.getProperties().iterator();

            while (iter.hasNext()) {
                Property p = (Property) iter.next();
                // parentContext is still null here. A name repeated in the definition therefore
                // updates the first entry in place instead of adding a second one.
                this.setProperty(p);
            }
        }

        this.context = context;
    }


    /**
     * Keyed by the property name as given, including any "inst:" prefix.
     */
    private Map properties = new HashMap();


    private String packageNS = null;


    /**
     * @return The packageNS value
     */
    public String getPackageNS() {
        // A locally set value shadows the parent's. Otherwise the value comes from the nearest
        // ancestor.
        if (packageNS != null)
            return packageNS;
        else
            return parentContext.getPackageNS();
    }


    /**
     * Sets the packageNS attribute of the ContextInstance object
     *
     * @param packageNS The new packageNS value
     */
    public void setPackageNS(String packageNS) {
        this.packageNS = packageNS;
    }


    private String processId = null;


    /**
     * @return The processId value
     */
    public String getProcessId() {
        if (processId != null)
            return processId;
        else
            return parentContext.getProcessId();
    }


    /**
     * Sets the processId attribute of the ContextInstance object
     *
     * @param processId The new processId value
     */
    public void setProcessId(String processId) {
        this.processId = processId;
    }


    /**
     * If the name resolves anywhere in the chain, that existing Property is updated in place and p
     * is not stored. This includes a Property held by a parent. Only an unknown name adds p to
     * this context's map.
     */
    public synchronized void setProperty(Property p) {

        try {
            Property property = getProperty(p.getName());
            property.setValue(p.getValue());
            property.setFormatter(p.getFormatter());
        } catch (PropertyNotDefinedException pnde) {
            properties.put(p.getName(), p);
        }
    }


    /**
     * Gets the property attribute of the ContextInstance object.
     * The local context is searched first (plain name, then with the
     * "inst:" prefix), then the parent context.
     *
     * @param name Description of the Parameter
     * @return The property value
     * @exception PropertyNotDefinedException Description
     */
    public synchronized Property getProperty(String name) throws PropertyNotDefinedException {
        Property prop = (Property) properties.get(name);

        if (prop == null) {
            // This fallback lets activities write "iteration" for the "inst:iteration" entry that
            // the loop activities set.
            prop = (Property) properties.get("inst:" + name);

            if (prop != null) {
                return prop;
            }

            if (parentContext != null) {
                // The parent repeats both local lookups, so the prefix fallback applies at every
                // level.
                return parentContext.getProperty(name);
            }

            throw new PropertyNotDefinedException("No property found for: " + name);
        }

        return prop;
    }

    ContextInstance parentContext = null;


    /**
     * Sets the parentContext attribute of the ContextInstance object
     *
     * @param parentContext The new parentContext value
     */
    public void setParentContext(ContextInstance parentContext) {
        this.parentContext = parentContext;
    }


    /**
     * Saves a string directly into a resource within the db.
     *
     * @param name   The feature to be added to the Property attribute
     * @param value  The feature to be added to the Property attribute
     * @param format The feature to be added to the Property attribute
     * @exception Exception Description
     */
    public void setProperty(String name, String value, String format) throws Exception {
        XMLDBFacade xmldb = XMLDBFacade.newInstance();
        XMLResource resource = null;

        // format must be non-null. Any value other than "StandardXML" passes true as the last
        // createResource argument.
        if (format.equals("StandardXML")) {
            resource = xmldb.createResource(value, name, true, false);
        } else {
            resource = xmldb.createResource(value, name, true, true);
        }

        /*
         *  To save the resource in the database, a property must be
         *  established for it. This involves doing a property lookup.
         */
        Value v = new Value();

        v.setXMLResource(resource);

        Property property = null;

        try {
            // As with setProperty(Property), an existing name is overwritten in place, even when
            // it lives in a parent context.
            property = getProperty(name);
            property.setValue(v);
            property.setFormatter(format);
        } catch (PropertyNotDefinedException ex) {
            /*
             *  If the property cannot be found, then we must create it.
             */
            property = new Property();
            property.setName(name);
            property.setValue(v);
            property.setFormatter(format);
            setProperty(property);
        }
    }


    /**
     * Sets the property attribute of the ContextInstance object
     *
     * @param name  The new property value
     * @param value The new property value
     * @exception Exception Description
     */
    public void setProperty(String name, String value) throws Exception {
        // Plain strings are stored with the "StandardRaw" formatter.
        setProperty(name, value, "StandardRaw");
    }


    /**
     * Gets the propertyValue attribute of the ContextInstance object
     *
     * @param name Description of the Parameter
     * @return The propertyValue value
     * @exception Exception Description
     */
    public String getPropertyValue(String name) throws Exception {
        Property p = this.getProperty(name);

        Value v = p.getValue();

        XMLResource r = v.getXMLResource();
        String text = null;
        Node node = r.getContentAsDOM();
        // Returns the text of the stored resource's DOM content, not the raw string that was
        // saved.
        text = XMLTools.getNodeText(node);

        return text;
    }


    /**
     * This method returns a non copy of the Property Map.
     *
     * @return the property map.
     */
    protected Map getPropertyMap() {
        // Callers share this map, so their changes go straight into the context.
        return properties;
    }


    /**
     * Gets the contextDefinition attribute of the ContextInstance object
     *
     * @return The contextDefinition value
     */
    public Context getContextDefinition() {
        return context;
    }


    volatile boolean abort = false;


    /**
     * Returns the value of abort.
     *
     * @return boolean
     */
    public boolean shouldAbort() {

        // Only the root context's flag counts. setAbortFlag on a context that has a parent does
        // not change what shouldAbort returns.
        if (parentContext != null)
            return parentContext.shouldAbort();
        else
            return abort;
    }


    /**
     * Sets the value of abort.
     *
     * @param abort The value to assign abort.
     */
    public void setAbortFlag(boolean abort) {
        this.abort = abort;
    }


    volatile boolean exceptionOccurred = false;


    /**
     * @return The exceptionOccurred value
     */
    public boolean exceptionOccurred() {
        // Unlike abort, this flag is local and never read from the parent.
        return exceptionOccurred;
    }


    /**
     * Sets the exceptionOccurred attribute of the ContextInstance object
     *
     * @param value The new exceptionOccurred value
     */
    public void setExceptionOccurred(boolean value) {
        exceptionOccurred = value;
    }
}

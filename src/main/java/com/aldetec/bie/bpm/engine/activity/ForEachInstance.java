/*
 * Runs a list of child activities once for each XML resource selected from a source property. The
 * select expression is applied to that property's resource. Each item gets its own sub context,
 * linked to this activity's context as parent. The sub context holds the zero-based iteration
 * number and the item's content.
 */
package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Property;
import com.aldetec.bie.bpm.bpml.lang.Value;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.commons.xmldb.XMLDBFacade;

import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.modules.XMLResource;

public class ForEachInstance extends AbstractActivityInstance {
    /**
     * @exception Exception
     */
    public void active() throws Exception {
        ForEach forEach = (ForEach) this.getActivity();
        String formatter = forEach.getFormatter();

        if ((formatter == null) || formatter.equals("")) {
            // Without a formatter, each item is stored as StandardXML rather than StandardRaw.
            formatter = "StandardXML";
        }


        // The lookup falls back through parent contexts and throws PropertyNotDefinedException if
        // nothing matches.
        Property property = context.getProperty(forEach.getSource().getProperty());

        XMLDBFacade xmldb = XMLDBFacade.newInstance();

        XMLResource resource = property.getValue().getXMLResource();

        ResourceSet rs = xmldb.getResourceSet(resource, forEach.getSelect());

        ResourceIterator iter = rs.getIterator();

        /*
         *  Iterate over the selected resources, running the activities
         *  once per resource in a fresh sub context.
         */
        int count = 0;

        while (iter.hasMoreResources()) {
            // Checked before every item, so an abort stops the loop between items.
            this.checkAbortFlag();

            // A fresh context per item keeps one iteration's properties from leaking into the
            // next. Lookups that miss still reach the outer context.
            ContextInstance subContext = new ContextInstance(forEach.getContext());

            subContext.setParentContext(context);

            // Stored under "inst:iteration", which getProperty also finds for the plain name
            // "iteration".
            subContext.setProperty("inst:iteration", Integer.toString(count));


            Value v = new Value();

            XMLResource r = (XMLResource) iter.nextResource();

            subContext.setProperty("inst:current", (String) r.getContent(), formatter);

            SM.debug("ForEach: Running activities. Count: " + count);

            runActivities(forEach.getActivities(), subContext);

            ++count;
        }
    }
}

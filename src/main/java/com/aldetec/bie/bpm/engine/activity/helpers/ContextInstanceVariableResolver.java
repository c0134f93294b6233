/*
 * Resolves expression variable names to property values of one ContextInstance, routing a few
 * reserved names to the "inst:" namespace and logging each lookup and its result.
 */
package com.aldetec.bie.bpm.engine.activity.helpers;

import com.aldetec.bie.bpm.engine.activity.ContextInstance;
import com.aldetec.bie.commons.expression.Resolver;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;

public class ContextInstanceVariableResolver implements Resolver {

    ContextInstance context;
    public ContextInstanceVariableResolver(ContextInstance context) {
        this.context = context;
    }
    public Object resolve(String name) throws Exception {
        SM.debug("Resolver: resolving: "+name);
        Object value = null;
        // Reserved names get the prefix: "current" is read as "inst:current", while a name such as
        // "total" is read as "total" unchanged.
        if(inst.contains(name)) {
            value = context.getPropertyValue("inst:"+name);
        } else {
            value = context.getPropertyValue(name);
        }
        SM.debug("Resolver: value of '"+name+"' "+value);
        return value;
    }
    
    /**
     * Shared by all resolvers; filled once by the static block below and only read afterwards.
     */
    static ArrayList inst = new ArrayList();
    
    static {
        inst.add("current");
        inst.add("iteration");
    }

}

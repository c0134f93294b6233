/*
 * Reads upgrade inputs: an extension attribute from serialized attributes at a location, cleaned
 * so references of the form $...; contain no whitespace, or a property of a chain resource found
 * by name.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_0;

import com.aldetec.bie.bpm.bpml.binding.mapping.SerializedExtensionAttributes;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

public class UpgradeExtensions {

    public String getAttribute(String location, String name) throws Exception {
        SerializedExtensionAttributes sea = SerializedExtensionAttributes.getInstance(location);
        sea.loadAttributes();

        // A null attribute value reaches replaceSpacesInVariables, whose first replaceAll then
        // throws NullPointerException.
        String value = sea.getAttribute(name);
        return replaceSpacesInVariables(value);
    }

    public String getResourceProperty(String chainName, String property) throws Exception {
        Resource r = ResourceFactory.findByName(chainName, ResourceDescriptor.CHAIN);

        // A missing chain becomes a checked exception naming it, rather than a null result.
        if (r == null)
            throw new Exception("Could not find chain resource: " + chainName);

        return r.getProperty(property);
    }

    /**
     * Replaces whitespace inside variable references of the form $name; with
     * underscores, repeating until nothing changes.
     */
    public static String replaceSpacesInVariables(String s) {
        String res = s;
        String oldRes;
        do {
            oldRes = res;
            // The greedy first group runs to the last whitespace before the semicolon, so each
            // pass fixes one space per reference. $A B C; becomes $A B_C;, then $A_B_C;, and a
            // third pass changes nothing and ends the loop.
            res = res.replaceAll("(\\$[^;]*)(\\s)([^;]*;)","$1_$3");
        } while (!oldRes.equals(res));

        return res;
    }

    public static void main(String[] args) throws Exception {
        String s = "cut the crap, $Initial Message;";
        System.out.println(s);
        System.out.println(replaceSpacesInVariables(s));
    }

}

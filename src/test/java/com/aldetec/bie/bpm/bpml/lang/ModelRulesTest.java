package com.aldetec.bie.bpm.bpml.lang;

import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.bpm.bpml.lang.activity.Empty;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Sequence;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;
import com.aldetec.bie.bpm.bpml.lang.activity.While;

import junit.framework.TestCase;

/**
 * The rules the editor commands and the engine rely on in the language model.
 */
public class ModelRulesTest extends TestCase {

    /** Activities of one type share a name; lists are searched by object. */
    public void testActivitiesAreEqualOnlyToThemselves() {
        Sequence seq = new Sequence();
        Empty first = new Empty();
        Empty second = new Empty();
        first.setName("empty");
        second.setName("empty");
        seq.getActivities().add(first);
        seq.getActivities().add(second);
        assertFalse(first.equals(second));
        assertEquals(1, seq.getActivities().indexOf(second));
        seq.getActivities().remove(second);
        assertSame(first, seq.getActivities().get(0));
    }

    /** Commands and the engine dereference these on a new object without a null check. */
    public void testNewObjectsHaveTheirParts() {
        assertNotNull(new ForEach().getContext().getExceptions());
        assertNotNull(new ForEach().getSource());
        assertNotNull(new Assign().getSource());
        assertNotNull(new MessageOutput().getSource());
        assertNotNull(new While().getCondition());
        assertNotNull(new Until().getCondition());
        assertNotNull(new Switch().getDefaultCase().getCondition());
        assertNotNull(new com.aldetec.bie.bpm.bpml.lang.activity.Process().getEvent());
        assertEquals("", new com.aldetec.bie.bpm.bpml.lang.activity.Delay().getDuration());
    }

    /** The editor calls setExtensionAttributes again on every update of an action. */
    public void testSetExtensionAttributesKeepsTheAttributes() {
        Action action = new Action();
        action.setExtensionAttributes("ns/1");
        action.setAttribute("activityName", "eventAction");
        action.setAttribute("to", "first");
        action.setAttribute("to", "second");
        action.setExtensionAttributes("ns/1");
        assertEquals("eventAction", action.getAttribute("activityName"));
        assertEquals("second", action.getAttribute("to"));
        assertEquals(2, action.getAttributeMap().size());
        assertEquals("", action.getAttribute("missing"));
    }
}

/*
 * Reads the sample BPML package, adds a nested action, serializes the package to a temporary file
 * and parses it again. checkSample runs on both reads, so any field that serialization loses or
 * changes fails the second pass. The extra action's attributes are checked in the written XML and
 * again after re-reading.
 */
package com.aldetec.bie.bpm.bpml.binding;

import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.bpml.pathing.PathAPI;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;

/**
 * The sample package read through the Castor binding, written back and read again.
 */
public class BPMLBindingTest extends TestCase {

    static final String SAMPLE = "src/main/home/packages/JonesPubPO/JonesPubPO.bpml";

    public void testSamplePackageRoundTrip() throws Exception {
        BPMLParser parser = BPMLParserFactory.newInstance().newBPMLParser();
        com.aldetec.bie.bpm.bpml.lang.Package pack = parser.parsePackage(new File(SAMPLE).toURL().toExternalForm());
        checkSample(pack);

        // an action inside the event action, as the editor adds one and the 6.0.0 upgrade writes it
        Action eventAction = (Action) PathAPI.selectActivity(pack, "/JonesPubPO");
        Action inner = new Action();
        inner.setName("send");
        inner.setId("5f");
        inner.setExtensionAttributes("JonesPubPO" + File.separator + "5f");
        inner.setAttribute("activityName", "sendMail");
        // The value holds XML's special characters, so the test shows they are escaped when
        // written and restored when read.
        inner.setAttribute("to", "a < b & c");
        eventAction.getActivities().add(inner);

        File out = File.createTempFile("JonesPubPO", ".bpml");
        out.deleteOnExit();
        BPMLSerializerFactory.newInstance().newBPMLSerializer().serialize(pack, out);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
        // Checks the written file itself: the attribute must appear as an extension element named
        // 'to' under the nested action's attributes, and DOM parsing must unescape it to the
        // original text.
        assertEquals("a < b & c", XPathAPI.eval(doc, "//action/action/attributes/extension[@name='to']").str());

        pack = parser.parsePackage(out.toURL().toExternalForm());
        checkSample(pack);
        // The nested action is found by a path under the event action's name, so its name 'send'
        // must also survive the round trip.
        inner = (Action) PathAPI.selectActivity(pack, "/JonesPubPO/send");
        assertEquals("5f", inner.getId());
        assertEquals("sendMail", inner.getAttribute("activityName"));
        assertEquals("a < b & c", inner.getAttribute("to"));
    }

    private void checkSample(com.aldetec.bie.bpm.bpml.lang.Package pack) throws Exception {
        assertEquals("JonesPubPO", pack.getTargetNamespace());
        com.aldetec.bie.bpm.bpml.lang.activity.Process process =
            (com.aldetec.bie.bpm.bpml.lang.activity.Process) pack.getProcesses().get(0);
        assertEquals("JonesPubPO", process.getEvent().getActivity());
        assertTrue(process.getContext().isAtomic());
        // The counts are exact: four context properties here and eight children of handleOrder
        // below, so editing the sample file means updating these numbers.
        assertEquals(4, process.getContext().getProperties().size());

        Action eventAction = (Action) process.getActivities().get(0);
        assertEquals("eventAction", eventAction.getAttribute("activityName"));
        assertEquals("JonesPubPO/2b3c4d5e", eventAction.getExtensionAttributes());
        assertEquals("StandardXML", ((com.aldetec.bie.bpm.bpml.lang.MessageInput) eventAction.getInputs().get(0)).getFormatter());
        assertEquals("Reply", ((MessageOutput) eventAction.getOutputs().get(0)).getSource().getProperty());

        assertEquals(8, PathAPI.selectActivityList(pack, "/JonesPubPO/handleOrder/*").size());
        Switch orderSize = (Switch) PathAPI.selectActivity(pack, "/JonesPubPO/handleOrder/orderSize");
        ConditionalCase bulk = (ConditionalCase) orderSize.getCases().get(0);
        assertEquals("quantity gt 100", bulk.getCondition().getExpression());
        // The default case has no condition to compare, so it is checked by its id and by holding
        // exactly one activity.
        assertEquals("3c4d5e60", orderSize.getDefaultCase().getId());
        assertEquals(1, orderSize.getDefaultCase().getActivities().size());
    }
}

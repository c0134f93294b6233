/*
 * JUnit tests for PathAPI over a hand-built model: a package holds Process1, whose action test
 * contains sequence loopSequence, which contains ForEachLoop1 with four Empty children and
 * Switch1. Each test resolves a path starting either from the process or from the package. The
 * single-node tests check that a node is found, and the wildcard tests count the children
 * selected.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.Condition;
import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.Context;
import com.aldetec.bie.bpm.bpml.lang.MessageInput;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.ProcessEvent;
import com.aldetec.bie.bpm.bpml.lang.SourceProperty;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Empty;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Sequence;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;

import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TestPathAPI extends TestCase {

    com.aldetec.bie.bpm.bpml.lang.Package p;
    com.aldetec.bie.bpm.bpml.lang.activity.Process process;

    public TestPathAPI(String name) {
        super(name);
    }

    /**
     * Runs before every test and rebuilds the whole model, so tests share no model state.
     */
    public void setUp() throws Exception {
        p = new com.aldetec.bie.bpm.bpml.lang.Package();
        p.setTargetNamespace( "com.mypackage");

        process = new com.aldetec.bie.bpm.bpml.lang.activity.Process();
        process.setName( "Process1");
        Context context = new Context();
        context.setAtomic( true );
        process.setContext( context );
        ProcessEvent event = new ProcessEvent();
        event.setActivity( "test" );
        event.setExclusive( false );
        process.setEvent( event );
        Action eventAction = new Action();
        eventAction.setName( "test" );
        eventAction.setExtensionAttributes( "com.foo/eventAction" );
        eventAction.setAttribute( "inputDataSource", "StandardXML" );
        eventAction.setAttribute( "outputDataSource", "StandardXML" );
        MessageInput mi = new MessageInput();
        mi.setProperty("InputMessage");
        eventAction.getInputs().add( mi );
        MessageOutput mo = new MessageOutput();
        SourceProperty sp = new SourceProperty();
        sp.setProperty("InputMessage");
        mo.setSource( sp );
        // Adding the action to the process makes test the first path step below Process1.
        process.getActivities().add( eventAction );
        eventAction.getOutputs().add( mo );
        ForEach forEach = new ForEach();
        forEach.setName("ForEachLoop1");
        SourceProperty forEachSource = new SourceProperty();
        forEachSource.setProperty("InputMessage");
        forEach.setSource(forEachSource);
        // Stored only; the path code reads names and child lists, never this select expression.
        forEach.setSelect("//root/item/child::text( )");
        Empty empty1 = new Empty();
        empty1.setName("empty1");
        Empty empty2 = new Empty();
        empty2.setName("empty2");
        Empty empty3 = new Empty();
        empty3.setName("empty3");
        Empty empty4 = new Empty();
        empty4.setName("empty4");

        // The same four Empty objects are added to both switch cases below; only ForEachLoop1's
        // own list is reached by the test paths.
        forEach.getActivities().add(empty1);
        forEach.getActivities().add(empty2);
        forEach.getActivities().add(empty3);
        forEach.getActivities().add(empty4);

        Switch _switch = new Switch();
        _switch.setName("Switch1");
        ConditionalCase case1 = new ConditionalCase();
        Condition condition1 = new Condition();
        condition1.setExpression("${(current gt 0) && (current eq 2000)}");
        case1.setCondition(condition1);
        case1.getActivities().add(empty1);
        case1.getActivities().add(empty2);
        case1.getActivities().add(empty3);
        case1.getActivities().add(empty4);
        _switch.getCases().add(case1);
        ConditionalCase defaultCase = new ConditionalCase();
        _switch.setDefaultCase(defaultCase);
        defaultCase.getActivities().add(empty1);
        defaultCase.getActivities().add(empty2);
        defaultCase.getActivities().add(empty3);
        defaultCase.getActivities().add(empty4);

        // Switch1 becomes the fifth child of ForEachLoop1, after empty1 to empty4.
        forEach.getActivities().add(_switch);
        Sequence sequence = new Sequence();
        sequence.setName("loopSequence");
        sequence.getActivities().add(forEach);
        // This nesting gives the chain Process1, test, loopSequence, ForEachLoop1 that every test
        // path follows.
        eventAction.getActivities().add(sequence);
        // The package holds only this process, so the Package overloads try it first and last.
        p.getProcesses().add( process );
    }

    public void testSelectActivity1() throws Exception{
        // The tokens test, loopSequence, ForEachLoop1 and Switch1 are each found by name, so the
        // walk ends on Switch1.
        Activity match = PathAPI.selectActivity(process, "/test/loopSequence/ForEachLoop1/Switch1");
        Assert.assertNotNull(match);
    }

    public void testSelectActivity2() throws Exception{
        // The package overload tries Process1, the only process, and the walk ends on empty1.
        Activity match2 = PathAPI.selectActivity(p, "/test/loopSequence/ForEachLoop1/empty1");
        Assert.assertNotNull(match2);
    }

    public void testSelectActivityList1() throws Exception {
        // Three name steps reach ForEachLoop1, then "*" adds its five children: empty1 to empty4
        // plus Switch1.
        List matches = PathAPI.selectActivityList(process, "/test/loopSequence/ForEachLoop1/*");
        Assert.assertNotNull(matches);
        Assert.assertTrue(matches.size()>0);
        Assert.assertTrue(matches.size()==5);
    }

    public void testSelectActivityList2() throws Exception {
        // Same walk via the package: Process1 yields five matches, so the loop returns on its
        // first pass.
        List matches2 = PathAPI.selectActivityList(p, "/test/loopSequence/ForEachLoop1/*");
        Assert.assertNotNull(matches2);
        Assert.assertTrue(matches2.size()>0);
        Assert.assertTrue(matches2.size()==5);
    }

    public static void main(String args[]) {
        // Runs the suite from the command line with the JUnit text runner.
        TestRunner.run(TestPathAPI.class);
    }
}

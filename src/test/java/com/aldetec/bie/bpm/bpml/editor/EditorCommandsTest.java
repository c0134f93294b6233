/*
 * Drives the process editor's EditSession directly, without a servlet container. setUp creates a
 * fresh temporary home and commits the event action's metadata row. Each test then opens a session
 * on a package and runs commands through runCommand, passing an EditorRequest built from
 * name/value pairs. It checks the package's object model, the session's activity and list
 * registries, the undo and redo stacks, locking and validation. tearDown ends whatever session is
 * in the session field, so a test that swaps sessions must store the one left open there. The
 * eight-character constants are ids of activities and lists inside the sample package.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.bpm.bpml.binding.BPMLSerializerFactory;
import com.aldetec.bie.bpm.bpml.editor.validation.InvalidPackageException;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.bpml.pathing.PathAPI;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.persistent.Controller;

import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.security.Principal;
import java.util.Iterator;
import java.util.List;

import javax.management.remote.JMXPrincipal;

import junit.framework.TestCase;

/**
 * The process editor's commands, edit sessions and validation, on packages in a fresh home: a new
 * package made by PackageUtility, or the JonesPubPO sample.
 */
public class EditorCommandsTest extends TestCase {

    /**
     * Principal every session in these tests is opened for; the lock message and the recovery
     * checks expect this name.
     */
    static final Principal ALICE = new JMXPrincipal("alice");
    static final String SEQUENCE = "3c4d5e6f", READ_CUSTOMER = "4d5e6f70", READ_QUANTITY = "5e6f7081";
    static final String FOREACH = "6f708192", SWITCH = "091a2b3c", CASE = "1a2b3c4e", EVENT_ACTION = "2b3c4d5e";

    /**
     * The session under test; tearDown ends it, so it must be set before a test returns or
     * tearDown fails on null.
     */
    EditSession session;

    protected void setUp() throws Exception {
        // Every test starts from a newly created home, so packages, cache files and locks from one
        // test do not reach the next.
        TemporaryHome.create(true);
        // the event action's row, as the installer writes it: action updates and validation read it
        ActivityMetaData eventAction = ActivityMetaData.create();
        eventAction.setName("eventAction");
        eventAction.setClientServiceName("");
        eventAction.setViewName("eventAction");
        eventAction.setIcon("");
        // Committed before any session opens, because action updates and validation read this row.
        eventAction.commit();
    }

    protected void tearDown() throws Exception {
        // Ends the session left in the field before the persistence controller is released.
        session.endSession();
        Controller.getInstance().release();
    }

    private void open(String ns) throws Exception {
        // "s1" is the HTTP session id the lock records; the lock test expects it back from
        // SessionLockedException.getSessionId() and later recovers it under a new id.
        session = EditSession.getEditSession(ns, ALICE, "s1");
    }

    private void run(String cmd, String[] params) throws Exception {
        // Params alternate name, value, name, value; an odd-length array fails in EditorRequest's
        // constructor when it reads index i + 1.
        session.runCommand(cmd, new EditorRequest(params));
    }

    private Activity activity(String id) throws Exception {
        return session.getActivityMeta(id).getActivity();
    }

    private List children(String listId) throws Exception {
        // getActivityListMeta throws InternalError for an id the session no longer registers; the
        // switch tests rely on that.
        return session.getActivityListMeta(listId).getActivityList().getActivities();
    }

    private String childId(String listId, int index) throws Exception {
        // The child at the given index of the owner's activity list; index 0 is the first child,
        // and an empty list throws.
        return ((Activity) children(listId).get(index)).getId();
    }

    /**
     * Opens a session on a new package, as the console creates it, and returns its event action's id.
     */
    private String openNewPackage() throws Exception {
        File file = new File(PackageUtility.getLocation("Orders"));
        // The serializer writes into the package's directory, so it is created first; open then
        // loads the package from this file.
        file.getParentFile().mkdirs();
        BPMLSerializerFactory.newInstance().newBPMLSerializer().serialize(PackageUtility.createPackage("Orders"), file);
        open("Orders");
        // The path "/Orders" selects the package's event action, the list the tests add their
        // first activity to.
        return PathAPI.selectActivity(session.getPackage(), "/Orders").getId();
    }

    public void testBuildANewPackageWithTheEditorCommands() throws Exception {
        String eventAction = openNewPackage();

        // add appends, so on the empty event action the sequence becomes child 0.
        run("add", new String[] {"sys_activityType", "sequence", "sys_ownerId", eventAction});
        String sequence = childId(eventAction, 0);
        run("insert", new String[] {"sys_activityType", "switch", "sys_ownerId", sequence, "sys_insertIndex", "0"});
        String sw = childId(sequence, 0);
        // Condition n fills case n: two conditions give the switch two cases, in this order.
        run("updateActivity", new String[] {"sys_activityId", sw,
            "sys_condition0", "$total; gt 10", "sys_condition1", "$total; gt 100"});
        String firstCase = ((ConditionalCase) ((Switch) activity(sw)).getCases().get(0)).getId();
        run("insert", new String[] {"sys_activityType", "assign", "sys_ownerId", firstCase, "sys_insertIndex", "0"});
        String assign = childId(firstCase, 0);
        run("updateActivity", new String[] {"sys_activityId", assign, "sys_property", "$total;", "sys_value", "12"});
        run("insert", new String[] {"sys_activityType", "action", "sys_actionType", "sendMail",
            "sys_ownerId", sequence, "sys_insertIndex", "1"});
        run("cut", new String[] {"sys_activityId", assign});
        run("paste", new String[] {"sys_newOwnerId", ((Switch) activity(sw)).getDefaultCase().getId(), "sys_insertIndex", "0"});
        // tempSave writes the ".cache" file beside the package location, read back below.
        session.tempSave();

        StringWriter bpml = new StringWriter();
        FileReader in = new FileReader(PackageUtility.getLocation("Orders") + ".cache");
        for (int c; (c = in.read()) != -1;) bpml.write(c);
        in.close();
        assertTrue(bpml.toString(), bpml.toString().indexOf("<condition expression=\"$total; gt 100\"/>") != -1);
        // The checks below read the package back through the version manager rather than the
        // session's live objects.
        com.aldetec.bie.bpm.bpml.lang.Package saved = PackageVersionManager.newInstance().editVersion("Orders");
        // Paths use element names, each activity's default name, under the event action.
        Switch savedSwitch = (Switch) PathAPI.selectActivity(saved, "/Orders/sequenceActivity/switchActivity");
        assertEquals(2, savedSwitch.getCases().size());
        assertEquals(0, ((ConditionalCase) savedSwitch.getCases().get(0)).getActivities().size());
        Assign moved = (Assign) savedSwitch.getDefaultCase().getActivities().get(0);
        assertEquals("total", moved.getProperty());
        assertEquals("12", moved.getValue());
        Action sendMail = (Action) PathAPI.selectActivity(saved, "/Orders/sequenceActivity/actionActivity");
        assertEquals("sendMail", sendMail.getAttribute("activityName"));
    }

    public void testUndoAndRedoOfInsertRemoveAndUpdate() throws Exception {
        open("JonesPubPO");
        // Kept so undo can be shown to restore this very instance, not a copy.
        Activity readCustomer = activity(READ_CUSTOMER);
        run("insert", new String[] {"sys_activityType", "empty", "sys_ownerId", SEQUENCE, "sys_insertIndex", "1"});
        Activity empty = (Activity) children(SEQUENCE).get(1);
        run("remove", new String[] {"sys_activityId", READ_CUSTOMER});
        run("updateActivity", new String[] {"sys_activityId", READ_QUANTITY, "sys_property", "amount"});

        // Undo works newest first: the update, then the remove, then the insert.
        run("undo", new String[0]);
        assertEquals("quantity", ((Assign) activity(READ_QUANTITY)).getProperty());
        run("undo", new String[0]);
        // Undoing the remove puts the activity back at its old index 0.
        assertSame(readCustomer, children(SEQUENCE).get(0));
        assertSame(readCustomer, activity(READ_CUSTOMER));
        run("undo", new String[0]);
        assertFalse(children(SEQUENCE).contains(empty));
        // All three commands were undone, so the history is empty.
        assertEquals(0, session.getCommandHistory().size());

        // Redo replays in the original order: insert, remove, update.
        run("redo", new String[0]);
        assertSame(empty, children(SEQUENCE).get(1));
        run("redo", new String[0]);
        assertFalse(children(SEQUENCE).contains(readCustomer));
        run("redo", new String[0]);
        assertEquals("amount", ((Assign) activity(READ_QUANTITY)).getProperty());

        // cut is not kept in the history, and a new command drops what could be redone
        run("undo", new String[0]);
        // After one undo the future holds the update; cut is not recorded, so it stays at 1.
        run("cut", new String[] {"sys_activityId", READ_QUANTITY});
        assertEquals(1, session.getCommandFuture().size());
        run("insert", new String[] {"sys_activityType", "empty", "sys_ownerId", SEQUENCE, "sys_insertIndex", "0"});
        assertEquals(0, session.getCommandFuture().size());
    }

    private String firstOutput(Action action) {
        // Source property of the action's first message output; the sample package starts it as
        // "Reply".
        return ((MessageOutput) action.getOutputs().get(0)).getSource().getProperty();
    }

    public void testActionUpdateIsRedoneWithoutTheRequest() throws Exception {
        open("JonesPubPO");
        // "queue" is stored as a plain attribute; sys_messageOutputProperty sets the first
        // output's source property.
        run("updateActivity", new String[] {"sys_activityId", EVENT_ACTION, "queue", "orders",
            "sys_messageOutputProperty", "customer"});
        Action action = (Action) activity(EVENT_ACTION);
        run("undo", new String[0]);
        // Undo removes the attribute entirely instead of leaving it empty.
        assertFalse(action.getAttributeMap().containsKey("queue"));
        assertEquals("Reply", firstOutput(action));
        // Redo restores both changes after the update's request has already been used, so the
        // values come from the command's saved state.
        run("redo", new String[0]);
        assertEquals("orders", action.getAttribute("queue"));
        assertEquals("customer", firstOutput(action));
    }

    public void testSwitchCaseHandling() throws Exception {
        open("JonesPubPO");
        Switch sw = (Switch) activity(SWITCH);
        // The original first case, kept for the identity checks after undo.
        ConditionalCase bulk = (ConditionalCase) sw.getCases().get(0);
        EditorRequest update = new EditorRequest(new String[] {"sys_activityId", SWITCH,
            "sys_condition0", "$quantity; gt 50", "sys_condition1", "$quantity; gt 500"});
        // The request object is kept so its parameters can be cleared before the redo.
        session.runCommand("updateActivity", update);
        // a changed condition makes a new case with the old id and children
        ConditionalCase changed = (ConditionalCase) sw.getCases().get(0);
        // The case is replaced, not edited in place, yet it keeps the old children and stays
        // registered under CASE.
        assertNotSame(bulk, changed);
        assertEquals(bulk.getActivities(), changed.getActivities());
        assertSame(changed, session.getActivityListMeta(CASE).getActivityList());
        String added = ((ConditionalCase) sw.getCases().get(1)).getId();
        // The second condition creates a new case, registered with the switch as its owner.
        assertEquals(SWITCH, session.getActivityListMeta(added).getOwnerId());

        run("undo", new String[0]);
        // Undo drops the added case and puts the original case object back under CASE.
        assertEquals(1, sw.getCases().size());
        assertSame(bulk, session.getActivityListMeta(CASE).getActivityList());
        try {
            session.getActivityListMeta(added);
            fail("undone case still registered");
        } catch (InternalError expected) {
        }
        // redone in a later request, when the container has recycled the update's request
        update.getParameterMap().clear();
        run("redo", new String[0]);
        assertSame(changed, sw.getCases().get(0));
        assertEquals(SWITCH, session.getActivityListMeta(added).getOwnerId());
        // Undone again, so addCase below starts from the single original case.
        run("undo", new String[0]);

        // addCase appends after the existing case, so the new case is at index 1.
        run("addCase", new String[] {"sys_activityId", SWITCH, "sys_condition", "$quantity; gt 1000"});
        ConditionalCase third = (ConditionalCase) sw.getCases().get(1);
        assertSame(bulk, sw.getCases().get(0));
        assertEquals("$quantity; gt 1000", third.getCondition().getExpression());
        assertEquals(SWITCH, session.getActivityListMeta(third.getId()).getOwnerId());
        // The new case gets a child before it becomes the switch's only case.
        run("insert", new String[] {"sys_activityType", "empty", "sys_ownerId", third.getId(), "sys_insertIndex", "0"});

        // the first case deleted; conditions are numbered after the deletions
        run("updateActivity", new String[] {"sys_activityId", SWITCH,
            "sys_condition0", "$quantity; gt 1000", "sys_deleted", "0"});
        assertEquals(1, sw.getCases().size());
        assertSame(third, sw.getCases().get(0));
        try {
            session.getActivityListMeta(CASE);
            fail("deleted case still registered");
        } catch (InternalError expected) {
        }
    }

    public void testTwoSwitchCasesDeletedAtOnce() throws Exception {
        open("JonesPubPO");
        Switch sw = (Switch) activity(SWITCH);
        String bulk = ((ConditionalCase) sw.getCases().get(0)).getCondition().getExpression();
        run("updateActivity", new String[] {"sys_activityId", SWITCH,
            "sys_condition0", bulk, "sys_condition1", "$quantity; gt 500", "sys_condition2", "$quantity; gt 5000"});
        ConditionalCase last = (ConditionalCase) sw.getCases().get(2);

        // the first two cases deleted in one update; the indexes are those of the form
        session.runCommand("updateActivity", new EditorRequest(new String[] {"sys_activityId", SWITCH,
            "sys_condition0", "$quantity; gt 5000"}) {
            public String[] getParameterValues(String name) {
                return name.equals("sys_deleted") ? new String[] {"0", "1"} : super.getParameterValues(name);
            }
        });
        assertEquals(1, sw.getCases().size());
        assertSame(last, sw.getCases().get(0));
    }

    public void testAddAndDeleteExceptionHandlers() throws Exception {
        open("JonesPubPO");
        // The ForEach's id serves as the list id; its context receives the handler.
        run("addException", new String[] {"sys_activityListId", FOREACH});
        // The context's live exception list, so later undo and redo show up in this same
        // reference.
        List handlers = ((ForEach) activity(FOREACH)).getContext().getExceptions();
        String handler = ((Activity) handlers.get(0)).getId();
        run("undo", new String[0]);
        assertEquals(0, handlers.size());
        run("redo", new String[0]);
        run("insert", new String[] {"sys_activityType", "empty", "sys_ownerId", handler, "sys_insertIndex", "0"});
        // An activity inserted into the handler is registered with the handler's id as its owner.
        assertEquals(handler, session.getActivityMeta(childId(handler, 0)).getOwnerId());

        run("deleteException", new String[] {"sys_activityListId", FOREACH});
        assertEquals(0, handlers.size());
        // Undoing the delete restores the handler with its child, registered again as owned by the
        // ForEach's context.
        run("undo", new String[0]);
        assertEquals(1, children(handler).size());
        assertEquals(FOREACH, session.getActivityListMeta(handler).getContextOwnerId());

        try {
            // A case list has no handlers, so the delete is refused with a UserWarning.
            run("deleteException", new String[] {"sys_activityListId", CASE});
            fail("deleted a handler that is not there");
        } catch (UserWarning expected) {
            assertEquals("No Exceptions found at this level", expected.getMessage());
        }
        try {
            // A sequence owns no context, so adding a handler fails with that message.
            run("addException", new String[] {"sys_activityListId", SEQUENCE});
            fail("handler added to a list without a context");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().endsWith("it does not own a Context."));
        }
    }

    public void testSecondUserIsLockedOutAndALostSessionIsRecovered() throws Exception {
        open("JonesPubPO");
        try {
            // A second principal with a different HTTP session is refused; the exception carries
            // the holder's session id.
            EditSession.getEditSession("JonesPubPO", new JMXPrincipal("bob"), "s2");
            fail("package not locked");
        } catch (SessionLockedException locked) {
            assertEquals("'JonesPubPO' is currently locked by 'alice'.", locked.getMessage());
            assertEquals("s1", locked.getSessionId());
        }
        // alice's HTTP session was lost: her new one takes the edit session over
        assertSame(session, EditSession.recoverEditSession("JonesPubPO", "s1", "s3"));
        assertSame(session, EditSession.getEditSession("JonesPubPO", ALICE, "s3"));

        // when the session's timer runs out, the lock is released and the session refuses commands
        ((DefaultEditSession) session).timeExpired();
        try {
            run("undo", new String[0]);
            fail("expired session ran a command");
        } catch (SessionExpiredException expected) {
        }
        // The lock was released on expiry, so another principal now gets a new session.
        EditSession bobs = EditSession.getEditSession("JonesPubPO", new JMXPrincipal("bob"), "s2");
        assertNotSame(session, bobs);
        // Stored in the field so tearDown ends this session.
        session = bobs;
    }

    public void testBuildRefusesAnAssignWithoutTargetAndAWhileWithoutCondition() throws Exception {
        String eventAction = openNewPackage();
        // The new, empty package passes validation before the invalid activities are added.
        session.validatePackage();
        run("add", new String[] {"sys_activityType", "assign", "sys_ownerId", eventAction});
        run("add", new String[] {"sys_activityType", "while", "sys_ownerId", eventAction});
        try {
            session.validatePackage();
            fail("invalid package passed");
        } catch (InvalidPackageException refused) {
            String messages = messages(refused.getErrors());
            assertTrue(messages, messages.indexOf("New Property Name cannot be empty") != -1);
            // The while's empty condition is reported by the expression parser, which meets the
            // closing brace first.
            assertTrue(messages, messages.indexOf("For the expression '', Encountered \"}\"") != -1);
        }

        // the assign's update form sent with the property name left empty
        try {
            // The update is validated as it is applied, and only the edited assign's error is
            // reported.
            run("updateActivity", new String[] {"sys_activityId", childId(eventAction, 0), "sys_property", ""});
            fail("empty property accepted");
        } catch (InvalidPackageException refused) {
            assertEquals("New Property Name cannot be empty\n", messages(refused.getErrors()));
        }
    }

    public void testSaveRefusesAnInvalidPackage() throws Exception {
        String eventAction = openNewPackage();
        run("add", new String[] {"sys_activityType", "while", "sys_ownerId", eventAction});
        try {
            ((DefaultEditSession) session).savePackage();
            fail("invalid package saved as valid");
        } catch (InvalidPackageException refused) {
            assertTrue(messages(refused.getErrors()).indexOf("For the expression ''") != -1);
        }
    }

    private String messages(List errors) {
        StringBuffer sb = new StringBuffer();
        for (Iterator lists = errors.iterator(); lists.hasNext();) {
            for (Iterator i = ((List) lists.next()).iterator(); i.hasNext();) {
                sb.append(((Exception) i.next()).getCause().getMessage()).append('\n');
            }
        }
        return sb.toString();
    }

    public void testActivitiesInCasesAreFoundAndPropertiesAreInScopeAfterTheirAssign() throws Exception {
        open("JonesPubPO");
        // Activities nested in a case are registered with the case's list id as owner, and that
        // list with the switch.
        assertEquals(CASE, session.getActivityMeta("2b3c4d5f").getOwnerId());
        assertEquals("3c4d5e60", session.getActivityMeta("4d5e6f71").getOwnerId());
        assertEquals(SWITCH, session.getActivityListMeta("3c4d5e60").getOwnerId());

        // Properties in scope at READ_QUANTITY include those assigned before it, but not
        // "quantity", which this assign itself sets.
        List available = session.getAvailableContextProperties(READ_QUANTITY);
        // The probe carries only a name, so contains matches it by PropertyMeta's equals.
        PropertyMeta property = new PropertyMeta();
        property.setName("customer");
        assertTrue(available.contains(property));
        property.setName("quantity");
        assertFalse(available.contains(property));
    }
}

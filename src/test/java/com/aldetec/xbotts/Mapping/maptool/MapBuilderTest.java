/*
 * Drives the Map Builder's controller as its user interface would, on a real window, after copying
 * the sample map into the temporary home before each test. The controller is a static singleton
 * made on the first setUp and reused by every later test, each of which reopens the map. Helpers
 * find tree nodes by path, make links through the DragNDrop singleton, count links in the data
 * model, and answer dialogs from a background thread that waits for a wizard or file chooser and
 * clicks through it. Assertions cover link counts across undo and redo, the overlay's components,
 * compiled output, saved and reopened maps, and status-bar messages.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.compiler.PathUtils;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.commands.LinkCommandDelegator;
import com.aldetec.xbotts.Mapping.maptool.wizard.WizardView;
import com.aldetec.xbotts.Mapping.translation.Translator;
import com.aldetec.xbotts.Utility.XMLTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * The Map Builder's window (it needs a display, e.g. Xvfb) with the home's sample map JonesPO.xml
 * opened as the Open action does: links made as a drag and drop ends, unlinks as the overlay's
 * menu does, functions from the extension menu, compile and run, save and reopen; a new map from
 * the wizard; a map jar exported by the jar wizard and imported.
 */
public class MapBuilderTest extends TestCase {

    /**
     * Shared by every test here and by MapBuilderMenusTest; set only on the first setUp.
     */
    static MapToolController controller;
    /**
     * The data model of the map opened last; open refreshes it, so after a test opens another map
     * this holds that map's model.
     */
    MapToolDataModel model;

    protected void setUp() throws Exception {
        if (controller == null) {
            // user.dir is pointed at the temporary home before the controller is created and
            // initialised.
            File home = TemporaryHome.create(false);
            System.setProperty("user.dir", home.getPath());
            controller = MapToolController.getInstance();
            controller.init();
            controller.dontWarn();
        }
        String map = Translator.MAP_REPOSITORY + "/JonesPO.xml";
        // The sample map is copied from the project sources into the repository on every setUp, so
        // changes a previous test saved do not carry over.
        XMLTools.serialize(new File(map), XMLTools.createDocument(new File("src/main/home/translation/data/maps/JonesPO.xml")));
        open(map);
    }

    private void open(String file) {
        // Setting the URI does not load anything by itself; reload reads the file at that URI.
        controller.setMapURI(file);
        controller.reload();
        model = controller.getMapDataModel();
    }

    private Linkable source(String path) {
        // Resolves a slash path such as /root/row/Sku from the source tree's root.
        return PathUtils.find(path, controller.getSourceRoot());
    }

    private Linkable target(String path) {
        return PathUtils.find(path, controller.getTargetRoot());
    }

    /** What a drag from source ended over target does. */
    private void drop(Object source, Object target) {
        // The DragNDrop singleton holds the source and target between the calls, and dragEnded
        // then makes the link or reports why it cannot, as a real drop does.
        DragNDrop.getInstance().setDragSource(source);
        DragNDrop.getInstance().setDropTarget(target);
        DragNDrop.getInstance().dragEnded();
    }

    private int links() {
        return model.getLinks().getLength();
    }

    /**
     * Checks the count after an edit, then that undo restores the count before it and redo the
     * count after. For example, an unlink from nine links expects 8, then 9, then 8.
     */
    private void undoRedo(int before, int after) {
        assertEquals(after, links());
        controller.undoAction.actionPerformed(null);
        assertEquals(before, links());
        controller.redoAction.actionPerformed(null);
        assertEquals(after, links());
    }

    private ExtensionFunction addFromMenu(String submenu, String item) {
        JMenuBar bar = controller.view.jMenuBar1;
        // Extensions is taken to be the last menu of the bar, and the assertion confirms it.
        JMenu extensions = bar.getMenu(bar.getMenuCount() - 1);
        assertEquals("Extensions", extensions.getText());
        for (int i = 0; i < extensions.getItemCount(); i++) {
            // Each Extensions item is cast to JMenu, so that menu must hold only submenus; every
            // item whose text matches is clicked, not just the first.
            JMenu menu = (JMenu)extensions.getItem(i);
            for (int j = 0; menu.getText().equals(submenu) && j < menu.getItemCount(); j++) {
                JMenuItem menuItem = menu.getItem(j);
                if (menuItem.getText().equals(item)) menuItem.doClick();
            }
        }
        // The function just added is taken to be the last one in the model's list.
        ArrayList functions = model.getExtensionFunctions();
        return (ExtensionFunction)functions.get(functions.size() - 1);
    }

    public void testOpen() throws Exception {
        assertEquals("Map Builder", controller.view.getTitle());
        assertSame(controller.srcTree.getParent(), controller.view.mappingPanel);
        assertEquals("root", controller.srcTree.getPathForRow(0).getLastPathComponent().toString());
        assertEquals("OrderLines", controller.tgtTree.getPathForRow(0).getLastPathComponent().toString());
        // the functions' boxes are on the overlay, and each link has its line
        assertEquals(2, controller.linkPane.getComponentCount());
        ArrayList lines = controller.linkPane.getLinks();
        // The sample map has nine links, and every pair must have a drawn line.
        assertEquals(9, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            LinkedPair pair = (LinkedPair)lines.get(i);
            assertNotNull(controller.linkPane.getLinkLine(pair.getSource(), pair.getTarget()));
        }
        // The sample map has a single context mapping.
        assertEquals(1, model.getContextMappings().size());
    }

    public void testLinkAndUnlink() throws Exception {
        // Made directly so that unlinks go through the same commands the overlay's menu issues.
        LinkCommandDelegator overlay = new LinkCommandDelegator();
        // a hard link
        overlay.unlink(source("/root/row/Sku"), target("/OrderLines/Line/Sku"));
        undoRedo(9, 8);
        drop(source("/root/row/Sku"), target("/OrderLines/Line/Sku"));
        undoRedo(8, 9);
        // The relinked source is the very node object the source tree holds.
        assertSame(source("/root/row/Sku"), target("/OrderLines/Line/Sku").getHardLinkSources()[0]);
        // a context link between the repeating elements
        overlay.unlink(source("/root/row"), target("/OrderLines/Line"));
        undoRedo(9, 8);
        drop(source("/root/row"), target("/OrderLines/Line"));
        undoRedo(8, 9);
        // Only one source context remains afterwards, so relinking does not duplicate it.
        assertEquals(1, target("/OrderLines/Line").getSourceContexts().size());
        // a field onto a function's parameter, the function's result onto a field
        ExtensionFunction concat = model.getExtensionFunction(0);
        Parameter string1 = concat.getParameter("string1");
        overlay.unlink(source("/root/row/LastName"), string1);
        undoRedo(9, 8);
        // string1 is relinked from Number instead of LastName, so the later assertion shows the
        // new source took effect.
        drop(source("/root/row/Number"), string1);
        undoRedo(8, 9);
        assertSame(source("/root/row/Number"), string1.getLinkSource());
        overlay.unlink(concat, target("/OrderLines/Line/Customer"));
        undoRedo(9, 8);
        // The result goes to Sku, which keeps its hard link beside the new function-call source,
        // and the count returns to nine.
        drop(concat, target("/OrderLines/Line/Sku"));
        undoRedo(8, 9);
        assertSame(concat, target("/OrderLines/Line/Sku").getFunctionCallSources().get(0));
    }

    public void testAddFunction() throws Exception {
        ExtensionFunction arithmetic = addFromMenu("Math", "Arithmetic");
        // The sample map has two functions, so the new one is the third.
        assertEquals(3, model.getExtensionFunctions().size());
        assertSame(controller.linkPane, arithmetic.getUI().getParent());
        // The model element records the function's class name.
        assertEquals("com.aldetec.xbotts.Mapping.macro.Arithmetic", model.getExtensionFunctionElement(arithmetic).getAttribute("extensionClass"));
        // its constant, edited beside the console
        controller.showExtensionProperties(arithmetic);
        // The editor is reached through fixed component positions in the properties panel; this
        // chain depends on that layout.
        DefaultParameterEditorComponent editor = (DefaultParameterEditorComponent)((ExtensionPropertiesEditor)controller.console.properties.getComponent(0)).propertyEditor.rightPanel.getComponent(0);
        editor.field.setText("-");
        // postActionEvent fires the field's action as Enter would, which commits the text to the
        // model.
        editor.field.postActionEvent();
        assertEquals("-", model.getParameterElement(arithmetic.getId(), "operator").getTextContent());
        // deleted from its box's menu, and back by undo
        ((ExtensionComponent)arithmetic.getUI()).DeleteExtensionAction.actionPerformed(null);
        // Deleting removes both the model element and the box from the overlay; undo restores both
        // for the same function object.
        assertNull(model.getExtensionFunctionElement(arithmetic));
        assertNull(arithmetic.getUI().getParent());
        controller.undoAction.actionPerformed(null);
        assertNotNull(model.getExtensionFunctionElement(arithmetic));
        assertSame(controller.linkPane, arithmetic.getUI().getParent());
    }

    public void testCompileAndRun() throws Exception {
        // The compiled stylesheet takes the map's name and lands in the working directory, so it
        // is deleted afterwards.
        File xsl = new File("JonesPO.map.xsl");
        try {
            controller.compileAction.actionPerformed(null);
            // The test resource rows.xml is run through the compiled map, and the console's output
            // pane is searched for the expected elements.
            controller.console.run(xsl, new File(getClass().getResource("rows.xml").toURI()).getPath());
            String result = controller.console.output.getText();
            assertTrue(result, result.indexOf("<Customer>Jones, Ada</Customer>") != -1);
            assertTrue(result, result.indexOf("<Amount>7.5</Amount>") != -1);
        } finally {
            xsl.delete();
        }
    }

    public void testSaveAndReopen() throws Exception {
        // Quantity onto Number adds a second hard link to Number, giving ten links and marking the
        // map modified.
        drop(source("/root/row/Quantity"), target("/OrderLines/Line/Number"));
        assertTrue(controller.getModified());
        String saved = Translator.MAP_REPOSITORY + "/JonesPO2.xml";
        // Saving under a new URI leaves the sample file itself unchanged.
        controller.setMapURI(saved);
        controller.save();
        assertFalse(controller.getModified());
        open(saved);
        // The reopened copy keeps the extra link and both sources of Number.
        assertEquals(10, links());
        assertEquals(2, target("/OrderLines/Line/Number").getHardLinkSources().length);
        assertEquals(2, controller.linkPane.getComponentCount());
    }

    public void testMistakes() throws Exception {
        // a file that is no map is refused, and the open map stays
        controller.setMapURI(new File(Translator.SCHEMA_REPOSITORY, "OrderLines.xsd").getPath());
        controller.reload();
        assertTrue(controller.view.statusLabel.getText().indexOf("Error: cvc-elt.1.a") != -1);
        assertSame(model, controller.getMapDataModel());
        // a parameter takes one source
        drop(source("/root/row/Sku"), model.getExtensionFunction(0).getParameter("string1"));
        assertTrue(controller.view.statusLabel.getText().indexOf("Parameter is already linked to: LastName") != -1);
        assertEquals(9, links());
        // and undoing a refused link keeps the link that was there
        controller.undoAction.actionPerformed(null);
        // Undo after the refusal must report no error and leave string1 linked to LastName.
        assertEquals(status(), -1, status().indexOf("Error"));
        assertSame(source("/root/row/LastName"), model.getExtensionFunction(0).getParameter("string1").getLinkSource());
        // Dropping a context link that already exists and then undoing must not remove the
        // original link.
        drop(source("/root/row"), target("/OrderLines/Line"));
        controller.undoAction.actionPerformed(null);
        assertEquals(9, links());
        assertEquals(1, target("/OrderLines/Line").getSourceContexts().size());
    }

    /**
     * Depth-first search that returns the first JFileChooser among c's descendants, or null.
     */
    private static JFileChooser chooser(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            JFileChooser found = child instanceof Container ? chooser((Container)child) : null;
            if (child instanceof JFileChooser || found != null) return found == null ? (JFileChooser)child : found;
        }
        return null;
    }

    /** What a user does in the dialog the next action opens: picks each step's file, then Next or Finish, or Open. */
    private void inDialog(final File[] picks) {
        // Runs on its own thread because the action that opens the dialog does not return while
        // the dialog is open; this thread answers it in the meantime.
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < picks.length; i++) {
                        final File pick = picks[i];
                        // On a wizard, the last pick clicks Finish and each earlier one clicks
                        // Next.
                        final boolean last = i == picks.length - 1;
                        while (showing() == null) Thread.sleep(100);
                        // Polls until a wizard or chooser is showing, then acts on the event
                        // thread. It does not wait for the previous page to go, so a wizard is
                        // found again on each of its steps.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                JDialog dialog = showing();
                                JFileChooser chooser = chooser(dialog);
                                // A null pick keeps the chooser's current selection, for steps
                                // that need no new file.
                                if (pick != null) chooser.setSelectedFile(pick);
                                if (!(dialog instanceof WizardView)) chooser.approveSelection();
                                else (last ? ((WizardView)dialog).finishButton : ((WizardView)dialog).nextButton).doClick();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors are only printed, so the test notices them only through its own
                    // assertions.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** The wizard or file chooser showing. */
    private static JDialog showing() {
        // Returns a showing wizard, or a showing dialog that contains a file chooser; any other
        // dialog is ignored.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof JDialog && windows[i].isShowing() && (windows[i] instanceof WizardView || chooser((JDialog)windows[i]) != null)) return (JDialog)windows[i];
        return null;
    }

    /**
     * A jar opens as a zip only once it is complete, which tells when the export's writer has
     * finished.
     */
    private static boolean closed(File jar) {
        try {
            new ZipFile(jar).close();
            return true;
        } catch (java.io.IOException notYet) {
            return false;
        }
    }

    private String status() {
        return controller.view.statusLabel.getText();
    }

    public void testNewMap() throws Exception {
        // The map the wizard creates is expected under this name, made from its two schemas; any
        // copy left by an earlier run is removed first.
        File made = new File(Translator.MAP_REPOSITORY, "JonesPO_CSV2OrderLines.xml");
        made.delete();
        File formats = new File(Translator.SCHEMA_REPOSITORY);
        // Seven steps: the source schema, two steps kept as they are, the target schema, and three
        // more, the last of which clicks Finish.
        inDialog(new File[] {new File(formats, "JonesPO_CSV.xsd"), null, null, new File(formats, "OrderLines.xsd"), null, null, null});
        // The old source root is kept to show that the trees were replaced.
        Linkable before = controller.getSourceRoot();
        controller.newAction.actionPerformed(null);
        model = controller.getMapDataModel();
        assertEquals(made.getPath(), controller.mapURI);
        // its schemas' trees are shown
        assertNotSame(before, controller.getSourceRoot());
        assertEquals("OrderLines", controller.tgtTree.getPathForRow(0).getLastPathComponent().toString());
        assertEquals(0, links());
        drop(source("/root/row/Sku"), target("/OrderLines/Line/Sku"));
        controller.saveAction.actionPerformed(null);
        open(made.getPath());
        assertEquals(1, links());
        // compiled under the map's own name
        File xsl = new File("JonesPO_CSV2OrderLines.map.xsl");
        try {
            controller.compileAction.actionPerformed(null);
            assertTrue(xsl.exists());
        } finally {
            xsl.delete();
        }
    }

    public void testExportAndImportMapJar() throws Exception {
        // the source schema by a base path, the target from the repository
        model.getSourceElement().setAttribute("basePath", Translator.SCHEMA_REPOSITORY);
        model.getSourceElement().setAttribute("schemaLocation", "/JonesPO_CSV.xsd");
        File jar = File.createTempFile("orders", ".jar");
        // Only a fresh name is wanted, so the reserved file is deleted for the wizard to create.
        jar.delete();
        // Two steps: the first is kept as it is, and the second gets the jar's path and clicks
        // Finish.
        inDialog(new File[] {null, jar});
        // The action returns before the jar is written, so the loop below waits up to about twenty
        // seconds (100 tries of 200 ms) for it to open as a zip.
        controller.jarAction.actionPerformed(null);
        // the jar wizard's worker runs on
        for (int i = 0; i < 100 && !closed(jar); i++) Thread.sleep(200);
        // into a repository without them
        String[] files = {Translator.MAP_REPOSITORY + "/JonesPO.xml", Translator.SCHEMA_REPOSITORY + "/JonesPO_CSV.xsd", Translator.SCHEMA_REPOSITORY + "/OrderLines.xsd"};
        // Deleting the map and both schemas shows that the import restores all three; each delete
        // must succeed.
        for (int i = 0; i < files.length; i++) assertTrue(new File(files[i]).delete());
        inDialog(new File[] {jar});
        controller.importJarAction.actionPerformed(null);
        open(files[0]);
        // and the map opened without an error
        assertEquals("<html><font color='red'>Imported map jar: " + jar.getName() + "</font></html>", status());
        // The imported map has the sample's nine links, and its basePath is cleared.
        assertEquals(9, links());
        assertEquals("", model.getSourceElement().getAttribute("basePath"));
    }

    public void testImportMistakes() throws Exception {
        // The log4j library's own jar is found from its code source, giving a real jar that holds
        // no map.
        File log4j = new File(org.apache.log4j.Logger.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        inDialog(new File[] {log4j});
        controller.importJarAction.actionPerformed(null);
        assertTrue(status(), status().indexOf(log4j.getName() + " is not a map jar") != -1);
        // a signed jar whose map was changed after signing
        inDialog(new File[] {new File(getClass().getResource("altered.jar").toURI())});
        // The signed jar's map was changed after signing, so the import is refused with a trust
        // message and m.xml must not appear in the map repository.
        controller.importJarAction.actionPerformed(null);
        assertTrue(status(), status().indexOf("Map Jar signature could not be trusted.") != -1);
        assertFalse(new File(Translator.MAP_REPOSITORY, "m.xml").exists());
    }
}

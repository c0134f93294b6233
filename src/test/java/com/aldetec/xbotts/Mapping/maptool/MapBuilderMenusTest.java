/*
 * Tests Find, Print, the file chooser's remembered folder and the saved tree expansion, all on the
 * Map Builder window that MapBuilderTest sets up. setUp borrows that test's setUp, which creates
 * the controller once in a static field and reopens the sample map on every call, so each test
 * starts from the sample. Modal dialogs are reached by running the action later on the event
 * thread and polling the window list, because the action does not return while its dialog is open.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.translation.Translator;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/**
 * Find, Print and the preferences and tree caches of the Map Builder, on MapBuilderTest's window
 * with its sample map open.
 */
public class MapBuilderMenusTest extends TestCase {

    MapToolController controller;

    protected void setUp() throws Exception {
        // A throwaway MapBuilderTest instance is made only to run its setUp for its effect on the
        // shared static controller.
        new MapBuilderTest().setUp();
        controller = MapBuilderTest.controller;
    }

    /** Runs the action as a click does and returns the modal dialog it shows. */
    private Dialog clickToDialog(final javax.swing.Action action) throws Exception {
        // invokeLater returns at once, leaving the test thread free to find the dialog while the
        // modal loop holds the action.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
        // Polls every 100 ms for about ten seconds and returns the first showing modal dialog; if
        // none appears the test fails.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof Dialog && ((Dialog)windows[j]).isModal() && windows[j].isShowing()) return (Dialog)windows[j];
        }
        fail("no dialog");
        return null;
    }

    /** Waits until the event queue has run what the last click started. */
    private void settle() throws Exception {
        // An empty task run through invokeAndWait returns only after every event queued before it
        // has been handled.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    private void find(SearchDlg dlg, String name) {
        // The text is put into the combo box's editor and Find Next is clicked, as a user would
        // do.
        dlg.cboSearchString.getEditor().setItem(name);
        dlg.cmdFindNext.doClick();
    }

    public void testFind() throws Exception {
        File xsd = new File(Translator.SCHEMA_REPOSITORY, "OrderLines.xsd");
        String schema = new String(Files.readAllBytes(xsd.toPath()), "UTF-8");
        // Adds a currency attribute to the target schema on disk by rewriting the end of its
        // sequence, so that name exists only in the target tree; the match depends on the file's
        // exact whitespace.
        Files.write(xsd.toPath(), schema.replace("</xs:sequence>\n          </xs:complexType>",
                "</xs:sequence><xs:attribute name=\"currency\"/></xs:complexType>").getBytes("UTF-8"));
        // reload rereads the changed schema so the new attribute appears in the target tree.
        controller.reload();
        // The action runs on the test thread and returns, so the search dialog is not modal and
        // can be found among the view's owned windows.
        controller.findAction.actionPerformed(null);
        SearchDlg dlg = null;
        Window[] owned = controller.view.getOwnedWindows();
        for (int i = 0; i < owned.length; i++)
            if (owned[i] instanceof SearchDlg) dlg = (SearchDlg)owned[i];
        // Searching for sku selects Sku, so matching ignores case, and the path is expanded so the
        // hit is visible.
        find(dlg, "sku");
        TreePath found = controller.srcTree.getSelectionPath();
        assertEquals("[/, root, row, Sku]", found.toString());
        assertTrue(controller.srcTree.isVisible(found));
        // currency is absent from the source tree, so the search moves on to the target tree.
        find(dlg, "currency");
        found = controller.tgtTree.getSelectionPath();
        assertEquals("[/, OrderLines, Line, currency]", found.toString());
        assertTrue(controller.tgtTree.isVisible(found));
        // With macros included, a hit on a function box is shown by a green border rather than by
        // a tree selection.
        dlg.chkMacros.setSelected(true);
        find(dlg, "Arith");
        // The second extension function in the model is the one expected to match Arith.
        ExtensionComponent box = (ExtensionComponent)controller.getMapDataModel().getExtensionFunction(1).getUI();
        assertEquals(Color.GREEN, ((LineBorder)box.namePanel.getBorder()).getLineColor());
        dlg.cmdCancel.doClick();
    }

    public void testPrint() throws Exception {
        // no printer under Xvfb: the print dialog says so
        clickToDialog(controller.printAction).dispose();
        settle();
        // After the dialog closes, the mapping panel is still the controller's printable panel,
        // which the stream print below uses.
        assertSame(controller.view.mappingPanel, controller.panel);
        ByteArrayOutputStream ps = new ByteArrayOutputStream();
        PrinterJob job = PrinterJob.getPrinterJob();
        // Prints to an in-memory PostScript stream service instead, which needs no printer; the
        // first matching factory found is used.
        job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(ps));
        // The panel supplies both the Printable and its own page format.
        job.setPrintable(controller.panel, controller.panel.getPageFormat());
        job.print();
        // The PostScript header and a first-page marker show that at least one page was rendered.
        assertTrue(ps.toString().startsWith("%!PS"));
        assertTrue(ps.toString().indexOf("%%Page: 1 1") != -1);
    }

    public void testPreferencesAndCaches() throws Exception {
        // the data file's folder is kept for the next start
        final File rows = new File(getClass().getResource("rows.xml").toURI());
        // The run action opens a JDialog whose first content component is the file chooser; this
        // cast chain depends on that layout.
        final JFileChooser chooser = (JFileChooser)((JDialog)clickToDialog(controller.runAction)).getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selecting and approving run on the event thread, as Swing requires.
                chooser.setSelectedFile(rows);
                chooser.approveSelection();
            }
        });
        settle();
        Properties saved = new Properties();
        // The preferences file in the controller's properties directory is read back to check the
        // stored folder.
        saved.load(new FileInputStream(new File(controller.propertiesDirectory, "mapbuilder.properties")));
        assertEquals(rows.getParent(), saved.getProperty("filechooser.default.path"));
        // the expanded rows, kept on save, are expanded again when the map is opened
        controller.srcTree.expandRow(0);
        controller.save();
        controller.reload();
        assertTrue(controller.srcTree.isExpanded(0));
        // The target tree's root was not expanded before saving, so it stays collapsed; the state
        // is kept per tree.
        assertFalse(controller.tgtTree.isExpanded(0));
    }
}

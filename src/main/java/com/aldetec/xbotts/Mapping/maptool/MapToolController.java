/*
 * Drives a Swing editor for XML maps that link elements of a source schema to elements of a target
 * schema. One controller instance, created through getInstance, loads user preferences and the
 * look and feel, then init builds the view and binds the Action fields to its menus and toolbar
 * buttons. Opening or creating a map runs loadMap(String), which validates the file and passes the
 * parsed map to loadMap(Document); that overload resolves both schema locations and builds a
 * Linkable tree for each, and reload then turns those roots into tree views and a fresh link
 * panel. Undoable Commands arrive through execute and go into the UndoManager, and the modified
 * flag decides whether Open, Run, Jar and Quit first offer to save. Errors go to postException,
 * which appends to a log under the install path and shows the message on the status label.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkableFactory;
import com.aldetec.xbotts.Mapping.compiler.MapCompiler;
import com.aldetec.xbotts.Mapping.compiler.MapCompilerFactory;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.ExtensionProperties;
import com.aldetec.xbotts.Mapping.maptool.wizard.JarWizard;
import com.aldetec.xbotts.Mapping.maptool.wizard.NewMapWizard;
import com.aldetec.xbotts.Mapping.schema.SchemaContext;
import com.aldetec.xbotts.Mapping.structures.Command;
import com.aldetec.xbotts.Mapping.translation.Translator;
import com.aldetec.xbotts.Utility.SwingWorker;
import com.aldetec.xbotts.Utility.XMLTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The controller for the Map Tool UI and accompanying ConsoleController
 */
public class MapToolController {
	
	static String DEFAULT_FILENAME = ".~newMap.xml";
	/**
	 * Location of the open map. Null means no map is open: reload treats it as a request to close
	 * the map, and save reports that there is nothing to save.
	 */
	String mapURI;
	
	/**
	 * DOM of the open map. save and saveMap write it back to disk, the Compile action compiles it,
	 * and the Run action reads its name attribute.
	 */
	Document map;
	/**
	 * The map's MapTable element, looked up only after both schemas have loaded.
	 */
	Element linkTable;

	ConsoleController console;

	JScrollPane srcScroll = null;
	JScrollPane tgtScroll = null;
	JTree srcTree;
	JTree tgtTree;
	LinkPanel linkPane;
	MapCompiler compiler;
	/**
	 * Undo history. loadMap(Document) replaces it with an empty manager, so undo never reaches
	 * edits that were made to the previously opened map.
	 */
	UndoManager history = new UndoManager();

	/**
	 * Roots of the Linkable trees built from the source and target schemas. reload builds the tree
	 * views only when both are non-null, and closing a map sets both back to null.
	 */
	Linkable sourceRootRec;
	Linkable targetRootRec;
	PrintPanel panel;

	ComponentFactory componentFactory = ComponentFactory.newInstance();
	
	SearchController m_searchController = new SearchController();
	
	/**
	 * Install directory, read once from the xbotts.home system property when the controller is
	 * constructed. postException builds the log path from it, and main sets the property to "."
	 * beforehand when it is missing.
	 */
	String installPath = System.getProperty("xbotts.home");
	
	/**
	 * Folder that holds the preferences file. reload also keeps each map's tree expansion caches
	 * here.
	 */
	File propertiesDirectory = null;
	private Properties props = new Properties();
	File propertiesFile = null;
	
	/**
	 * Private, so that only getInstance creates the controller. Reads
	 * .mapbuilder/mapbuilder.properties under the working directory. When that file is missing it
	 * first writes one with a platform-dependent look and feel, and it then applies the configured
	 * look and feel. Any exception is printed and swallowed, so construction completes with
	 * whatever properties were read by then.
	 */
	private MapToolController() {
		
		System.out.println("xbotts.home="+installPath);
		
		try {

			String userDirProperty = System.getProperty("user.dir");
			File userDir = new File(userDirProperty);

			if (!userDir.exists()) {
				new File(installPath + File.separator + "conf");
			}

			// Preferences are kept per working directory, in a hidden .mapbuilder folder that is
			// created on demand.
			File mapBuilderDir = new File(userDir.getAbsolutePath() + File.separator + ".mapbuilder");
			if (!mapBuilderDir.exists()) {
				mapBuilderDir.mkdirs();
			}
			propertiesFile = new File(mapBuilderDir + File.separator + "mapbuilder.properties");
			
			// Defaults are written only when no file exists yet, so later runs keep whatever look
			// and feel the user has stored.
			if (!propertiesFile.exists()) {
				propertiesFile.getParentFile().mkdirs();
				
				//set some application defaults
				if (System.getProperty("os.name").indexOf("Mac OS") != -1) {
					// Hosts whose os.name contains "Mac OS" get the platform look and feel; every
					// other host gets the other class named below.
					props.setProperty("mapbuilder.laf", "apple.laf.AquaLookAndFeel");
				} else {
					props.setProperty("mapbuilder.laf", "com.incors.plaf.kunststoff.KunststoffLookAndFeel");
				}

				try (FileOutputStream defaultsOut = new FileOutputStream(propertiesFile)) {
					props.store(defaultsOut,"Map Builder properties");
				}
				System.out.println("created properties: "+propertiesFile.getAbsolutePath());
				
			}

			// The file is read back even right after the defaults were written. load merges into
			// props, so a key that is already set keeps its value unless the file defines it
			// again.
			try (FileInputStream propsIn = new FileInputStream(propertiesFile)) {
				props.load(propsIn);
			}
			
			propertiesDirectory = propertiesFile.getParentFile();

			String laf = props.getProperty("mapbuilder.laf");

			// A missing or empty entry leaves Swing's current look and feel in place. A class name
			// that cannot be loaded throws, and the catch below prints it.
			if (laf != null && !laf.equals("")) {
				UIManager.setLookAndFeel(laf);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets one preference and then rewrites the whole properties file, so each call saves every
	 * value currently in props, including keys merged in by setPropertiesPath. If the write fails
	 * with an IOException, postException reports it and the new value stays set in memory.
	 */
	public void setPreference(String name, String value) {
		props.setProperty(name, value);
		try {
			FileOutputStream out = new FileOutputStream(propertiesFile);
			props.store(out, "Map Builder properties");
			out.close();
		} catch (IOException ex) {
			postException(ex);
		}
	}

	/**
	 * Returns null for a key that was never set or loaded. runAction relies on that null to fall
	 * back to the data directory.
	 */
	public String getPreference(String name) {
		return props.getProperty(name);
	}

	/**
	 * loads additional properties from the given properties file path
	 * @param config
	 */
	public void setPropertiesPath(String config) {
		// Merges the keys of the given file into the same props, and its values replace those of
		// equal keys. A missing or unreadable file is reported through postException, and keys
		// loaded earlier remain.
		try {
			properties = config;
			try (FileInputStream propsIn = new FileInputStream(new File(properties))) {
				props.load(propsIn);
			}
		} catch (Exception ex) {
			postException(ex);
		}
	}

	/**
	 * Single instance, created lazily by getInstance. Actions such as Run and Quit reach the
	 * controller through getInstance.
	 */
	static private MapToolController instance;
	/**
	 * creates (if necessary) and returns the singleton instance of MapToolController
	 * @return MapToolController
	 */
	static public MapToolController getInstance() {
		if (instance == null)
			instance = new MapToolController();
		return instance;
	}

	/**
	 * Public access point to the clipBoard map. It reads the field on every call, so after
	 * loadMap(Document) replaces clipBoard it works on the new, empty map.
	 */
	public ClipboardManager clipboardManager = new ClipboardManager();

	/**
	 * Path last passed to setPropertiesPath; it stays null until that method is called.
	 */
	String properties = null;

	public MapToolView view;

	/**
	 * Called after getInstance. No map is loaded at this point, so initComponents leaves the
	 * map-dependent actions disabled.
	 */
	public void init() throws Exception {
		initComponents();
		view.show();
	}

	/**
	 * Progress window used while a map loads. It becomes visible in its own constructor and
	 * repaints synchronously after every change. The Actions that call reload run on the event
	 * thread, and queued repaints would only run after the whole load had finished.
	 */
	static class ProgressDialog extends javax.swing.JDialog implements ProgressIndicator {
		JProgressBar pb;
		JPanel panel;
		JTextArea messageArea;
		/**
		 * Holds every message so far. The text area is reset to the whole buffer on each
		 * addMessage, so lines pile up in the order they arrived.
		 */
		StringBuffer messageBuffer;
		/**
		 * Count of finished tasks, copied into the progress bar. Its starting value of zero also
		 * becomes the bar's minimum.
		 */
		int tasksCompleted;

		public ProgressDialog(JFrame view) {
			pb = new JProgressBar();
			panel = new JPanel();
			messageArea = new JTextArea(5, 20);
			messageBuffer = new StringBuffer();

			tasksCompleted = 0;

			super.setSize(510, 355);

			pb.setMinimum(tasksCompleted);
			pb.setStringPainted(true);

			messageArea.setBackground(Color.white);

			pb.setIndeterminate(false);

			panel.setLayout(new java.awt.BorderLayout(20, 20));
			panel.setBorder(BorderFactory.createLineBorder(Color.black));

			panel.add(new JScrollPane(messageArea), BorderLayout.CENTER);
			JPanel progressPanel = new JPanel();
			progressPanel.add(pb);
			panel.add(progressPanel, BorderLayout.SOUTH);
			super.getContentPane().add(panel);

			// Centers the dialog on the main window, then shows and paints it at once so it
			// appears before the blocking load begins.
			super.setLocationRelativeTo(view);
			super.setVisible(true);
			panel.paintImmediately(panel.getBounds());
		}

		public void addMessage(String message) {
			messageBuffer.append(message).append("\n");
			messageArea.setText(messageBuffer.toString());
			panel.paintImmediately(panel.getBounds());
			pb.paintImmediately(pb.getBounds());
		}

		/**
		 * Sets the bar's maximum, so the painted percentage is tasksCompleted divided by this
		 * total.
		 */
		public void setTotalTasks(int tasks) {
			pb.setMaximum(tasks);
		}

		public void setTasksCompleted(int completed) {
			tasksCompleted = completed;
			pb.setValue(tasksCompleted);
			pb.paintImmediately(pb.getBounds());
		}

		public int getTasksCompleted() {
			return tasksCompleted;
		}

		/**
		 * Adds one task and repaints. The bar's model limits its value to the maximum, so extra
		 * calls leave the bar full.
		 */
		public void nextTask() {
			tasksCompleted++;
			pb.setValue(tasksCompleted);
			pb.paintImmediately(pb.getBounds());
		}

		public void setIndeterminate(boolean state) {
			pb.setIndeterminate(state);
			pb.paintImmediately(pb.getBounds());
		}
	}

	/**
	 * Shared by reload and loadMap(Document). loadMap reports schema progress to it only when the
	 * field is non-null.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Reload the current map view
	 */
	final void reload() {

		try {
			// With a mapURI, reload reads that map again from disk and rebuilds both tree views
			// and the link panel. With a null mapURI, which is the path saveAndClose takes, it
			// removes the views and disables the map actions. Every failure goes to postException.
			if (mapURI != null) {
				progressDialog = new ProgressDialog(view);
				// Six tasks in total. loadMap(Document) calls nextTask twice, once after each
				// schema is analyzed, and this method calls it four more times: after loading,
				// after the root check, after the source tree and after the target tree.
				progressDialog.setTotalTasks(6);
				long start = 0;
				long finish = 0;

				start = System.currentTimeMillis();
				progressDialog.addMessage("Loading map..");

				try {
					// Reads the file again, so any unsaved in-memory edits are replaced. The Jar
					// action uses this to drop local changes.
					loadMap(mapURI);
				} catch (Exception ex) {
					progressDialog.addMessage("Error occured while loading Map:\n" + ex.getMessage());
					throw ex;
				}

				progressDialog.nextTask();
				finish = System.currentTimeMillis();

				// The old trees are removed before the new ones are built, so the panel never
				// holds two sets.
				if (srcTree != null && tgtTree != null) {
					view.mappingPanel.remove(srcTree);
					view.mappingPanel.remove(tgtTree);
				}

				start = System.currentTimeMillis();
				// Stops the rebuild when either root is missing. The dialog stays open with the
				// message, and the actions keep their current state.
				if (sourceRootRec == null || targetRootRec == null) {
					//RETURN HERE IF ROOTS ARENT THERE
					progressDialog.addMessage("Could not load map: " + mapURI);
					return;
				}

				progressDialog.setIndeterminate(false);
				progressDialog.nextTask();

				progressDialog.addMessage("Building source tree view.");
				progressDialog.setIndeterminate(true);
				srcTree = buildTree(sourceRootRec, true);
				
				// The cache names come from the map file name, between the last separator and
				// ".xml". For example, "/maps/orders.xml" gives orders_sourceTree.cache and
				// orders_targetTree.cache in the preferences folder, so each map keeps its own
				// expansion state. The Open action accepts only names ending in ".xml", and this
				// substring needs that ending.
				String mapName = mapURI.substring(Math.max(mapURI.lastIndexOf('/'), mapURI.lastIndexOf(File.separatorChar)), mapURI.lastIndexOf(".xml"));
				// Only a tree of type SchemaJTree is given an expansion cache; save later writes
				// both caches.
				if (srcTree instanceof SchemaJTree) {
					File srcCacheFile = new File(propertiesDirectory, mapName + "_sourceTree.cache");
					ExpansionStateCache srcCache = new ExpansionStateCache(srcCacheFile);
					((SchemaJTree) srcTree).setExpansionStateCache(srcCache);
				}
				
				progressDialog.setIndeterminate(false);
				progressDialog.nextTask();

				progressDialog.addMessage("Building target tree view.");
				progressDialog.setIndeterminate(true);
				tgtTree = buildTree(targetRootRec, false);
				
				
				if (tgtTree instanceof SchemaJTree) {
					File tgtCacheFile = new File(propertiesDirectory, mapName + "_targetTree.cache");
					ExpansionStateCache tgtCache = new ExpansionStateCache(tgtCacheFile);
					((SchemaJTree) tgtTree).setExpansionStateCache(tgtCache);
				}

				// The source tree goes on the west side of the mapping panel and the target tree
				// on the east.
				view.mappingPanel.add(srcTree, BorderLayout.WEST);
				view.mappingPanel.add(tgtTree, BorderLayout.EAST);

				progressDialog.nextTask();

				if (linkPane != null) {
					view.macroPanel.remove(linkPane);
				}

				//add the new linkpanel
				linkPane = componentFactory.newLinkPanel();
				// Registered before dataModel.init, so the panel receives any events that init
				// fires for the new roots.
				dataModel.addMapModelListener(linkPane);
				dataModel.init(sourceRootRec, targetRootRec);
				linkPane.setVisible(true);
				linkPane.setOpaque(false);
				view.macroPanel.add(linkPane);

				view.validate();
				view.repaint();
				finish = System.currentTimeMillis();
				progressDialog.dispose();

				// Map actions are enabled only after the whole rebuild has succeeded.
				setActionsEnabled(true);
			} else {

				//means the map is closing
				if (srcTree != null && tgtTree != null) {
					view.mappingPanel.remove(srcTree);
					view.mappingPanel.remove(tgtTree);
				}
				if (linkPane != null) {
					view.macroPanel.remove(linkPane);
				}

				// Clearing the roots makes getSourceRoot and getTargetRoot return null while no
				// map is open.
				sourceRootRec = null;
				targetRootRec = null;

				setActionsEnabled(false);
			}
		} catch (Exception ex) {
			postException(ex);
		}
	}

	
	/**
	 * Switches every action that needs an open map. New, Open, Import and Quit are not in this
	 * list, so a map can still be created, opened or imported, and the tool closed, while these
	 * are disabled.
	 */
	private void setActionsEnabled(boolean enable) {
		this.undoAction.setEnabled(enable);
		this.redoAction.setEnabled(enable);
		this.compileAction.setEnabled(enable);
		this.saveAction.setEnabled(enable);
		this.saveAsAction.setEnabled(enable);
		this.runAction.setEnabled(enable);
		this.jarAction.setEnabled(enable);
		this.printAction.setEnabled(enable);
		this.toggleExpandSourceTreeAction.setEnabled(enable);
		this.toggleExpandTargetTreeAction.setEnabled(enable);
		this.findAction.setEnabled(enable);
	}

	/**
	 * private helper
	 * @param root
	 * @param source
	 */
	private JTree buildTree(Linkable root, boolean source) {
		// Wraps the Linkable root in a SchemaTreeModel. The boolean tells the factory whether it
		// is building the source-side or the target-side tree.
		return componentFactory.getJTreeComponent(new SchemaTreeModel(root), source);
	}
	
	protected JTree getSourceTree() {
		return srcTree;
	}
	
	protected JTree getTargetTree() {
		return tgtTree;
	}
	

	/**
	 * Builds the view and wires the actions to its menus and buttons.
	 */
	private void initComponents() throws Exception {
		// Creates the window, binds shortcuts and Actions to menus and buttons, and creates the
		// console and the map compiler. It must run before any action fires, because the actions
		// use view, console and compiler.
		view = new MapToolView();

		Toolkit toolkit = view.getToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		ToolTipManager.sharedInstance().setEnabled(true);
		ToolTipManager.sharedInstance().setInitialDelay(500);
		// Tooltips appear after half a second and stay until the pointer leaves.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
				
		ImageIcon image = new ImageIcon(System.getProperty("xbotts.home") + File.separatorChar + "images" + File.separatorChar + "bieTranslation.gif");
		view.setIconImage(image.getImage());
		
		// A link panel is added here only when a data model already exists. Otherwise reload adds
		// one after a map loads.
		if (dataModel != null) {
			linkPane = componentFactory.newLinkPanel();

			linkPane.setVisible(true);
			linkPane.setOpaque(false);
			view.macroPanel.add(linkPane);
		}

		view.setJMenuBar(view.jMenuBar1);
		view.jMenuBar1.add(new ExtensionProperties().buildExtensionMenu());
		// Ctrl shortcuts: N for new, O for open, Z for undo, Y for redo, F9 for compile, S for
		// save, P for print and F for find.
		newAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		openAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		undoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		redoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
		compileAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F9, ActionEvent.CTRL_MASK));
		saveAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		printAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
		findAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));

		// With no map loaded, the actions that need one start disabled until reload succeeds.
		if (map == null) setActionsEnabled(false);

		view.newFileMenuItem.setAction(newAction);
		view.openFileMenuItem.setAction(openAction);
		view.redoMenuItem.setAction(redoAction);
		view.undoMenuItem.setAction(undoAction);
		view.findMenuItem.setAction(findAction);
		view.buildMenuItem.setAction(compileAction);
		view.saveFileMenuItem.setAction(saveAction);
		view.saveAsFileMenuItem.setAction(saveAsAction);
		view.printItem.setAction(printAction);
		view.quitMenuItem.setAction(quitAction);

		view.jarButton.setAction(jarAction);
		// Toolbar buttons show only the Action's icon; the tooltip takes the place of the text.
		view.jarButton.setText("");
		view.jarButton.setToolTipText("Create a map archive");
		
		view.importJarButton.setAction(importJarAction);
		view.importJarButton.setText("");
		view.importJarButton.setToolTipText("Import a map archive");

		view.fileNewButton.setAction(newAction);
		view.fileNewButton.setText("");
		view.fileNewButton.setToolTipText("Create a new map");

		view.fileOpenButton.setAction(openAction);
		view.fileOpenButton.setText("");
		view.fileOpenButton.setToolTipText("Open an existing map");



		view.saveButton.setAction(saveAction);
		view.saveButton.setText("");
		view.saveButton.setToolTipText("Save map changes");

		view.saveAsButton.setAction(saveAsAction);
		view.saveAsButton.setText("");
		view.saveAsButton.setToolTipText("Save map as ..");

		view.printButton.setAction(printAction);
		view.printButton.setText(""); //shows full text instead

		view.undoButton.setAction(undoAction);
		view.undoButton.setText("");
		view.undoButton.setToolTipText("Undo");

		view.redoButton.setAction(redoAction);
		view.redoButton.setText("");
		view.redoButton.setToolTipText("Redo");

		view.compileButton.setAction(compileAction);
		view.compileButton.setText("");
		view.compileButton.setToolTipText("Compile XSLT");

		view.runButton.setAction(runAction);
		view.runButton.setText("");
		view.runButton.setToolTipText("Test XSLT transformation");
		
		view.sourceExpandToggle.setAction(toggleExpandSourceTreeAction);
		view.sourceExpandToggle.setText("");
		view.sourceExpandToggle.setToolTipText("Toggle tree expansion.");

		view.targetExpandToggle.setAction(toggleExpandTargetTreeAction);
		view.targetExpandToggle.setText("");
		view.targetExpandToggle.setToolTipText("Toggle tree expansion.");

		console = new ConsoleController();
		compiler = MapCompilerFactory.createMapCompiler();

		view.consolePanel.add(console);

		// The window covers the screen, less 50 pixels in width and in height.
		view.setSize(screenSize.width - 50, screenSize.height - 50);
		view.show();
	}

	/**
	 * Returns the sourceRoot Linkable instance
	 */
	public Linkable getSourceRoot() {
		return sourceRootRec;
	}

	/**
	 * Returns the targetRoot Linkable instance
	 */
	public Linkable getTargetRoot() {
		return targetRootRec;
	}

	/**
	 * returns the LinkPanel
	 */
	public LinkPanel getLinkPanel() {
		return linkPane;
	}

	/**
	 * executes a Command action generated from within the JPanels
	 * and displays a status message
	 */
	public void execute(Command command) {
		//only UndoableEdit Commands go into the UndoManager..
		if (command instanceof UndoableEdit) {
			// A Command that is not an UndoableEdit is neither executed nor recorded. An undoable
			// one marks the map modified, shows its name on the status label, runs, and only then
			// joins the history, so undo always reverses an edit that has already been applied.
			modified = true;
			UndoableEdit edit = (UndoableEdit) command;
			view.statusLabel.setText(edit.getPresentationName());
			command.execute();
			history.addEdit(edit);
		}
	}
	
	/**
	 * Set by every undoable command. It is cleared by loadMap(Document), by saveMap, and by save
	 * once the expansion caches are written. Open, Run, Jar, Quit and saveAndClose read it to
	 * decide whether to offer saving.
	 */
	boolean modified = false;
	/*
	 * Indicates if the current view of the current map has been modified.
	 * return true if a map change has been detected and not saved yet.
	 */
	public boolean getModified() {
		return modified;
	}
	/**
	 * returns the UndoManager responsible for keeping user changes within the
	 * session.
	 */
	public UndoManager getUndoManager() {
		return history;
	}

	/**
	 * loads a map from the specified location
	 */
	public void loadMap(String mapURI) throws Exception {
		// The location is recorded before validation, so reload and save use this file.
		this.mapURI = mapURI;
		// Validates against map.xsd in the install directory and passes the result to the matching
		// loadMap overload.
		loadMap(XMLTools.validate(mapURI, System.getProperty("xbotts.home") + File.separator + "map.xsd"));
	}

	/**
	 * loads a map from the specified location
	 */
	public void loadMap(File map) throws Exception {
		// Passes the absolute path on, so a relative file resolves against the working directory.
		loadMap(map.getAbsolutePath());
	}

	/**
	 * Replaced on every loadMap(Document). getMapDataModel and getModel build one lazily from the
	 * current map when none exists yet. If that fails, the error is reported, and they return
	 * null.
	 */
	MapToolDataModel dataModel = null;

	/**
	 * returns the MapToolDataModel (same as getModel)
	 */
	public MapToolDataModel getMapDataModel() {
		if (dataModel == null) {
			try {
				dataModel = new MapToolDataModel(map);
			} catch (Exception ex) {
				postException(ex);
			}
		}
		return dataModel;
	}
	/**
	 * returns the MapToolDataModel (same as getMapDataModel)
	 */
	public MapToolDataModel getModel() {
		if(dataModel == null) {
			try {			
				dataModel = new MapToolDataModel(map);
			} catch (Exception ex) {
				postException(ex);
			}
		}
		return dataModel;
	}

	int sourceElementCount = 0;
	int targetElementCount = 0;

	/**
	 * loads the map and supporting schemas and initializes the MapToolDataModel
	 */
	private void loadMap(Document map) throws Exception {
		// The order matters. The map, a new data model, the history and the clipboard are set
		// first. Then the source schema is resolved and turned into a Linkable tree, then the
		// target schema, and only after both do MapTable and the extensions get read. A missing
		// schema location or a null schema document makes it return without an exception; a
		// missing schema element, root name or root throws.
		this.map = map;
		dataModel = new MapToolDataModel(map);
		// A new map starts with an empty undo history and an empty clipboard, so nothing from the
		// previous map can be undone or pasted into it.
		history = new UndoManager();
		clipBoard = new HashMap<>();

		dataModel.getTranslationTemplate();
		Element formatDescNode = dataModel.getSourceElement();
		Element containerNode = dataModel.getTargetElement();

		// The source descriptor and the target descriptor each name their schema through the
		// schemaLocation and basePath attributes, and their root element through root.
		String srcSchemaLocation = getSchemaLocation(formatDescNode);
		String tgtSchemaLocation = getSchemaLocation(containerNode);

		if (srcSchemaLocation == null || tgtSchemaLocation == null) return;

		Document srcSchema = loadSchemaResource(srcSchemaLocation);

		if (srcSchema == null)
			return;

		// Takes the first element named schema in the XML Schema namespace. This match needs the
		// namespace-aware parse that loadSchemaResource performs.
		Element srcSchemaElement = (Element) srcSchema.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "schema").item(0);

		if (srcSchemaElement == null)
			throw new Exception("Schema element not found");

		String sourceRootName = formatDescNode.getAttribute("root");

		if (sourceRootName.equals(""))
			throw new Exception("No source root element defined in map");

		if (progressDialog != null) {
			progressDialog.addMessage("Analyzing schema: " + srcSchemaLocation);
			progressDialog.setIndeterminate(true);
		}

		// The schema context gets the root declaration together with the schema's absolute path.
		SchemaContext sourceSchemaContext = createSchemaContext(getRootElement(srcSchemaElement, sourceRootName), new File(srcSchemaLocation).getAbsolutePath());

		sourceRootRec = sourceSchemaContext.getRoot();

		if (sourceRootRec == null) {
			throw new Exception("Source root was null");
		}

		if (progressDialog != null) {
			progressDialog.setIndeterminate(false);
			progressDialog.nextTask();
		}

		Document tgtSchema = loadSchemaResource(tgtSchemaLocation);

		if (tgtSchema == null)
			return;

		Element tgtSchemaElement = (Element) tgtSchema.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "schema").item(0);

		if (tgtSchemaElement == null)
			throw new Exception("Schema element not found");

		String targetRootName = containerNode.getAttribute("root");

		if (targetRootName.equals(""))
			throw new Exception("No target root element defined in map");

		if (progressDialog != null) {
			progressDialog.setIndeterminate(true);
			progressDialog.addMessage("Analyzing schema: " + tgtSchemaLocation);
		}

		SchemaContext targetSchemaContext = this.createSchemaContext(getRootElement(tgtSchemaElement, targetRootName), new File(tgtSchemaLocation).getAbsolutePath());

		targetRootRec = targetSchemaContext.getRoot();

		if (targetRootRec == null)
			throw new Exception("Target root was null");

		if (progressDialog != null) {
			progressDialog.setIndeterminate(false);
			progressDialog.nextTask();
		}

		//loaded schemas

		linkTable = (Element) map.getElementsByTagName("MapTable").item(0);

		if (linkTable == null)
			postException(new Exception("Error in map file, element missing: LinkTable"));

		dataModel.initExtensions();

		// Cleared last, so a map counts as unmodified only after every step above has finished.
		modified = false;
	}

	/**
	 * Resolves the schema path of a descriptor. When basePath is present, an empty value becomes
	 * the repository, and a base that neither contains the repository path nor exists is prefixed
	 * with it. Both the base and base plus location must then exist, or the method throws. For
	 * example, a basePath of "orders" that is not found as given becomes SCHEMA_REPOSITORY +
	 * "orders", and a location of "/po.xsd" is appended to that. Without basePath, the location is
	 * joined to the repository with a separator and is not checked.
	 */
	public String getSchemaLocation(Element desc) throws Exception {
		String location = desc.getAttribute("schemaLocation"); // relative path

		if (desc.hasAttribute("basePath")) {
			String basePath = desc.getAttribute("basePath");

			if (basePath.equals(""))
				basePath = Translator.SCHEMA_REPOSITORY;

			if (basePath.indexOf(Translator.SCHEMA_REPOSITORY) == -1 && !new File(basePath).exists()) {
				basePath = Translator.SCHEMA_REPOSITORY + basePath;
			}

			if (!new File(basePath).exists()) {
				throw new Exception("Could not resolve base path: " + basePath);
			}
			if (!new File(basePath + location).exists()) {
				throw new Exception("Could not resolve schema location: " + basePath + location);
			}

			// No separator is inserted here, so either the base must end with one or the location
			// must start with one. fillSchemaElement writes locations that start with a separator.
			return (basePath + location); // does not need SCHEMA_REPOSITORY appended.

		} else {
			//assume the schemaLocation is relative to the schema repository
			location = Translator.SCHEMA_REPOSITORY + File.separator + location;
			return location;
		}
	}

	private Document loadSchemaResource(String location) throws Exception {
		return XMLTools.createDocumentNS(location, false);
	}

	/**
	 * Lets the user pick a replacement file, starting in the schema repository. Returns null when
	 * the chooser is cancelled.
	 */
	private File findMissingResource(String resourceName, String resource) {
		JFileChooser chooser = new JFileChooser(Translator.SCHEMA_REPOSITORY);
		chooser.setDialogTitle("Locate missing " + resourceName + ": " + resource);
		File missingResource = null;

		if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(view)) {
			missingResource = chooser.getSelectedFile();
		}

		return missingResource;
	}

	/**
	 * Builds the Linkable tree for one schema under a placeholder root named "/", which
	 * isRepeatingStructure uses as the point where it stops climbing. Callers take the real root
	 * from the returned context's getRoot.
	 */
	public SchemaContext createSchemaContext(Element rootElement, String schemaLocation) throws Exception {

		Linkable linkable = LinkableFactory.newLinkable("/");// dummy Root
		linkable.setStructure("root");
		SchemaContext context = new SchemaContext();
		context.setLocationPath(schemaLocation);
		
		context.buildLinkableTree(rootElement.getOwnerDocument().getDocumentElement(), rootElement, linkable);

		return context;
	}

	/**
	 * Searches every xs:element at any depth, nested local declarations included, and keeps the
	 * last one whose name matches. If several declarations share the name, the last one in
	 * document order wins. Throws when none matches.
	 */
	private Element getRootElement(Element schemaElement, String rootElementName) throws Exception {
		NodeList nodes = schemaElement.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "element");
		Element rootElement = null;

		for (int i = 0; i < nodes.getLength(); i++) {
			Element elem = (Element) nodes.item(i);
			if (elem.getAttribute("name").equals(rootElementName)) {
				rootElement = elem;
			}
		}

		if (rootElement == null)
			throw new Exception("Root element '" + rootElementName + "' missing from map, cant continue");

		return rootElement;
	}

	/**
	 * SwingWorker form of the schema walk. construct sets up a context from the schema's document
	 * element, handles the root declaration under a "/" placeholder, and returns that placeholder.
	 * It returns null after reporting an error.
	 */
	class LinkableTreeBuilder extends SwingWorker {

		String schemaLocation = null;
		Element rootElement = null;
		Linkable linkable;
		SchemaContext context;

		public LinkableTreeBuilder(Element rootElement, String schemaLocation) {
			linkable = LinkableFactory.newLinkable("/");
			this.rootElement = rootElement;
			this.schemaLocation = schemaLocation;
		}

		public Object construct() {
			try {
				linkable.setStructure("root");
				context = new SchemaContext();
				context.setLocationPath(schemaLocation);
				context.initialize(rootElement.getOwnerDocument().getDocumentElement());
				context.handleNode(linkable ,rootElement);
				return linkable;
			} catch (Exception ex) {
				postException(ex);
				return null;
			}
		}

		public SchemaContext getContext() {
			return context;
		}
	}

	/**
	 * Runs the schema walk in a SwingWorker but then waits on get, so the caller blocks until the
	 * walk is done and receives the "/" placeholder. Errors inside are reported through
	 * postException and are not rethrown.
	 */
	public Linkable buildLinkableTree(Element schemaElement, String rootElementName, String schemaLocation) throws Exception {
		Element rootElement = getRootElement(schemaElement, rootElementName);
		Linkable linkable = LinkableFactory.newLinkable("/");
		linkable.setStructure("root");

		SwingWorker worker = new SwingWorker() {

			SchemaContext context;

			public Object construct() {
				try {
					context = new SchemaContext();
					context.setLocationPath(schemaLocation);
					context.initialize(schemaElement);
					context.handleNode(linkable, rootElement);
					return linkable;
				} catch (Exception ex) {
					postException(ex);
				}

				return null;
			}

			public SchemaContext getContext() {
				return context;
			}
		};

		// Without start, construct never runs and get would wait for a result that never comes.
		worker.start(); //required for SwingWorker
		worker.get(); //waits for completion
		
		return linkable;
	}

	/**
	 * Writes the map to mapURI and clears modified. Unlike save, it does not touch the status
	 * label or the expansion caches.
	 */
	public void saveMap() throws Exception {
		XMLTools.serialize(new File(mapURI), this.map);
		modified = false;
	}
	
	void setMapURI(String mapURI) {
		this.mapURI = mapURI;
	}

	/**
	 * Falls back to the working directory as the install path when no xbotts.home property is
	 * given.
	 */
	public static void main(String[] args) throws Exception {
		String rootPath = System.getProperty("xbotts.home");
		if (rootPath == null) {
			System.setProperty("xbotts.home", ".");
		}
		// Constructing the controller reads xbotts.home into installPath and loads preferences and
		// the look and feel.
		MapToolController controller = getInstance();
		controller.init();
	}

	/**
	 * Warns when exactly one side of a proposed link may repeat, because either mismatch can lose
	 * data. When both sides repeat or neither does, it returns true without asking. With the
	 * dialog it returns true only for Continue, the first option, which maps to index 0. Cancel
	 * and closing the dialog return false.
	 */
	public boolean analyzeLink(Linkable source, Linkable target) {

		boolean targetMayRepeat = repeats(target);
		boolean sourceMayRepeat = repeats(source);

		if ((targetMayRepeat && !sourceMayRepeat)||(!targetMayRepeat&& sourceMayRepeat)) {
			//just handles relationship validation for now
			Object[] options = { "Continue", "Cancel" };

			// The message names the target when the target repeats and names the source otherwise.
			int n = JOptionPane.showOptionDialog(view, "<html><font color=red size=16pt>This link may cause a loss of data at translation time.</font><br>" + "(Path to " + (targetMayRepeat ? "target" : "source") + " contains elements that may repeat)<br><br>", "Relationship Constraint Violation", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[1]);

			System.out.println("option selected.");

			if (n == JOptionPane.YES_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks at the Linkable and its direct owner only, not at further ancestors. For example, an
	 * element with maxOccurs 1 whose owner has maxOccurs "unbounded" counts as repeating. The
	 * owner must be non-null.
	 */
	public boolean repeats(Linkable l) {
		if(mayRepeat(l)) {
			return true;
		}
		if(mayRepeat(l.getOwner())){
			return true;
		}

		return false;
	}

	private boolean isRepeatingStructure(Linkable l) {
		if (mayRepeat(l))
			return true;

		boolean mayRepeat = false;
		Linkable parent = l.getOwner();

		while (parent != null && !parent.getName().equals("/")) {
			mayRepeat = mayRepeat(parent);
			parent = parent.getOwner();
		}

		return mayRepeat;
	}

	/**
	 * Treats "unbounded" or any integer above 1 as repeating, and treats a missing maxOccurs as
	 * not repeating. For example, "3" gives true and "1" gives false. A value that is neither
	 * "unbounded" nor an integer throws NumberFormatException.
	 */
	private boolean mayRepeat(Linkable l) {
		if (l.getMaxOccurs() != null) {
			if(l.getMaxOccurs().equals("unbounded")) {
				return true;
			}

			if(Integer.parseInt(l.getMaxOccurs()) > 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	//below is GUI event handling.
	URL undoURL = ClassLoader.getSystemResource("toolbarButtonGraphics/general/Undo16.gif");
	/**
	 * Field initializers such as this one run before the constructor body, so every icon and
	 * Action exists by the time initComponents wires them up.
	 */
	ImageIcon undoIcon = new ImageIcon(undoURL);

	/**
	 * Undoes the latest edit. When nothing is left to undo, UndoManager throws
	 * CannotUndoException, which goes to postException.
	 */
	AbstractAction undoAction = new AbstractAction("Undo", undoIcon) {
		public void actionPerformed(ActionEvent evt) {
			try {
				history.undo();
				setActionsEnabled(true);
				refreshUndoRedo(null);
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	URL redoURL = ClassLoader.getSystemResource("toolbarButtonGraphics/general/Redo16.gif");
	ImageIcon redoIcon = new ImageIcon(redoURL);

	/**
	 * Redoes the latest undone edit. When nothing is left to redo, UndoManager throws
	 * CannotRedoException, which is reported the same way.
	 */
	AbstractAction redoAction = new AbstractAction("Redo", redoIcon) {
		public void actionPerformed(ActionEvent evt) {
			try {
				history.redo();
				setActionsEnabled(true);
				refreshUndoRedo(null);
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	File lastDir = new File(Translator.DATA_DIR);

	ImageIcon runIcon = new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/media/Play16.gif"));
	/**
	 * Tests the compiled stylesheet on a data file. Unsaved changes must be saved first, or
	 * nothing runs. A chooser that starts in the last used data folder then loops until an .xml
	 * file is picked or the dialog is cancelled. The stylesheet path is the map's name attribute
	 * plus ".map.xsl", relative to the working directory, which is where Compile writes it.
	 */
	AbstractAction runAction = new AbstractAction("Run", runIcon) {
		public void actionPerformed(ActionEvent ae) {
			try {
				if (modified) {
					Object[] options = { "Yes", "No" };
					int n = JOptionPane.showOptionDialog(view, "Save changes to this map?",
							"XSLT implementation needs to reload map", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

					if (n == JOptionPane.YES_OPTION) {
						save();
						modified = false;
					} else {
						return; // dont proceed.
					}
				}

				String dataDir = MapToolController.getInstance().getPreference("filechooser.default.path");
				dataDir = dataDir != null ? dataDir : Translator.DATA_DIR;
				JFileChooser chooser = new JFileChooser(dataDir);
				chooser.setDialogTitle("Choose Datafile for Translation");

				boolean fileNameOK = false;

				while (!fileNameOK) {
					// Cancelling leaves the loop without running.
					if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(view)) {
						String filename = chooser.getSelectedFile().getAbsolutePath();
						// Backslashes become forward slashes before the extension check and before
						// the console runs the file.
						filename = filename.replace('\\', '/');

						String mapName = map.getDocumentElement().getAttribute("name") + ".map.xsl";

						if (!filename.endsWith(".xml")) {
							postWarning("Data file should have .xml extension");
							// Reopens the chooser instead of running a file without the .xml
							// extension.
							continue;
						}
						fileNameOK = true;
						// The folder is stored only once a file has been accepted, and the next
						// run starts there.
						setPreference("filechooser.default.path", chooser.getCurrentDirectory().getPath());
						console.run(new File(mapName), filename);
					} else {
						break;
					}
				}
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	/**
	 * returns the relative path of file from the basedir specified. if File
	 * does not resolve relative to the basedir as specified, throws an exception
	 * and does not return the file path.
	 */
	public String getPathRelativeToBaseDir(File sourceFile, File sourceBaseDir) throws Exception {
		// Returns the part of the path after the base, including its leading separator. For
		// example, /repo/schemas/po.xsd under the base /repo gives "/schemas/po.xsd". A file whose
		// path is the same length as the base or shorter throws.
		String path = sourceFile.getAbsolutePath();
		String base = sourceBaseDir.getAbsolutePath();
		if (path.indexOf(base) == -1 || base.length() >= path.length()) {
			throw new Exception("File '" + path + "' cannot be found under '" + base + "'");
		} else {
			path = path.substring(sourceBaseDir.getAbsolutePath().length(), path.length());
			return path;
		}
	}

	/**
	 * Records a schema in a map descriptor as a relative location, the root element's name and the
	 * absolute base. getSchemaLocation joins base and location back together by plain
	 * concatenation.
	 */
	final void fillSchemaElement(Element element, File schemaFile, File schemaBaseDir, Element root) throws Exception {
		String relativePath = getPathRelativeToBaseDir(schemaFile, schemaBaseDir);
		System.out.println("Relative path for schema: " + relativePath);
		element.setAttribute("schemaLocation", relativePath);
		element.setAttribute("root", root.getAttribute("name"));

		String basePath = schemaBaseDir.getAbsolutePath();
		element.setAttribute("basePath", basePath);
	}

	ImageIcon newIcon = new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/New16.gif"));
	/**
	 * Runs the wizard and does nothing if it was cancelled or cannot finish. Otherwise it fills a
	 * fresh map template with both descriptors and the file's name, writes it to the chosen file,
	 * then loads and shows it.
	 */
	AbstractAction newAction = new AbstractAction("New", newIcon) {
		public void actionPerformed(ActionEvent e) {
			NewMapWizard wizard = new NewMapWizard(view);
			wizard.startWizard();
			if (wizard.isCancelled() || !wizard.canFinish())
				return;
			try {
				Document newMap = MapToolDataModel.createMapTemplate();
				// named as its file, e.g. "orders" for orders.xml: Compile writes "orders.map.xsl"
				newMap.getDocumentElement().setAttribute("name", wizard.getMap().getName().replaceFirst("\\.xml$", ""));
				// Source and target use the same steps, each with its own schema file, base folder
				// and root element.
				fillSchemaElement((Element) newMap.getElementsByTagName("SourceFormatDescriptor").item(0), wizard.getSourceSchemaFile(), wizard.getSourceBaseDir(), wizard.getSourceRootElement());
				fillSchemaElement((Element) newMap.getElementsByTagName("ContainerFormatDescriptor").item(0), wizard.getTargetSchemaFile(), wizard.getTargetBaseDir(), wizard.getTargetRootElement());
				XMLTools.serialize(wizard.getMap(), newMap);
				// opened as the Open action opens a map
				MapToolController.this.loadMap(wizard.getMap().getAbsolutePath());
				MapToolController.this.reload();
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	ImageIcon openIcon = new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Open16.gif"));
	AbstractAction openAction = new AbstractAction("Open", openIcon) {
		public void actionPerformed(ActionEvent e) {

			// Offers to save unsaved changes. The chooser opens whatever the answer, and a failed
			// save is reported without stopping the action.
			if (modified) {
				Object[] options = { "Yes", "No" };
				int n = JOptionPane.showOptionDialog(view, "Save changes to this map?", "Open Map", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

				if (n == JOptionPane.YES_OPTION) {
					try {
						save();
						modified = false;
					} catch (Exception ex) {
						postException(ex);
					}
				}
			}


			JFileChooser chooser = new JFileChooser(new File(Translator.MAP_REPOSITORY));

			chooser.setDialogTitle("Open Map");

			if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(view)) {
				String filename = chooser.getSelectedFile().getAbsolutePath();
				filename = filename.replace('\\', '/');

				// Only .xml files are opened, because reload needs ".xml" in the path to name the
				// expansion caches.
				if (!filename.endsWith(".xml")) {
					postWarning("File format not supported (.xml extension required)");
					return;
				}
				try {
					// This call sets mapURI, and reload then loads from that location and builds
					// the views.
					MapToolController.this.loadMap(filename);
					MapToolController.this.reload();
				} catch (Exception ex) {
					postException(ex);
				}
			}
		} // end of actionPerformed
	}; //end anonymous class AbstractAction

	ImageIcon saveIcon = new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Save16.gif"));
	AbstractAction saveAction = new AbstractAction("Save", saveIcon) {
		public void actionPerformed(ActionEvent e) {
			try {
				save();
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	/**
	 * Writes the map and shows the path. The expansion caches of both trees are saved only when
	 * both trees exist, and modified is cleared only after that.
	 */
	final void save() throws Exception {
		if (mapURI != null) {
			XMLTools.serialize(new File(mapURI), this.map);
			view.statusLabel.setText("Saved map: "+mapURI);
			if (srcTree == null || tgtTree == null)
				return;

			((SchemaJTree) srcTree).getExpansionStateCache().save();
			((SchemaJTree) tgtTree).getExpansionStateCache().save();
			modified = false;
		} else {
			// With no map open, nothing is written, and the status label says so.
			view.statusLabel.setText("Nothing to save!");
		}
	}

	ImageIcon saveAsIcon = new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/SaveAs16.gif"));
	AbstractAction saveAsAction = new AbstractAction("Save As", saveAsIcon) {
		public void actionPerformed(ActionEvent e) {
			try {
				// A null result ends the action without writing anything. Otherwise mapURI is
				// switched before save, so later saves and reloads use the new file.
				String newMapURI = saveAsGetFilenameURI();

				if (newMapURI == null) {
					return;
				} else {
					MapToolController.this.setMapURI(newMapURI);
					save();
				}
			} catch (Exception ex) {
				postException(ex);
			}
		} // end of actionPerformed
	}; //end AbstractAction class definition

	ImageIcon printIcon = new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Print16.gif"));
	AbstractAction printAction = new AbstractAction("Print", printIcon) {
		public void actionPerformed(ActionEvent e) {
			try {
				// Prints the mapping panel in its own page format. Nothing prints if the print
				// dialog is dismissed.
				panel = view.mappingPanel;
				java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
				job.setPrintable(panel, panel.getPageFormat());
				if (job.printDialog()) job.print();
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	/**
	 * returns the name of the map if the user successfully provides
	 * one, otherwise returns null if the user cancels the operation.
	 */
	final String saveAsGetFilenameURI() throws Exception {
		// The chooser shows only folders and .xml files. A name picked without the extension gets
		// ".xml" added, so "orders" becomes "orders.xml".
		javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory() || f.getName().endsWith(".xml"))
					return true;
				return false;
			}

			public String getDescription() {
				return "*.xml";
			}
		};

		JFileChooser chooser = new JFileChooser(new File(Translator.MAP_REPOSITORY));

		chooser.setFileFilter(filter);

		chooser.setDialogTitle("Save Map");

		boolean fileNameSelectionOK = true;

		if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(view)) {
			String filename = chooser.getSelectedFile().getAbsolutePath();
			File selectedFile = chooser.getSelectedFile();

			System.out.println("filename=" + filename);

			if (selectedFile.exists()) {
				Object[] options = { "Yes", "No" };

				// The overwrite question defaults to No; any answer other than Yes makes this
				// method return null.
				int selectedOption = JOptionPane.showOptionDialog(view, "Overwrite existing file?", "File exists!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
				System.out.println("option selected: " + selectedOption);

				if (selectedOption != JOptionPane.YES_OPTION) {
					fileNameSelectionOK = false;
				}
			}
			if (fileNameSelectionOK) {
				return filename.endsWith(".xml") ? filename : filename + ".xml";
			} else {
				return null; //user cancellation of save action in overwrite confirm dialog
			}
		}
		return mapURI; //Dialog was cancelled, map unchanged..
	}

	/**
	 * Archives the map with JarWizard. When there are unsaved changes, Yes saves them first, and
	 * any other answer reloads the saved file before the wizard starts.
	 */
	AbstractAction jarAction = new AbstractAction("Jar", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/development/Jar16.gif"))) {
		public void actionPerformed(ActionEvent e) {
			try {
				if (modified) {
					Object[] options = { "Yes", "No" };

					int n = JOptionPane.showOptionDialog(view, "Save changes to this map before archiving?", "Map changes have not been saved.", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
							options, options[0]);
					if (n == JOptionPane.YES_OPTION) {
						save();
						view.statusLabel.setText("Map saved, creating jar.");

					} else {
						//reloads the saved file, dropping local changes
						view.statusLabel.setText("Reverting local changes, creating jar");

						reload();
					}
				}

				// the wizard rewrites the base paths of the map it archives: a copy, the open map stays
				new JarWizard(view, (Document) map.cloneNode(true), mapURI).startWizard();
			} catch (Exception ex) {
				postException(ex);
			}
		} // end of actionPerformed
	};

	/**
	 * Copies a chosen map jar into the repository. A GeneralSecurityException is shown as a
	 * warning about an untrusted signature and is not logged.
	 */
	AbstractAction importJarAction = new AbstractAction("Import Map Jar", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/development/JarAdd16.gif"))) {
		public void actionPerformed(ActionEvent e) {
			try {
				JFileChooser chooser = new JFileChooser(Translator.MAP_REPOSITORY);
				javax.swing.filechooser.FileFilter jarFilter = new javax.swing.filechooser.FileFilter() {
					public boolean accept(File f) {
						// Folders pass the filter, so the user can still browse into them.
						if (f.getAbsolutePath().endsWith(".jar"))
							return true;
						else if (f.isDirectory()) {
							return true;
						} else
							return false;
					}

					public String getDescription() {
						return "*.jar";
					}
				};
				chooser.setFileFilter(jarFilter);
				chooser.setDialogTitle("Choose a Map Jar for import.");
				if (chooser.showOpenDialog(view) != JFileChooser.APPROVE_OPTION)
					return;
				File jar = chooser.getSelectedFile();

				AbstractMapJar jarFile = new MapJar();
				jarFile.setJar(jar);
				jarFile.readToRepository();

				MapToolController.this.postWarning("Imported map jar: " + jarFile.getJarDescription());
			} catch (java.security.GeneralSecurityException se) {
				MapToolController.this.postWarning("Map Jar signature could not be trusted.");
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	ImageIcon compileIcon = new ImageIcon(ClassLoader.getSystemResource("images/callstack.gif"));
	/**
	 * Compiles the map against both schema roots. It is enabled only after reload has built those
	 * roots.
	 */
	AbstractAction compileAction = new AbstractAction("Compile", compileIcon) {
		public void actionPerformed(ActionEvent e) {
			try {
				// The stylesheet is written where runAction reads it, e.g. "orders.map.xsl" for a map
				// named "orders".
				XMLTools.serialize(new File(map.getDocumentElement().getAttribute("name") + ".map.xsl"), compiler.compile(map, sourceRootRec, targetRootRec));
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	/**
	 * With unsaved changes, Yes saves before exiting, No exits and drops them, and Cancel keeps
	 * the tool open. If the save throws, the error is reported and the tool stays open.
	 */
	AbstractAction quitAction = new AbstractAction("Quit") {
		public void actionPerformed(ActionEvent e) {
			try {
				if (modified) {
					Object[] options = { "Yes", "No", "Cancel" };

					int n = JOptionPane.showOptionDialog(view, "Save before quitting?", "Save changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

					if (n == JOptionPane.YES_OPTION) {
						save();
					} else if (n == JOptionPane.CANCEL_OPTION) {
						return;
					}
				}
				MapToolController.getInstance().exit();
			} catch (Exception ex) {
				MapToolController.getInstance().postException(ex);
			}
		}
	};

	/**
	 * Expands or collapses row 0 of the source tree, following the toggle button's selected state.
	 */
	AbstractAction toggleExpandSourceTreeAction = new AbstractAction("Expand") {
		public void actionPerformed(ActionEvent e) {
			if (view.sourceExpandToggle.isSelected()) {
				srcTree.expandRow(0);
			} else {
				srcTree.collapseRow(0);
			}
		}
	};

	/**
	 * Same as the source toggle, applied to row 0 of the target tree.
	 */
	AbstractAction toggleExpandTargetTreeAction = new AbstractAction("Expand") {
		public void actionPerformed(ActionEvent e) {
			if (view.targetExpandToggle.isSelected()) {
				tgtTree.expandRow(0);
			} else {
				tgtTree.collapseRow(0);
			}
		}
	};
	
	URL findURL = ClassLoader.getSystemResource("toolbarButtonGraphics/general/Find16.gif");
	ImageIcon findIcon = new ImageIcon(findURL);
	
	AbstractAction findAction = new AbstractAction("Find", findIcon){
		public void actionPerformed(ActionEvent e) { 
			try {
				m_searchController.openFindDlg();
			} catch (Exception ex) {
				postException(ex);
			}
		}
	};

	/**
	 * helpful with debugging, execute user notification of recoverable errors..
	 */
	public boolean recoverableError(String error) throws Exception {
		// Without a view, the message is thrown as an exception. With a view, the user is asked
		// whether to continue, and the method returns true only for Yes.
		if (view == null) {
			throw new Exception(error);
		} else {
			int value = JOptionPane.showConfirmDialog(view, error + "\n Continue?", "Error", JOptionPane.YES_NO_OPTION);

			if (value == JOptionPane.YES_OPTION) //yes is default
				return true;
			else
				return false;
		}
	}

	public void refreshUndoRedo(UndoableEdit edit) {
	}

	/**
	 * UndoManager that calls refreshUndoRedo after each edit is added and always reports the edit
	 * as accepted.
	 */
	private class UndoSupport extends UndoManager {

		private UndoSupport() {
		}

		public boolean addEdit(UndoableEdit edit) {
			super.addEdit(edit);

			refreshUndoRedo(edit);

			return true;
		}
	}

	/**
	 * Shows an editor for one extension function's properties inside the console.
	 */
	public void showExtensionProperties(ExtensionFunction function) {
		ExtensionPropertiesEditor epe = new ExtensionPropertiesEditor(function);
		console.showExtensionPropertiesEditor(epe);
	}

	public void clearExtensionProperties() {
		console.removePropertiesEditors();
	}

	/**
	 * Holds copied linkables and extension functions, keyed by name.
	 */
	private HashMap clipBoard = new HashMap();

	/**
	 * The key decides replacement: a second put under the same key overwrites the first. A
	 * Linkable is keyed by its name, so two with the same name share one slot. A function is keyed
	 * by its name, "( )" and its id in brackets, for example "concat( )[7]", which keeps separate
	 * instances apart.
	 */
	class ClipboardManager {

		//provisional
		public void putLinkable(Linkable l) {
			clipBoard.put(l.getName(), l);
		}

		//provisional
		public Object get(String name) {
			return clipBoard.get(name);
		}

		public java.util.Set getKeys() {
			return clipBoard.keySet();
		}

		public Object remove(String name) {
			return clipBoard.remove(name);
		}


		public void putFunction(ExtensionFunction f) {
			clipBoard.put(f.getName() + "( )[" + f.getId() + "]", f);
		}
	}

	File logFile;
	PrintStream out;

	/** starts or appends to log file if it exists..
	 */
	public void postException(Exception ex) {
		// Opens the log in append mode on first use and keeps the stream for later calls. Each
		// call writes the time, the map file and the stack trace, then flushes. The status label
		// shows the message, and a dialog shows it too unless dontWarn is in effect. If opening
		// the log fails with an IOException, that error is shown instead.
		try {
			String slash = System.getProperty("file.separator");
			// The log lives at logs/mapbuilder.log under the install path. The logs folder is not
			// created here, so it must already exist for the log to open.
			String logFileName = installPath + slash + "logs" + slash + "mapbuilder.log";
			String message = "<html>An unexpected error occured. <br><b>Source:</b> \n" + ex.getMessage();

			if (out == null) {
				logFile = new File(logFileName);
				out = new PrintStream(new FileOutputStream(logFileName, true));
				out.println(":: Map Builder log file generated ::");
				out.println(":: Date: " + Calendar.getInstance().getTime().toString() + " :: ");
			}

			out.println("Unexpected error at " + Calendar.getInstance().getTime().toString());
			out.println("Map file: " + mapURI);
			ex.printStackTrace(out);
			out.flush();

			view.statusLabel.setText("<html><font color='red'>Error: " + ex.getMessage() +"</font></html>");

			if(safeToWarn) {
				JOptionPane.showMessageDialog(view, message, "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException io) {
			view.statusLabel.setText("<html><font color='red'>"+io.getMessage() + "</font></html>");
			if(safeToWarn) {
				JOptionPane.showMessageDialog(view, "Could not handle exception. \n" + "Cause: \n" + io.getMessage());
			}
		}
	}


	/**
	 * dontWarn and safeToWarn switch the dialogs of postException and postWarning off and back on.
	 * The status label is updated either way.
	 */
	public void dontWarn() {
		safeToWarn = false;
	}

	public void safeToWarn() {
		safeToWarn = true;
	}

	private boolean safeToWarn = true;

	/**
	 * Shows the warning in red on the status label, and in a dialog unless warnings are switched
	 * off.
	 */
	public void postWarning(String warning) {
		view.statusLabel.setText("<html><font color='red'>" + warning + "</font></html>");
		view.repaint();

		if (safeToWarn) {
			JOptionPane.showMessageDialog(view, warning, "Beware!", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Flushes and closes the log stream, if one was opened, before ending the JVM with status 0.
	 */
	public void exit() {
		try {
			if (out != null) {
				out.flush();
				out.close();
			}
			System.exit(0);
		} catch (Exception ex) {
			postException(ex);
		}
	}
	//saves changes before allowing the user to create another new map
	final boolean saveAndClose() {
		// Closes the map by clearing mapURI and letting reload remove the views. Returns true only
		// when the map was closed. With unsaved changes, Yes saves and then closes, No closes
		// without saving, and Cancel or closing the dialog keeps the map open. Without changes, a
		// plain confirmation is asked instead. A failed save keeps the map open and returns false.
		if (modified) {
			Object[] options = { "Yes", "No", "Cancel" };

			int n = JOptionPane.showOptionDialog(view, "Save current Map before closing?", "Save changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

			if (n == JOptionPane.YES_OPTION) {
				try {
					save();
					mapURI = null;
					this.reload();
					return true;
				} catch (Exception ex) {
					postException(ex);
					return false;
				}
			} else if(n == JOptionPane.NO_OPTION){
				mapURI = null;
				this.reload();
				return true;
			} else if (n == JOptionPane.CANCEL_OPTION) {
				return false;
			} else {
				return false;
			}
		} else {
			Object[] options = { "Yes", "No" };

			int n = JOptionPane.showOptionDialog(view, "Close the current map?", "Close", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

			if (n == JOptionPane.YES_OPTION) {
				try {
					mapURI = null;
					this.reload();
					return true;
				} catch (Exception ex) {
					postException(ex);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Factory that supplies the link panels and the tree components.
	 */
	protected ComponentFactory getComponentFactory() {
		return componentFactory;
	}
}

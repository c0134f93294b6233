/*
 * Keeps the editing state for one BPML package: an undo/redo history of commands, a clipboard, and
 * id-keyed indexes of activity metadata and activity-list metadata. The indexes are built by
 * walking each process of the package when setPackage is called. Lookups, path building and
 * context-property queries all read those indexes and the package, so setPackage must run before
 * any of them. Property queries climb from a selected activity through its owners with buildPath
 * and group the PropertyMeta entries they find by formatter with putEntry. As a dispatch listener
 * it rebuilds the property-to-formatter map after each dispatched command.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.MessageInput;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;
import com.aldetec.bie.bpm.bpml.lang.activity.While;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class CommandContext implements DispatchListener {
  /**
   * Recorded commands, oldest first; undo takes from the end.
   */
  LinkedList undoable = new LinkedList();
  /**
   * Undone commands waiting for redo, most recently undone first; a newly added command clears
   * this list.
   */
  LinkedList redoable = new LinkedList();
  com.aldetec.bie.bpm.bpml.lang.Package pkg;
  ActivityMeta clipboard = null;
  /**
   * Activity id to ActivityMeta, filled by idTraversal.
   */
  Map activities = new HashMap();
  /**
   * List id to ActivityListMeta, covering lists, exceptions, switch cases and default cases.
   */
  Map activityLists = new HashMap();
  /**
   * Activity type name to activity class, filled once by the static initializer and read by
   * createActivity.
   */
  static HashMap types = new HashMap();

  /**
   * Called for each visited owner/activity pair; it fills both indexes and sets owner ids, which
   * buildPath later follows upward.
   */
  AbstractActivityTraversal idTraversal = new AbstractActivityTraversal() {
    public void operation(ActivityList owner, Activity activity) {

      if (owner != null) {
        if (owner instanceof ActivitySet) {
          ActivitySet as = (ActivitySet)owner;
          Iterator exceptionIter = as.getContext().getExceptions().iterator();
          while (exceptionIter.hasNext()) {
            com.aldetec.bie.bpm.bpml.lang.Exception exception = (com.aldetec.bie.bpm.bpml.lang.Exception)exceptionIter.next();
            // Each exception meta is built with its set's id, which buildPath reads back through
            // getContextOwnerId to climb from an exception to its set; put overwrites these
            // entries each time the same set is visited as an owner.
            ActivityListMeta exceptionMeta = ActivityListMeta.newInstance(exception, as.getId());
            activityLists.put(exception.getId(), exceptionMeta);
          }
        }

        ActivityListMeta listMeta = ActivityListMeta.newInstance(owner);
        // The first meta stored for an id is kept, so a meta stored with an owner id by the
        // activity branch below is not replaced by this ownerless one.
        if (!activityLists.containsKey(owner.getId())) {
          activityLists.put(owner.getId(), listMeta);
        }
      }
      if (activity != null) {
        ActivityMeta meta = ActivityMeta.newInstance(activity);
        // Top-level processes are traversed with a null owner, so their meta has no owner id; that
        // ends buildPath's climb.
        if (owner != null) {
          meta.setOwnerId(owner.getId());
        }
        if (activity instanceof ActivityList) {
          if (!activityLists.containsKey(activity.getId())) {
            ActivityListMeta listMeta = ActivityListMeta.newInstance((ActivityList)activity);
            if (owner != null) {
              listMeta.setOwnerId(owner.getId());
            }
            activityLists.put(activity.getId(),  listMeta);
          }
        }
        // Each case and the default case is stored as a list owned by the switch, replacing any
        // earlier entry for that id.
        if (activity instanceof Switch) {
          Switch _switch = (Switch)activity;
          Iterator cases = _switch.getCases().iterator();
          ConditionalCase next;
          while (cases.hasNext()) {
            next = (ConditionalCase)cases.next();
            ActivityListMeta listMeta = ActivityListMeta.newInstance(next);
            listMeta.setOwnerId(_switch.getId());
            activityLists.put(next.getId(),listMeta);
          }
          ConditionalCase defaultCase = ((Switch)activity).getDefaultCase();
          ActivityListMeta listMeta = ActivityListMeta.newInstance(defaultCase);
          listMeta.setOwnerId(_switch.getId());
          activityLists.put(defaultCase.getId(), listMeta);
        }
        // Activity meta is stored last, replacing any earlier meta with the same id.
        activities.put(activity.getId(), meta);
      }
    }
  };

  /**
   * Records property name to formatter for every Action input and every Assign; a later entry with
   * the same property name replaces an earlier one.
   */
  AbstractActivityTraversal contextPropertyTraversal = new AbstractActivityTraversal() {
    public void operation(ActivityList owner, Activity activity) {
      if (activity == null) return;
      if ((activity instanceof Action)) {
        Action action = (Action)activity;
        Iterator iter = action.getInputs().iterator();
        while (iter.hasNext()) {
          MessageInput input = (MessageInput)iter.next();
          formatterMap.put(input.getProperty(), input.getFormatter());
        }
      } else if (activity instanceof Assign) {
        Assign assign = (Assign)activity;
        formatterMap.put(assign.getProperty(), assign.getFormatter());
      }
    }
  };

  /**
   * Property name to formatter, rebuilt by setPackage and rehashContextProperties.
   */
  private HashMap formatterMap = new HashMap();

  /**
   * Replaces the history lists with new ones, so lists handed out earlier by getPastCommands or
   * getFutureCommands stop being the live history.
   */
  private void init() {
    undoable = new LinkedList();
    redoable = new LinkedList();
    clipboard = null;
  }

  /**
   * Only commands that support both undo and redo are recorded; any other command leaves the
   * history unchanged. Recording clears the redo list, because redoing past a new edit no longer
   * applies.
   */
  public void addCommand(Command command) {
    if (command.canRedo() && command.canUndo()) {
      undoable.add(command);
      redoable.clear();
    }
  }

  /**
   * With an empty history, removeLast throws NoSuchElementException and undo does nothing. If
   * command.undo throws, the command has already left the undo list and is not added to the redo
   * list.
   */
  public void undo() throws Exception {
    try {
      Command command = (Command)undoable.removeLast();
      command.undo();
      redoable.addFirst(command);
    } catch (NoSuchElementException ignored) { }
  }

  /**
   * Mirror of undo: an empty redo list does nothing, and a command whose redo throws is dropped
   * from both lists.
   */
  public void redo() throws Exception {
    try {
      Command command = (Command)redoable.removeFirst();
      command.redo();
      undoable.add(command);
    } catch (NoSuchElementException ignored) { }
  }

  /**
   * Returns the live list, not a copy, so changes by the caller alter the history.
   */
  public LinkedList getPastCommands() {
    return undoable;
  }

  public LinkedList getFutureCommands() {
    return redoable;
  }

  public com.aldetec.bie.bpm.bpml.lang.Package getPackage() {
    return pkg;
  }

  /**
   * All state is cleared before indexing, so ids from a previous package never remain. Both
   * traversals then run over every process.
   */
  protected void setPackage(com.aldetec.bie.bpm.bpml.lang.Package pkg)  {
    this.pkg = pkg;

    init();
    activities.clear();
    activityLists.clear();
    formatterMap.clear();

    Iterator procs = pkg.getProcesses().iterator();
    while (procs.hasNext()) {
      Activity next = (Activity)procs.next();
      idTraversal.traverse(null, next);
      contextPropertyTraversal.traverse(null, next);
    }
  }

  public void setClipboardContents(ActivityMeta contents) {
    clipboard = contents;
  }

  public ActivityMeta getClipboardContents() {
    return clipboard;
  }

  public ActivityMeta getActivityMeta(String id) throws Exception {
    // Throws this package's InternalError, a checked Exception, for a missing id.
    if (!activities.containsKey(id)) throw new InternalError("No Activity found for id: '" + id + "'");
    return (ActivityMeta)activities.get(id);
  }

  public Map getActivities() {
    return activities;
  }

  /**
   * The whole list index is logged before throwing, to show which ids were present.
   */
  public ActivityListMeta getActivityListMeta(String id) throws Exception {
    if (!activityLists.containsKey(id)) {
      SM.warning("Failed lookup: " + id + " in " + activityLists);
      throw new InternalError("No ActivityList found for id: '" + id + "'");
    }
    return (ActivityListMeta)activityLists.get(id);
  }

  public Map getActivityLists() {
    return activityLists;
  }

  /**
   * The name must be a key of types. newInstance needs a public no-argument constructor, and its
   * instantiation exceptions propagate to the caller.
   */
  protected Activity createActivity(String name) throws Exception {
    Class activityClass = (Class)types.get(name);
    if (activityClass == null) throw new InternalError("Unknown activity type: '" + name + "'");
    return (Activity)activityClass.newInstance();
  }

  static {
    // A missing class becomes NoClassDefFoundError through loadClass, which makes initialization
    // of this class fail.
    types.put("action", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Action"));
    types.put("all", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.All"));
    types.put("assign", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Assign"));
    types.put("call", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Call"));
    types.put("choice", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Choice"));
    types.put("compensate", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Compensate"));
    types.put("delay", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Delay"));
    types.put("empty", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Empty"));
    types.put("fault", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Fault"));
    types.put("foreach", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.ForEach"));
    types.put("process", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Process"));
    types.put("raise", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Raise"));
    types.put("sequence", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Sequence"));
    types.put("switch", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Switch"));
    types.put("spawn", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Spawn"));
    types.put("synch", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Synch"));
    types.put("until", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.Until"));
    types.put("while", loadClass("com.aldetec.bie.bpm.bpml.lang.activity.While"));
  }

  /**
   * Walks only the first process (see getProcess) and returns the traversal's properties keyed as
   * ContextPropertiesTraversal builds them.
   */
  public Map getAllContextPropertiesMap() throws Exception {
    ContextPropertiesTraversal cpt = new ContextPropertiesTraversal(this);
    cpt.traverse(null, this.getProcess());
    return cpt.getPropertyFormatterMap();

  }

  /**
   * The returned path starts with the target's own meta; an unknown id throws from
   * getActivityMeta.
   */
  public List getPathToRoot(String activityId) throws Exception {
    List list = new ArrayList();

    buildPath(getActivityMeta(activityId), list);
    return list;
  }

  /**
   * Adds meta, then finds its owner (an exception uses its context owner id). If the owner is a
   * list, it adds the siblings from meta's position back to the first one, nearest first, and then
   * recurses on the list. If the owner is an activity, it recurses on that. Example: target C in
   * list S = [A, B, C] gives C, B, A, then S and S's owners. A model not found in the list gives
   * index -1, so no siblings are added.
   */
  private void buildPath(AbstractEditorMeta meta, List path) {
    Map listMeta = getActivityLists();
    Map actMeta = getActivities();
    if (!path.contains(meta)) path.add(meta);
    Object model = meta.getModel();
    String ownerId = meta.getOwnerId();
    if (meta.getModel() instanceof com.aldetec.bie.bpm.bpml.lang.Exception) ownerId = ((ActivityListMeta) meta).getContextOwnerId();
    if ((ownerId != null) && listMeta.containsKey(ownerId)) {
      ActivityListMeta owner = (ActivityListMeta) listMeta.get(ownerId);
      ActivityList activityList = owner.getActivityList();
      List children = activityList.getActivities();
      int index = children.indexOf(model);
      for (int i = index; i >= 0; i--) {
        Activity current = (Activity)children.get(i);
        String id = current.getId();
        meta = (ActivityMeta) actMeta.get(id);
        if (!path.contains(meta)) path.add(meta);
      }
      buildPath(owner, path);
    } else if (actMeta.containsKey(ownerId)) {
      ActivityMeta owner = (ActivityMeta) actMeta.get(ownerId);
      buildPath(owner, path);
    }
  }

  /**
   * An Action that is the process's event activity gets its own inputs and its direct children's
   * properties, grouped by raw formatter name. Any other activity gets properties from every entry
   * on its path to the root except itself, grouped under "Message (x Format)" labels.
   */
  public Map getAvailableContextPropertiesMap(String id) throws Exception {
    HashMap map = new HashMap();

    AbstractEditorMeta meta = this.getActivityMeta(id);
    Activity activity = (Activity)meta.getModel();
    String event = ((com.aldetec.bie.bpm.bpml.lang.activity.Process)getProcess()).getEvent().getActivity();
    if (activity.getName().equals(event) && (activity instanceof Action)) {
      Action action = (Action)activity;
      Iterator iter = action.getInputs().iterator();
      while (iter.hasNext()) {
        MessageInput input = (MessageInput)iter.next();
        PropertyMeta m = new PropertyMeta();
        m.setName(input.getProperty());
        m.setType("complexType (schema unknown)");
        m.setGroup("Message");
        m.setFormatter(input.getFormatter());
        putEntry(input.getFormatter(), m, map);
      }

      // This branch requires the event Action to also be an ActivityList, otherwise the cast
      // throws ClassCastException.
      iter  = ((ActivityList)activity).getActivities().iterator();
      while (iter.hasNext()) {
        Activity a = (Activity)iter.next();
        if (a instanceof Action) {
          action = (Action)a;
          Iterator inputIter = action.getInputs().iterator();
          while (inputIter.hasNext()) {
            MessageInput input = (MessageInput)inputIter.next();
            PropertyMeta m = new PropertyMeta();
            m.setName(input.getProperty());
            m.setType("complexType (schema unknown)");
            m.setGroup("Message");
            m.setFormatter(input.getFormatter());
            putEntry(input.getFormatter(), m, map);
          }
        } else if (a instanceof Assign) {
          Assign assign = (Assign)a;
          PropertyMeta m = new PropertyMeta();
          if (assign.getProperty() != null) {
            m.setName(assign.getProperty());
            m.setType("xs:string");
            m.setGroup("Dynamic");
            m.setFormatter(assign.getFormatter());
            putEntry(assign.getFormatter(), m, map);
          }
        }
      }
      return map;
    }

    List path = getPathToRoot(id);
    Iterator pathIter = path.iterator();
    // The first path entry is the selected activity itself, so it is skipped.
    if (pathIter.hasNext()) pathIter.next();
    while (pathIter.hasNext()) {
      AbstractEditorMeta current = (AbstractEditorMeta)pathIter.next();
      this.addPropertyMeta(current, meta, map);
    }

    return map;
  }

  /**
   * isSameContext is true when meta and target share an owner id. A ForEach adds current and
   * iteration only outside the target's own list. While and Until add iteration outside that list
   * or when they are the target itself.
   */
  public void addPropertyMeta(AbstractEditorMeta meta, AbstractEditorMeta target, Map map) throws Exception {
    Object model = meta.getModel();
    boolean isSameContext = false;
    if (meta.getOwnerId() != null) {
      if (meta.getOwnerId().equals(target.getOwnerId())) isSameContext = true;
    }
    boolean isSelectedActivity = false;
    if (meta.equals(target)) isSelectedActivity = true;
    if (model instanceof Action) {
      Action action = (Action)model;
      com.aldetec.bie.bpm.bpml.lang.activity.Process process = (com.aldetec.bie.bpm.bpml.lang.activity.Process)getProcess();
      process.getEvent().getActivity();
      Iterator iter = action.getInputs().iterator();
      while (iter.hasNext()) {
        MessageInput input = (MessageInput)iter.next();
        PropertyMeta propertyMeta = new PropertyMeta();
        propertyMeta.setName(input.getProperty());
        propertyMeta.setType("complexType (schema unknown)");
        propertyMeta.setGroup("Message");
        propertyMeta.setFormatter(input.getFormatter());
        putEntry("Message (" + input.getFormatter() + " Format)", propertyMeta, map);
      }
    } else if (model instanceof Assign) {
      Assign assign = (Assign)model;
      PropertyMeta m = new PropertyMeta();
      if (assign.getProperty() != null) {
        m.setName(assign.getProperty());
        m.setType("xs:string");
        m.setGroup("Dynamic");
        m.setFormatter(assign.getFormatter());
        putEntry("Message (" + assign.getFormatter() + " Format)", m, map);
      }
    } else if (model instanceof ForEach) {
      if (!isSameContext) {
        PropertyMeta current = new PropertyMeta();
        current.setName("current");
        current.setType("xs:string");
        current.setGroup("Implicit");
        current.setFormatter("");

        PropertyMeta iteration = new PropertyMeta();
        iteration.setName("iteration");
        iteration.setType("xs:string");
        iteration.setGroup("Implicit");
        iteration.setFormatter("");

        putEntry("Implicit Property", current, map);
        putEntry("Implicit Property", iteration, map);
      }
    } else if ((model instanceof While) || (model instanceof Until)) {
      if (!isSameContext || isSelectedActivity) {
        PropertyMeta current = new PropertyMeta();
        current.setName("iteration");
        current.setType("xs:integer");
        current.setGroup("Implicit");
        current.setFormatter("");
        putEntry("Implicit Property", current, map);
      }
    }

    // A separate check, since exception metas reach here through buildPath as list models rather
    // than activities; each one adds an implicit error property.
    if (model instanceof com.aldetec.bie.bpm.bpml.lang.Exception) {
      PropertyMeta current = new PropertyMeta();
      current.setName("error");
      current.setType("xs:string");
      current.setGroup("Implicit");
      current.setFormatter("");
      putEntry("Implicit Property", current, map);
    }
  }

  /**
   * A null formatter is grouped under "Unknown". The meta is added only if no group already holds
   * an equal one, yet the group list is created either way. For example, a property already under
   * "Message (A Format)" and put again under "Message (B Format)" leaves an empty B list.
   */
  private void putEntry(String formatter, PropertyMeta meta, Map map) {
    if (formatter == null) formatter = "Unknown";
    List all = new ArrayList();
    Iterator inner = map.values().iterator();
    List list;
    while (inner.hasNext()) {
      list = (List)inner.next();
      all.addAll(list);
    }

    list = (List)map.get(formatter);
    if (list == null) {
      list = new ArrayList();
      map.put(formatter, list);
    }

    if (!all.contains(meta)) list.add(meta);
    SM.info("Current map: " + map);
  }

  /**
   * Same traversal as getAllContextPropertiesMap, returning its flat list.
   */
  public List getAllContextProperties() throws Exception {
    ContextPropertiesTraversal cpt = new ContextPropertiesTraversal(this);
    cpt.traverse(null, this.getProcess());
    return cpt.getContextProperties();
  }

  /**
   * Traverses the first process until the target. An Action target is then traversed itself so
   * that its own inputs are included.
   */
  public List getAvailableContextProperties(String id) throws Exception {
    ActivityMeta target = getActivityMeta(id);

    ContextPropertiesTraversal cpt = new ContextPropertiesTraversal(this);
    cpt.traverseUntil(null, this.getProcess(), target.getActivity());
    if (target.getActivity() instanceof Action) {
      cpt.traverse(null, target.getActivity());
    }
    return cpt.getContextProperties();
  }

  /**
   * Gives IdGenerator.createId every id from both indexes.
   */
  public String getUniqueId() {
    Collection ids = new ArrayList();
    ids.addAll(getActivities().keySet());
    ids.addAll(getActivityLists().keySet());
    return IdGenerator.createId(ids);
  }


  /**
   * Rebuilds only formatterMap; the activity and list indexes are not refreshed here.
   */
  private void rehashContextProperties() {
    formatterMap.clear();
    Iterator procs = pkg.getProcesses().iterator();
    while (procs.hasNext()) {
      Activity next = (Activity)procs.next();
      contextPropertyTraversal.traverse(null, next);
    }
  }

  /**
   * Returns the first process in the package's iteration order, or null when there is none; pkg
   * must already be set.
   */
  protected Activity getProcess() {
    Iterator procs = pkg.getProcesses().iterator();
    if (procs.hasNext()) {
      return (Activity)procs.next();
    }
    return null;
  }

  /**
   * Runs after each dispatched command so that formatterMap follows edits.
   */
  public void commandDispatched(DispatchEvent e) {
    rehashContextProperties();
  }

  /**
   * Wraps the checked ClassNotFoundException in an Error so the static initializer can call this.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Returns the live map, which is cleared and refilled on each rehash.
   */
  public Map getFormatterMap() {
    return formatterMap;
  }
}

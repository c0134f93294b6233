package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.commons.logging.SM;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class DefaultCommandDispatcher extends CommandDispatcher {

    protected DefaultCommandDispatcher() {
    }

    /**
     * Dispatch a named command with parameters.  If a command cannot be
     * completed, an exception is thrown.
     *
     * @param command String
     * @param parameters HttpServletRequest
     */
    protected void dispatch(String command, HttpServletRequest parameters) throws Exception {
        Command cmd;
        if (!commands.containsKey(command))
            throw new InternalError("Command not found: '" + command + "'");

        cmd = (Command)((Class)commands.get(command)).newInstance();
        SM.debug("Executing command: '" + command + "' with params: " + parameters);
        cmd.execute(context, parameters);

        context.addCommand(cmd);
    }

    static HashMap commands = new HashMap();

    static Class addCommandClass;
    static Class insertCommandClass;
    static Class removeCommandClass;
    static Class cutCommandClass;
    static Class pasteCommandClass;
    static Class updateActivityCommandClass;
    static Class updateContextCommandClass;
    static Class addCaseCommandClass;
    static Class undoCommandClass;
    static Class redoCommandClass;
    static Class addExceptionCommandClass;
    static Class deleteExceptionCommandClass;

    static {
        commands.put("add", addCommandClass ==  null ?
                (addCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.AddCommand")) :
                    addCommandClass);

        commands.put("insert", insertCommandClass == null ? 
                (insertCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.InsertCommand")) : 
                    insertCommandClass);

        commands.put("remove", removeCommandClass == null ? 
                (removeCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.RemoveCommand")) : 
                    removeCommandClass);

        commands.put("cut", cutCommandClass == null ? 
                (cutCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.CutCommand")) : 
                    cutCommandClass);

        commands.put("paste", pasteCommandClass == null ? 
                (pasteCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.PasteCommand")) :
                    pasteCommandClass);

        commands.put("updateActivity", updateActivityCommandClass == null ? 
                (updateActivityCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.UpdateActivityCommand")) : 
                    updateActivityCommandClass);

        commands.put("updateContext", updateContextCommandClass == null ? 
                (updateContextCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.UpdateContextCommand")) :
                    updateContextCommandClass);

        commands.put("addCase", addCaseCommandClass ==  null ? 
                (addCaseCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.AddCaseCommand")) : 
                    addCaseCommandClass);

        commands.put("undo", undoCommandClass ==  null ? 
                (undoCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.UndoCommand")) : 
                    undoCommandClass);

        commands.put("redo", redoCommandClass ==  null ? 
                (redoCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.RedoCommand")) :
                    redoCommandClass);

        commands.put("addException", addExceptionCommandClass ==  null ? 
                (addExceptionCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.AddExceptionCommand")) : 
                    addExceptionCommandClass);

        commands.put("deleteException", deleteExceptionCommandClass ==  null ? 
                (deleteExceptionCommandClass = loadClass("com.aldetec.bie.bpm.bpml.editor.DeleteExceptionCommand")) :
                    deleteExceptionCommandClass);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

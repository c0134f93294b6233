/*
 * Maps command names to command classes and runs each dispatched command on a new instance against
 * the shared context, recording it in the context once it has executed. The name table is filled
 * once in a static block, using the same strings as the CMD_ constants.
 */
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
        // An unknown name raises InternalError, an Error that the Exception catch in
        // dispatchCommand does not intercept, so no dispatch event fires for it.
        if (!commands.containsKey(command))
            throw new InternalError("Command not found: '" + command + "'");

        // Each call creates a new object, so command classes need an accessible no-argument
        // constructor and can hold per-call state such as what undo needs.
        cmd = (Command)((Class)commands.get(command)).newInstance();
        SM.debug("Executing command: '" + command + "' with params: " + parameters);
        cmd.execute(context, parameters);

        // Only a command whose execute returned normally is recorded; a command that throws is
        // never added.
        context.addCommand(cmd);
    }

    static HashMap commands = new HashMap();

    static {
        commands.put("add", loadClass("com.aldetec.bie.bpm.bpml.editor.AddCommand"));

        commands.put("insert", loadClass("com.aldetec.bie.bpm.bpml.editor.InsertCommand"));

        commands.put("remove", loadClass("com.aldetec.bie.bpm.bpml.editor.RemoveCommand"));

        commands.put("cut", loadClass("com.aldetec.bie.bpm.bpml.editor.CutCommand"));

        commands.put("paste", loadClass("com.aldetec.bie.bpm.bpml.editor.PasteCommand"));

        commands.put("updateActivity", loadClass("com.aldetec.bie.bpm.bpml.editor.UpdateActivityCommand"));

        commands.put("updateContext", loadClass("com.aldetec.bie.bpm.bpml.editor.UpdateContextCommand"));

        commands.put("addCase", loadClass("com.aldetec.bie.bpm.bpml.editor.AddCaseCommand"));

        commands.put("undo", loadClass("com.aldetec.bie.bpm.bpml.editor.UndoCommand"));

        commands.put("redo", loadClass("com.aldetec.bie.bpm.bpml.editor.RedoCommand"));

        commands.put("addException", loadClass("com.aldetec.bie.bpm.bpml.editor.AddExceptionCommand"));

        commands.put("deleteException", loadClass("com.aldetec.bie.bpm.bpml.editor.DeleteExceptionCommand"));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // This Error is raised from the static block and makes the dispatcher class fail to
            // initialise, so a misspelled class name shows up on first use of the class rather
            // than when that command is dispatched.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

package com.aldetec.bie.bpm.bpml.editor;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public abstract class CommandDispatcher {

    public static final String CMD_ADD = "add";
    public static final String CMD_INSERT = "insert";
    public static final String CMD_REMOVE = "remove";
    public static final String CMD_CUT = "cut";
    public static final String CMD_PASTE = "paste";
    public static final String CMD_UPDATE_ACTIVITY = "updateActivity";
    public static final String CMD_UPDATE_CONTEXT = "updateContext";
    public static final String CMD_ADD_CASE = "addCase";
    public static final String CMD_UNDO = "undo";
    public static final String CMD_REDO = "redo";
    public static final String CMD_ADD_EXCEPTION = "addException";
    public static final String CMD_DEL_EXCEPTION = "deleteException";


    ArrayList listeners = new ArrayList();

    public static CommandDispatcher newInstance() {
        CommandDispatcher cd;
        cd = new DefaultCommandDispatcher();
        // add the context to the listeners
        cd.listeners.add(cd.getCommandContext());
        return cd;
    }

    protected CommandContext context = new CommandContext();

    /**
     * Retrieve the current command context.
     * @return CommandContext
     */
    public CommandContext getCommandContext() {
        return context;
    }

    /**
     * A convenient method to dispatch a named command with parameters,
     * handles event notification and error reporting.
     *
     * @param command String
     * @param parameters HttpServletRequest
     */
    protected void dispatchCommand(String command, HttpServletRequest parameters) throws Exception {
        try {
            dispatch(command, parameters);
        } catch(Exception ex) {
            fireDispatchEvent(context, command, parameters, ex);
            throw ex;
        }
        fireDispatchEvent(context, command, parameters, null);
    }


    private void fireDispatchEvent(CommandContext ctx, String command, HttpServletRequest params, Exception ex) {
        DispatchEvent event = new DispatchEvent();
        event.setContext(ctx);
        event.setCommand(command);
        event.setParameters(params.getParameterMap());
        event.setException(ex);

        DispatchListener dl;
        Iterator iter = listeners.iterator();
        while(iter.hasNext()) {
            dl = (DispatchListener)iter.next();
            dl.commandDispatched(event);
        }
    }


    /**
     * Dispatch a named command with parameters.  If a command cannot be
     * completed, an exception is thrown.
     *
     * @param command String
     * @param parameters HttpServletRequest
     */
    protected abstract void dispatch(String command, HttpServletRequest parameters) throws Exception;
}

/*
 * Holds the state of one request for an activity editor page. It turns an Action, its
 * ActivityMetaData and the session's EditSession into strings and lists that a view can read. The
 * servlet builds it from the request, then calls setEditSession, setMetaData and, for actions,
 * setActionInstance; the getters expect those to have been called first. Error state comes from
 * the request attributes "error" and "error_exception", and a ValidationException stored there
 * supplies per-field messages and the values the user entered. Context properties become
 * MessageData rows grouped by formatter, and data source names become FormatterData entries with
 * the current input formatter marked "SELECTED".
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.bpm.bpml.editor.EditSession;
import com.aldetec.bie.bpm.bpml.editor.PropertyMeta;
import com.aldetec.bie.bpm.bpml.lang.MessageInput;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.SourceProperty;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.validation.ValidationException;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.xbotts.Mapping.datasource.DataSourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

public class ActionEditorData extends ServletDataBase {
    protected String sys_packageNS;
    protected String sys_activityId;
    protected String sys_cmd;
    protected String sys_errorForward;

    protected String sys_editSessionId;
    protected String sys_successForward;
    protected String[] sys_messageInputProperty;
    protected String[] sys_messageOutputProperty;

    protected String error;
    protected String shortDescription;
    protected String description;

    protected ActivityMetaData metadata;
    protected Action actionInstance;
    protected EditSession editSession;
    protected HttpServletRequest request;

    /**
     * initialize is inherited from ServletDataBase and runs before the request is stored. The
     * error and parameter getters below read from this same request, so an instance is tied to the
     * request it was built with.
     */
    public ActionEditorData(HttpServletRequest req) {
        initialize(req);
        this.request=req;
    }

    public void setMetaData(ActivityMetaData md) {
        metadata=md;
    }
    /**
     * These getters delegate to metadata, so setMetaData must be called first or they throw
     * NullPointerException.
     */
    public String getType() {
        return metadata.getType();
    }
    public String getName() {
        return metadata.getName();
    }
    public String getViewName() {
        return metadata.getViewName();
    }
    public String getDescription() {
        return metadata.getDescription();
    }
    public String getIcon() {
        return metadata.getIcon();
    }
    public void setActionInstance(Action ac) {
        this.actionInstance=ac;
    }

    /**
     * Needs setActionInstance; the servlet sets it only when the edited activity is an Action.
     */
    public String getActivityId() {
        return actionInstance.getId();
    }

    /**
     * Returns the "error" attribute as text, or an empty string when it is absent, so a view can
     * print it without checking for null.
     */
    public String getError() {
        if (hasError()) {
            return(String)request.getAttribute("error");
        } else {
            return "";
        }
    }

    public boolean hasError() {
        return request.getAttribute("error")!=null;
    }

    public Exception getErrorException() {
        return(Exception)request.getAttribute("error_exception");
    }

    /**
     * True only when the stored exception is a ValidationException; the field lookups below test
     * this before they cast.
     */
    protected boolean hasValidationException() {
        Object x=request.getAttribute("error_exception");
        return (x!=null && x instanceof ValidationException);
    }
    protected ValidationException getValidationException() {
        return(ValidationException)getErrorException();
    }

    /**
     * Returns null both when there is no validation exception and when the exception does not name
     * this field.
     */
    protected ValidationException.Field getValidationErrorField(String fieldName) {
        if (hasValidationException()) {
            ValidationException v=getValidationException();
            return v.getErrorField(fieldName);
        }
        return null;
    }

    public boolean hasFieldError(String name) {
        if (hasValidationException()) {
            ValidationException v=getValidationException();
            return v.getErrorFieldNames().contains(name);
        }
        return false;
    }

    /**
     * Falls back to an empty string, so getFieldError("name") with no ValidationException in the
     * request gives "".
     */
    public String getFieldError(String name) {
        String ret="";
        ValidationException.Field f=getValidationErrorField(name);
        if (f!=null) {
            ret=f.getErrorMessage();
        }
        return ret;
    }


    public String getSys_packageNS() {
        return sys_packageNS;
    }

    public void setSys_packageNS(String sys_packageNS) {
        this.sys_packageNS = sys_packageNS;
    }

    public String getSys_activityId() {
        return sys_activityId;
    }

    public void setSys_activityId(String sys_activityId) {
        this.sys_activityId = sys_activityId;
    }

    public String getSys_cmd() {
        return sys_cmd;
    }

    public void setSys_cmd(String sys_cmd) {
        this.sys_cmd = sys_cmd;
    }

    public String getSys_errorForward() {
        return sys_errorForward;
    }

    public void setSys_errorForward(String sys_errorForward) {
        this.sys_errorForward = sys_errorForward;
    }

    public String getSys_editSessionId() {
        return sys_editSessionId;
    }

    public void setSys_editSessionId(String sys_editSessionId) {
        this.sys_editSessionId = sys_editSessionId;
    }

    public void setSys_messageInputProperty(String[] props) {
        this.sys_messageInputProperty=props;
    }
    /**
     * Prefers the first submitted input property, then the property of the action's first
     * MessageInput, then "". Only index 0 is ever read, and the fallback needs actionInstance to
     * be set.
     */
    public String getFirstMessageInputProperty() {
        if (sys_messageInputProperty.length>0) {
            return sys_messageInputProperty[0];
        }
        // fixme: MUST support multiple inputs and outputs:
        List inputs=actionInstance.getInputs();
        if (inputs.size()>0) {
            return((MessageInput)inputs.get(0)).getProperty();
        }
        return "";
    }
    /**
     * Same order as for inputs, but the property is read through the output's SourceProperty, and
     * a null array also falls back to the action.
     */
    public String getFirstMessageOutputProperty() {
        if (sys_messageOutputProperty!=null && sys_messageOutputProperty.length>0) {
            return sys_messageOutputProperty[0];
        }
        // fixme: MUST support multiple inputs and outputs:
        List outputs=actionInstance.getOutputs();
        if (outputs.size()>0) {
            return((MessageOutput)outputs.get(0)).getSource().getProperty();
        }
        return "";
    }

    public void setSys_messageOutputProperty(String[] props) {
        this.sys_messageOutputProperty=props;
    }

    public List getMessageOutputsRaw() {
        return actionInstance.getOutputs();
    }
    /**
     * Returns only the property names, in the action's output order; getMessageOutputsRaw returns
     * the MessageOutput objects themselves.
     */
    public List getMessageOutputs() {
        ArrayList list=new ArrayList();
        Iterator it=actionInstance.getOutputs().iterator();
        while(it.hasNext()) {
            MessageOutput mo=(MessageOutput)it.next();
            SourceProperty sp=mo.getSource();
            list.add(sp.getProperty());
        }
        return list;
    }
    public List getMessageInputsRaw() {
        return actionInstance.getInputs();
    }


    public List getMessageInputs() {

        ArrayList list=new ArrayList();
        Iterator it=actionInstance.getInputs().iterator();
        while(it.hasNext()) {
            MessageInput mi=(MessageInput)it.next();
            list.add(mi.getProperty());
        }
        return list;
    }


    /**
     * Resolves a value in four steps: the value the user entered in a field that failed
     * validation, then a non-blank request parameter, then the action's attribute, then "". For
     * example, a request value of "  " for "timeout" with no validation error is treated as blank,
     * so the action's "timeout" attribute is used; with no action, "" is returned.
     */
    public String getParameter(String parameter) {
        String v="";
        ValidationException.Field f=getValidationErrorField(parameter);
        if (f!=null) {
            v=f.getUserValue();
        } else {
            v=request.getParameter(parameter);
            if (v==null || v.trim().length()==0) {
                if(actionInstance!=null) {
                    v=actionInstance.getAttribute(parameter);
                }
            }
        }
        if (v==null) {
            v="";
        }
        return v;
    }

    public void setEditSession(EditSession es) {
        this.editSession=es;
    }


    /**
     * Builds "<viewName>_Response_<n>" with every character other than a letter, digit or
     * underscore replaced by "_", and raises n until no property name in any context group
     * matches. For example, view "Send Mail" first gives "Send_Mail_Response_1"; if that name
     * already exists, "Send_Mail_Response_2" is tried next.
     */
    public String suggestMessageName() {
        boolean conflict=true;
        int currentSuff=1;
        int maxtries=10;

        String suggestion=getViewName()+"_Response_"+currentSuff;
        try {

            while(conflict) {
                // Ten candidates are checked. If _1 through _10 all match, the loop stops and
                // returns _Response_10 without checking it again.
                if(maxtries--<=0) {
                    break;
                }
                suggestion=getViewName()+"_Response_"+currentSuff;
                // fixme: kill all the special chars properly in a single location
                suggestion=suggestion.replaceAll("[^a-zA-Z0-9_]","_");

                Map pmap=editSession.getAllContextPropertiesMap();
                Iterator it=pmap.entrySet().iterator();
                // Reset before each scan; a match sets it again and raises the suffix for the next
                // candidate.
                conflict=false;
                while(it.hasNext()) {
                    Map.Entry e=(Map.Entry)it.next();
                    List messages=(List)e.getValue();
                    Iterator messages_it=messages.iterator();
                    while(messages_it.hasNext()) {
                        PropertyMeta pmeta=(PropertyMeta)messages_it.next();
                        String mname=pmeta.getName();
                        if (mname.equals(suggestion)) {
                            conflict=true;
                            currentSuff++;
                            break;
                        }
                    }
                    // Leaves the outer loop at the first match so the next candidate is built with
                    // the new suffix.
                    if(conflict) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SM.warning("Could not get properties map!",e);
        }
        return suggestion;
    }

    /**
     * Builds one MessageData for each property available at sys_activityId. Each row is tagged
     * with its formatter key and marked "SELECTED" when its name matches the first output or first
     * input property. Failures are logged and leave whatever rows were already collected.
     */
    public Collection getAllContextProperties(String alwaysSelect) {
        SM.debug("Getting all context properties from: "+editSession);
        SM.debug("firstOutput="+getFirstMessageOutputProperty());
        SM.debug("firstInput="+getFirstMessageInputProperty());

        ArrayList messages=new ArrayList();
        try {
            Map propMap=editSession.getAvailableContextPropertiesMap(getSys_activityId());
            Iterator cprops=propMap.entrySet().iterator();
            while(cprops.hasNext()) {
                Map.Entry formatterToPropMeta=(Map.Entry)cprops.next();
                String formatter=(String)formatterToPropMeta.getKey();
                List properties=(List)formatterToPropMeta.getValue();

                SM.debug("Formatter: "+formatter+", size="+properties.size());

                Iterator it=properties.iterator();
                while(it.hasNext()) {
                    PropertyMeta pm=(PropertyMeta)it.next();
                    SM.debug("  prop: "+pm.getName());
                    MessageData md=new MessageData();
                    md.name=pm.getName();
                    md.formatter=formatter;
                    md.schemaType=pm.getType();
                    md.schemaGroup=pm.getGroup();

                    if (md.name.equals(getFirstMessageOutputProperty())) {
                        md.selectedOutput="SELECTED";
                    } else {
                        md.selectedOutput="";
                    }
                    if (md.name.equals(getFirstMessageInputProperty())) {
                        md.selectedInput="SELECTED";
                    } else {
                        md.selectedInput="";
                    }
                    messages.add(md);
                }
            }
        } catch (Exception e) {
            SM.warning("Failed to call editSession.getAllContextProperties()",e);
        }
        // Sorts by formatter only; Collections.sort is stable, so properties keep their map order
        // within each formatter.
        Collections.sort(messages, new Comparator() {
            public int compare(Object o1, Object o2) {
                MessageData a=(MessageData)o1;
                MessageData b=(MessageData)o2;
                return a.formatter.compareTo(b.formatter);
            }
        });
        // Marks group edges so a view can open and close one block per formatter. Example:
        // formatters [A, A, B] give row 0 start true and end false, row 1 start false and end
        // true, and row 2 start and end both true. An empty list skips the loop.
        for(int i=0; i<messages.size(); i++) {
            MessageData md_i=(MessageData)messages.get(i);
            if (i==0) {
                md_i.startFormatterGroup=true;
            } else {
                MessageData last=(MessageData)messages.get(i-1);
                md_i.startFormatterGroup=!last.formatter.equals(md_i.formatter);
            }
            if(i+1==messages.size()) {
                md_i.endFormatterGroup=true;
            } else {
                MessageData next=(MessageData)messages.get(i+1);
                md_i.endFormatterGroup=!next.formatter.equals(md_i.formatter);
            }
        }
        return messages;
    }

    /**
     * Falls back to "StandardRaw" when the action has no inputs; otherwise the first input's
     * formatter is the one marked selected.
     */
    public Collection getAllDataSources() {
        String selectedFormatter="StandardRaw";
        List inputs=actionInstance.getInputs();
        if (inputs.size()>0) {
            selectedFormatter=((MessageInput)inputs.get(0)).getFormatter();
        }
        // Because the comparator compares names, a duplicate name is not added again, and
        // iteration is alphabetical.
        TreeSet formatters=new TreeSet(new Comparator() {
            public int compare(Object o1, Object o2) {
                FormatterData a=(FormatterData)o1;
                FormatterData b=(FormatterData)o2;
                return a.getName().compareTo(b.getName());
            }
        });
        try {
            DataSourceManager dsmgr=DataSourceManager.newInstance();
            String[] formatterNames=dsmgr.getDataSourceNames();
            int max=formatterNames.length;
            for(int i=0; i<max; i++) {
                FormatterData f=new FormatterData();
                f.name=formatterNames[i];
                if (f.name.equals(selectedFormatter)) {
                    f.selected="SELECTED";
                } else {
                    f.selected="";
                }
                formatters.add(f);
            }

            return formatters;
        } catch (Exception e) {
            SM.warning("Could not list datasources",e);
        }
        return formatters;
    }


    /**
     * Returns a flat list of property names from every group, with no formatter information, in
     * map order.
     */
    public Collection getContextProperties() {
        ArrayList props=new ArrayList();
        try {
            getParameter("context");
            Iterator groups=editSession.getAvailableContextPropertiesMap(getSys_activityId()).entrySet().iterator();
            while(groups.hasNext()) {
                Map.Entry set=(Map.Entry)groups.next();
                List propslist=(List)set.getValue();
                Iterator properties=propslist.iterator();
                while(properties.hasNext()) {
                    PropertyMeta pm=(PropertyMeta)properties.next();
                    props.add(pm.getName());
                }
            }
            return props;
        } catch (Exception e) {
            SM.warning("Could not get properties lists",e);
        }
        return props;
    }
    /**
     * Takes the first process of the session's package; any exception, including an empty process
     * list, goes to the caller.
     */
    public com.aldetec.bie.bpm.bpml.lang.activity.Process getOwnerProcess() throws Exception {
        return (com.aldetec.bie.bpm.bpml.lang.activity.Process)editSession.getPackage().getProcesses().get(0);
    }
    /**
     * This method and the four below return the fixed string "OBSOLETE" whatever the state.
     */
    public String outputProperty() {
        return "OBSOLETE";
    }

    public String outputDataSource() {
        return "OBSOLETE";
    }

    public String inputProperty() {
        return "OBSOLETE";
    }

    public String isSavedInContext() {
        return "OBSOLETE";
    }


    public String inputDataSource() {
        return "OBSOLETE";
    }


    /**
     * One data source choice for a select list; selected holds "SELECTED" or "".
     */
    public class FormatterData {
        public String name;
        public String selected="";

        public String getName() {
            return name;
        }

        public String getSelected() {
            return selected;
        }
    }

    /**
     * One context property row; the two group flags default to true and are overwritten by
     * getAllContextProperties.
     */
    public class MessageData {
        public String name;
        public String formatter;
        public String schemaType;
        public String schemaGroup;
        public String selectedOutput;
        public String selectedInput;
        public boolean startFormatterGroup=true;
        public boolean endFormatterGroup=true;

        public String getName() {
            return name;
        }

        public String getFormatter() {
            return formatter;
        }

        public String getSchemaType() {
            return schemaType;
        }

        public String getSchemaGroup() {
            return schemaGroup;
        }

        public String getSelectedOutput() {
            return selectedOutput;
        }

        public String getSelectedInput() {
            return selectedInput;
        }

        public boolean isStartFormatterGroup() {
            return startFormatterGroup;
        }

        public boolean isEndFormatterGroup() {
            return endFormatterGroup;
        }

        public String toString() {
            return name+">-<"+formatter;
        }
    }

}

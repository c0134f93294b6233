/*
 * Applies an editor form to an Action activity and records enough state to undo and redo that
 * change. execute finds the action by the sys_activityId parameter and runs the activity's form
 * validator. It then copies every parameter without the sys_ prefix onto the action as an
 * attribute, and rebuilds the input and output message lists from parallel sys_message* arrays.
 * Snapshots taken before and after these edits are kept in the fields. undo and redo replay those
 * snapshots, so neither may be called before execute.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.MessageInput;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.extension.NameValuePair;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.validation.FormValidator;
import com.aldetec.bie.dashboard.validation.FormValidatorFactory;
import com.aldetec.bie.persistent.ActivityMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class UpdateActionCommand extends AbstractCommand {
    private static final Logger logger = Logger.getLogger(UpdateActionCommand.class);
    /**
     * The action being edited. It is set by execute and reused by undo and redo.
     */
    protected Action action;
    /**
     * Copy of the action's attribute map taken before any request value is applied; undo restores
     * from it.
     */
    protected Map attributes;
    protected List oldInputs;
    protected List oldOutputs;
    /**
     * Attribute map read after all edits, which redo applies again.
     */
    protected Map newAttributes;
    protected List newInputs;
    protected List newOutputs;
    /**
     * Kept so that undo can reach the shared formatter map.
     */
    protected CommandContext ctx;
    
    public void execute(CommandContext ctx, HttpServletRequest req) throws Exception {

        this.ctx = ctx;

		String activityId = getParameter("sys_activityId", req);
        ActivityMeta am = ctx.getActivityMeta(activityId);

        // validate the request parameters
        ActivityMetaData amd = am.getActivityMetaData();
        String validatorName = amd.getValidatorName();
        SM.debug("Got validator name="+validatorName);
        
        FormValidator formValidator = FormValidatorFactory.getValidator(validatorName);
        SM.debug("Validating request parameters");
        // Validation runs before the action is touched, so nothing is changed on the action until
        // this call returns.
        formValidator.validate(null, req);
        
        action = (Action)am.getActivity();
        // The key joins the package's target namespace and the action id with the platform
        // separator; for example, "urn:x" and "a1" give "urn:x/a1" on Unix.
        action.setExtensionAttributes(ctx.getPackage().getTargetNamespace()+File.separator+action.getId());

        // update
        attributes = new HashMap(action.getAttributeMap());

        Enumeration keys = req.getParameterNames();
        while(keys.hasMoreElements()) {

            String key = (String)keys.nextElement();

            // Names starting with "sys_" are the form's control fields. Every other parameter name
            // becomes an attribute of the same name.
            if(!key.startsWith("sys_")) {
                action.setAttribute(key, getParameter(key, req));
            }
        }

        oldInputs = new ArrayList(action.getInputs());
        String[] inputProperty = req.getParameterValues("sys_messageInputProperty");
        String[] inputXPath = req.getParameterValues("sys_messageInputXPath");
        String[] inputElement = req.getParameterValues("sys_messageInputElement");
        String[] inputFormatter = req.getParameterValues("sys_messageInputFormatter");

        // When no sys_messageInputProperty values are sent, the existing inputs are left as they
        // are. Otherwise the whole list is replaced, not merged.
        if(inputProperty != null) {

            action.getInputs().clear();

            for(int i = 0; i < inputProperty.length; i++) {

                MessageInput input = new MessageInput();
                input.setProperty(inputProperty[i]);
                // Unlike xpath and element, a formatter is read at every index, so the request
                // must carry at least as many sys_messageInputFormatter values as property values.
                input.setFormatter(inputFormatter[i]);

                // XPath and element are optional per position. With 3 properties and 1 xpath
                // value, only the first input gets an xpath.
                if(inputXPath != null && inputXPath.length > i) {
                    input.setXpath(inputXPath[i]);
                }

                if(inputElement != null && inputElement.length > i) {
                    input.setElement(inputElement[i]);
                }

                action.getInputs().add(input);
                // The shared map is keyed by property name, so when two inputs use the same
                // property, the later formatter wins.
                ctx.getFormatterMap().put(inputProperty[i], inputFormatter[i]);
            }
        }

        oldOutputs = new ArrayList(action.getOutputs());
        String[] outputProperty = req.getParameterValues("sys_messageOutputProperty");
        String[] outputXPath = req.getParameterValues("sys_messageOutputXPath");
        String[] outputElement = req.getParameterValues("sys_messageOutputElement");

        // Same replace-or-keep rule as for inputs. Outputs carry no formatter, and the property
        // goes on the output's source.
        if(outputProperty != null) {

            action.getOutputs().clear();

            logger.debug("Setting MessageOutputs");

            for(int i = 0; i < outputProperty.length; i++) {

                MessageOutput output = new MessageOutput();

                logger.debug("outputProperty["+i+"]="+outputProperty[i]);
                output.getSource().setProperty(outputProperty[i]);

                if(outputXPath != null && outputXPath.length > i) {
                    output.setXpath(outputXPath[i]);
                }

                if(outputElement != null && outputElement.length > i) {
                    output.setElement(outputElement[i]);
                }

                action.getOutputs().add(output);
            }
        }
        newAttributes = action.getAttributeMap();
        // The lists are copied into new ArrayLists so that later edits to the action's own lists
        // do not change what redo puts back.
        newInputs = new ArrayList(action.getInputs());
        newOutputs = new ArrayList(action.getOutputs());
    }

    /**
     * Undo changes to action properties
     * 
     * @throws Exception
     */
    public void undo() throws Exception {

        // This runs before the lists are swapped back, so it removes the formatter entries of the
        // inputs currently on the action, which are the ones this update set.
        for(Iterator iter = action.getInputs().iterator(); iter.hasNext();) {
            MessageInput input = (MessageInput)iter.next();
            ctx.getFormatterMap().remove(input.getProperty());
        }

        // Clearing and refilling keeps the list instance the action already holds instead of
        // giving it a new one.
        action.getInputs().clear();
        action.getInputs().addAll(oldInputs);

        action.getOutputs().clear();
        action.getOutputs().addAll(oldOutputs);

        // Attributes the update added are dropped; the others get their earlier values back.
        for(Iterator iter = action.getAttributeSet().getAttributes().iterator(); iter.hasNext();) {
            if(!attributes.containsKey(((NameValuePair)iter.next()).getName())) {
                iter.remove();
            }
        }
        // Each attribute in the pre-update snapshot is written back with its old value.
        for(Iterator iter = attributes.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            action.setAttribute((String)entry.getKey(), (String)entry.getValue());
        }
    }

    /**
     * Puts back the attributes, inputs and outputs the update set; the request is not read again.
     */
    public void redo() throws Exception {
        action.getInputs().clear();
        action.getInputs().addAll(newInputs);
        action.getOutputs().clear();
        action.getOutputs().addAll(newOutputs);
        for(Iterator iter = newAttributes.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            action.setAttribute((String)entry.getKey(), (String)entry.getValue());
        }
    }
}

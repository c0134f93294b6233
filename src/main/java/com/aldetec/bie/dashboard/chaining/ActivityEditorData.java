package com.aldetec.bie.dashboard.chaining;

import com.aldetec.bie.chaining.engine.ChainsUtility;
import com.aldetec.bie.dashboard.ActionEditorData;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/*
 * The legacy holder of the parameters of an activity editor.  This class is specific to legacy
 * activity editors.
 * This class is a wrapper for the standard servlet version, ActionEditorData
 * 
 * Methods that are no longer supported return an obsolete marker or
 * throw UnsupportedOperationExceptions.
 * 
 * Note, this class is intended to be a request scope object.  Do not hold state between requests.
 */
public class ActivityEditorData {
    // Standard message
    public static final String OBS_MESSAGE="This method is no longer supported.  Please migrate your activity editor.";

    private ActionEditorData wrapped;

    public ActivityEditorData(HttpServletRequest request,
            ChainsUtility chUt,
            String packageNS) throws Exception {
        // For KISS, we'll hold the new holder
        wrapped = (ActionEditorData) request.getAttribute("editorData");
    }
    
    /**
     * Does the editorData have an error?
     */
    public boolean hasError() {return wrapped.hasError();}
    
    /**
     * Returns the error message.
     */
    public String getError() {return wrapped.getError();}

    /**
     * Returns the type for the activity
     */
    public String getType() {return wrapped.getType();}


    /**
     * Returns the name of the instance for the type
     */
    public String getName() { return wrapped.getName();}

    /**
     * Returns the name of the view for this editor.
     */
    public String getViewName() {return wrapped.getViewName();}

    /**
     * Description for the activity
     */
    public String getDescription() { return wrapped.getDescription();}

    /**
     * Icon name for the activity
     */
    public String getIcon() { return wrapped.getIcon();}

    /**
     * Retrieves any parameters for the instance by name.
     *
     * @param paramName
     * @return The retrieved value or null
     */
    public String getParameter(String paramName) { return wrapped.getParameter(paramName);}

    /**
     * No longer supported; returns the obsolete message.
     */
    public String getSysAction() {return OBS_MESSAGE;}

    /**
     * No longer supported.
     */
    public String sys_action() {
        throw new UnsupportedOperationException(OBS_MESSAGE);
    }

    /**
     * Returns the activity id for this editor
     */
    public String sys_aid() {
        return wrapped.getSys_activityId();
    }
    
    /**
     * Returns the activity id for this editor
     */
    public String getSysAid() {
    	return wrapped.getSys_activityId();
    }

    /**
     * Support for the old context id.  Returns the package namespace.
     */
    public String sys_cid() {return wrapped.getSys_packageNS();}
    
    /**
     * Support for the old context id.  Returns the package namespace.
     */
    public String getSysCid() {return wrapped.getSys_packageNS();}

    /**
     * No longer supported.
     */
    public String shortDescription() {
        throw new UnsupportedOperationException(OBS_MESSAGE);
    }

    /**
     * No longer supported.
     */
    public String description() {
        throw new UnsupportedOperationException(OBS_MESSAGE);
    }

    public String outputProperty() {  return "OBSOLETE";}

    public String outputDataSource() {return "OBSOLETE";}

    public String inputProperty() {return "OBSOLETE";}

    public String isSavedInContext() {return "OBSOLETE";}

    public String inputDataSource() {return "OBSOLETE";}

    /**
     * Returns the package containing this editor
     */
    public String getSys_packageNS() {return wrapped.getSys_packageNS();}
    
	/**
	 * Returns the activity Id for this editor
	 */
	public String getActivityId() {return wrapped.getActivityId();}

    public boolean hasFieldError(String f) {return wrapped.hasFieldError(f);}

	/*
	 * Returns the context properties of the wrapped editor data.
	 */
    public Collection getContextProperties() {
    	return wrapped.getContextProperties();
    }

}

/*
 * Handles the system settings form. A GET is redirected to the settings view. A POST validates the
 * maximum message size and applies the chosen level to the BIE_DETAILS appender of the
 * "com.aldetec" logger. It then updates the "Production" SystemProfile, removes checked
 * notifications and forwards to the page named in the request. Any exception becomes an "error"
 * request attribute before the forward to the error page, which lets SystemEditorData show the
 * submitted values again. Helper methods change log4j at run time: thresholds, bean properties
 * given as sys_prop_ parameters, new appenders by class name, and a threshold written back into
 * the XML configuration file.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.SystemNotification;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SystemPoster extends HttpServlet {

    /**
     * Initialization.
     *
     * @param config
     *    The servlet configuration.
     * @throws javax.servlet.ServletException
     *    If the server encounters a servlet exception.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    protected void doGet(
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // Redirects rather than rendering, so this servlet only processes submissions and the view
        // shows the form.
        response.sendRedirect("/view/system.bie");
    }

    @Override
    protected void doPost( HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException {

        //Extract parameters
        String successForward = request.getParameter("successForward");
        String errorForward = request.getParameter("errorForward");

        request.getParameter("logDirectory");

        String logLevel = request.getParameter("logLevel");

        String maxMessageSize = request.getParameter("maxMessageSize");

        // Boolean.valueOf is true only for "true" in any case, so an unchecked or missing box
        // turns the option off.
        Boolean enableSBIE = Boolean.valueOf(request.getParameter("enableSBIE"));

        RequestDispatcher dispatcher = null;

        try {
            SystemProfile sp = SystemProfile.findByName("Production");

            // Validation runs before any change, so a rejected size leaves the log level and
            // profile untouched, and its message becomes the error text.
            if ( ! DataValidator.isLong( maxMessageSize ) ) {
                throw new Exception("Maximum message size must be a positive numeric value");
            }

            // The level takes effect on the live appender at once and stays even if a later step
            // fails.
            if ( logLevel != null ) {
                setLogLevel( logLevel );
            }

            getAppenderMap();

            sp.setMaxMessageSize( Long.parseLong( request.getParameter("maxMessageSize") ) );
            sp.setShowSBIE(enableSBIE);

            // Copies the saved flag into the session under SBIE.show so later pages in this
            // session see the new setting.
            request.getSession().setAttribute("SBIE.show", sp.getShowSBIE() );

            String[] deletes = request.getParameterValues( "notification" );

            if ( deletes != null ) {
                for ( int i = 0; i < deletes.length; i++ ) {
                    // Each checked notification value must be a numeric OID. Non-numeric text
                    // makes parseInt throw, and the user lands on the error page with that
                    // exception's message.
                    SystemNotification sn = SystemNotification.findByOID(Integer.parseInt(deletes[i]));
                    sp.removeNotification(sn);
                }
            }

            // Reached only when every step above succeeded. The status attribute is what the
            // success page receives.
            Controller.getInstance().release();
            request.setAttribute( "status", "Update Successful" );
            // The forward target comes from the request, so DeleteConnection.isSafeForward checks
            // it first, and a rejected target ends in a ServletException instead of a forward.
            if (!DeleteConnection.isSafeForward(successForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher( successForward );
            dispatcher.forward( request, response );

        } catch ( Exception e ) {
            // Exceptions without a message, such as a bare NullPointerException, are logged and
            // shown as generic text. Those with a message show it as it is.
            if (e.getMessage() == null) {
                SM.warning(e);
                request.setAttribute( "error", "An internal error occurred." );
            } else {
                request.setAttribute( "error", e.getMessage() );
            }
            // This throw is outside the try, so it reaches the container rather than the error
            // page.
            if (!DeleteConnection.isSafeForward(errorForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher(errorForward);
            dispatcher.forward( request, response );
        }
    }

    protected void setLogLevel( String level ) {
        AppenderSkeleton appender = getBIEDetailLogAppender();
        if ( appender != null ) {
            setLogLevel( appender, level );
        }
    }

    protected void setLogLevel(
        AppenderSkeleton appender, String level ) {
        // Level.toLevel maps an unrecognised name to DEBUG, so text such as "VERBOSE" sets DEBUG.
        Level newLevel = Level.toLevel( level );

        // set the logger level if it has changed
        Priority oldLevel = appender.getThreshold();

        // The threshold is written only when it differs. A null threshold counts as different, so
        // the first setting always applies.
        if ( oldLevel == null || !newLevel.equals( oldLevel ) ) {
            SM.debug( "Setting log level to " + newLevel );
            appender.setThreshold( newLevel );
        }
    }

    /**
     * Writes the level into the Threshold param of the matching appender element in the log4j XML
     * file, so the change outlasts a restart. The file is named by the log4j.configuration
     * property and resolved against xbotts.home. The method returns early with warnings when that
     * name does not end in .xml or the file does not exist.
     */
    protected void persistLogLevelChange(
        AppenderSkeleton appender, String level) throws Exception {

        String appenderName = appender.getName();

        String relpath = System.getProperty("log4j.configuration");

        // dubious... what about xml without an extension
        if (relpath == null || !relpath.endsWith(".xml")) {
            SM.warning("log4j.configuration doesn't appear to be XML");
            SM.warning("New log level will not be permanent");
            return;
        }

        // resolve relative path from 'home'
        String home = System.getProperty("xbotts.home");
        File log4jXml = new File(home, relpath);
        if (!log4jXml.exists()) {
            SM.warning("Can't locate log4j.xml at " +
                log4jXml.getAbsolutePath());
            SM.warning("New log level will not be permanent");
            return;
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document document = db.parse(log4jXml);

        // Selects the first appender element with this name anywhere in the document, then its
        // Threshold param child. The file must already contain both for the cast and setAttribute
        // below to work.
        Node appenderNode = XPathAPI.selectSingleNode(
                    document.getDocumentElement(),
                    "//appender[@name='" + appenderName + "']");
        Node threshold = XPathAPI.selectSingleNode(
        	 appenderNode, "param[@name='Threshold']" );

        Element thresholdElement = (Element) threshold;

        thresholdElement.setAttribute( "value", level );

        // Rewrites the same file the document was parsed from.
        XMLTools.serialize( log4jXml, document );
    }

    public void setLogDirectory( String directory ) throws IOException {

    	// Throws UnsupportedOperationException whatever the argument.
    	throw new UnsupportedOperationException("No longer supported");
    }

    /**
     * Same lookup as SystemEditorData uses: the first BIE_DETAILS appender on "com.aldetec" that
     * extends AppenderSkeleton, or null.
     */
    protected AppenderSkeleton getBIEDetailLogAppender() {
        Logger bieLogger = Logger.getLogger( "com.aldetec" );

        // find a detail Appender
        for ( Enumeration e = bieLogger.getAllAppenders();
                e.hasMoreElements(); ) {
            Appender appender = ( Appender ) e.nextElement();
            if ( appender.getName().equals( "BIE_DETAILS" ) &&
                    appender instanceof AppenderSkeleton ) {
                return ( AppenderSkeleton ) appender;
            }
        }

        SM.debug("Can't find BIE_DETAILS appender!");
        return null;
    }

    /**
     * Applies form fields named sys_prop_<appender>.<Property> to the appenders in appenderMap.
     * For example, sys_prop_BIE_DETAILS.File=/tmp/bie.log sets the File property of BIE_DETAILS.
     * Each changed appender is collected once in a set and re-activated at the end, so several
     * changed properties cost one activateOptions call.
     */
    protected void setLoggerProperties( Map appenderMap, HttpServletRequest request ) {

        HashSet dirtyAppenders = new HashSet();

        for ( Enumeration params = request.getParameterNames();
                params.hasMoreElements(); ) {

            String parameterName = ( String ) params.nextElement();

            if ( parameterName.startsWith( "sys_prop_" ) ) {

                String value = request.getParameter( parameterName );

                if ( value != null ) {

                    String appenderPropNames = parameterName.replaceFirst(
                        "sys_prop_", "" );
                    // Splits at the first dot only, so the appender name cannot contain a dot but
                    // the property part can.
                    String[] parts = appenderPropNames.split( "\\.", 2 );
                    String appenderName = parts[0];
                    String propName = parts[1];

                    SM.debug("Setting " + appenderName + ":" +
                        propName + "=" + value);

                    AppenderSkeleton appender =
                        ( AppenderSkeleton ) appenderMap.get( appenderName );

                    try {

                        // Lowercases only the first letter to form the bean property name, so
                        // Threshold becomes threshold. The getter below is still looked up with
                        // the original capitalised text.
                        String beanProp = propName.substring( 0, 1 ).toLowerCase() +
                            propName.substring( 1 );

                        String oldValue = BeanUtils.getProperty( appender, beanProp );

                        // Comparing as text skips fields left unchanged, so untouched appenders
                        // are neither modified nor re-activated.
                        if ( !value.equals( oldValue ) ) {

                            // provide special handling for log level

                            Method getter =
                                appender.getClass().getMethod("get" + propName);
                            Class returnType = getter.getReturnType();

                            // Priority-typed properties such as Threshold go through setLogLevel,
                            // so the text is parsed by Level.toLevel. BeanUtils converts the value
                            // for every other type.
                            if ( returnType.getName().equals(
                                    "org.apache.log4j.Priority" ) ) {
                                setLogLevel( appender, value );
                            }
                            else {
                                BeanUtils.setProperty(appender, beanProp, value);
                            }
                            dirtyAppenders.add( appender );
                        }

                    }
                    catch ( Exception e ) {
                        SM.warning("Cannot set property " + propName, e);
                    }
                }
            }
        }

        // finally, commit changes to all appenders
        for ( Iterator dirtys = dirtyAppenders.iterator();
                dirtys.hasNext(); ) {
            AppenderSkeleton appender = ( AppenderSkeleton ) dirtys.next();
            SM.debug("Resetting appender " + appender);
            // activateOptions makes the appender apply its new settings, such as a FileAppender
            // reopening its file.
            appender.activateOptions();
        }
    }

    /**
     * Loads the class by name, which needs a public no-argument constructor, and attaches the new
     * instance to "com.aldetec" under the given name.
     */
    protected void addAppender( String className, String name )
    throws Exception {
        SM.debug("Creating new appender class=" + className);
        Appender appender = (Appender)
            Class.forName( className ).newInstance();

        Logger bielogger = Logger.getLogger("com.aldetec");

        appender.setName( name );
        SM.debug("Adding new appender " + name);
        bielogger.addAppender( appender );

    }

    protected Map getAppenderMap() {

        HashMap map = new HashMap();

        Logger bielogger = Logger.getLogger("com.aldetec");

        for ( Enumeration e = bielogger.getAllAppenders();
                e.hasMoreElements(); ) {
            Appender appender = ( Appender ) e.nextElement();
            // Keyed by appender name. If two appenders share a name, the later one in the
            // enumeration replaces the earlier.
            map.put( appender.getName(), appender );
        }

        return map;
    }

}

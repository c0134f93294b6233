/*
 * Supplies a system settings page with the values it shows. These are the stored SystemProfile
 * settings, or, when the request carries a non-empty "error" attribute, the values the user last
 * submitted, so a failed form shows their input again. The constructor fixes that choice once in
 * hasError, and getObjectParameter, showSBIEForTrue and showSBIEForFalse read it. Log details come
 * live from log4j. The appenders attached to the "com.aldetec" logger are scanned, and the one
 * named BIE_DETAILS gives the log directory and level. getLogAppenders turns each appender's
 * getter methods into a name/value table and marks which values can be edited as text.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SystemProfile;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class SystemEditorData {

    public HttpServletRequest request;

    public boolean hasError = false;

    public SystemProfile sp;

    public SystemEditorData( HttpServletRequest request, SystemProfile sp )
    throws Exception {
        this.request = request;
        this.sp = sp;

        // A missing attribute and an empty-string attribute both count as no error. Any other
        // value, of any type, switches the page to showing submitted request parameters.
        if ( request.getAttribute ( "error" ) == null ||
                request.getAttribute ( "error" ).equals ( "" ) ) {
            hasError = false;
        }
        else {
            hasError = true;
        }

        // The profile check runs after hasError is set, so a null profile fails construction with
        // an IllegalArgumentException.
        if ( sp == null ) {
            throw new IllegalArgumentException ( "No system profile provided" );
        }

    }

    public boolean hasError () {
        return hasError;
    }

    /**
     * Takes the stored value on a normal view and the submitted parameter after an error, and
     * turns null into "" either way. For example, after a failed post maxMessageSize returns
     * whatever text was typed, even if it is not numeric.
     */
    private String getObjectParameter( String name, String storedValue ) {
        String v = null;
        if ( !this.hasError () ) {
            v = storedValue;
        }
        else {
            v = request.getParameter ( name );
        }
        if ( v == null ) v = "";
        return v;
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting later calls.
     */
    public List logLevels() {
        ArrayList al = new ArrayList();
        al.add( "ALL" );
        al.add( "DEBUG" );
        al.add( "INFO" );
        al.add( "WARN" );
        al.add( "ERROR" );
        al.add( "FATAL" );
        al.add( "OFF" );
        return al;
    }

    /**
     * Returns the first appender attached directly to the "com.aldetec" logger that is named
     * BIE_DETAILS and extends AppenderSkeleton, or null if none matches. getAllAppenders lists
     * only this logger's own appenders, not those of parent loggers.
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

    public String logDirectory() {
        String logDir = null;

        AppenderSkeleton appender = getBIEDetailLogAppender();


        // A null appender also fails this instanceof test, so a missing BIE_DETAILS appender and a
        // non-file appender both show "(n/a)".
        if ( !( appender instanceof FileAppender ) ) {
            logDir = "(n/a)";
        }
        else {
            File logfile = new File( ( ( FileAppender ) appender ).getFile() );
            // The configured file name is first resolved against the working directory, so a
            // relative name such as logs/bie.log gives the absolute path of its logs folder.
            logDir = logfile.getAbsoluteFile().getParentFile().getAbsolutePath();
        }

        return logDir;
    }

    public String logLevel()
    throws Exception {
        AppenderSkeleton appender = getBIEDetailLogAppender();

        if ( appender == null ) {
            return "(n/a)";
        }

        Priority p = appender.getThreshold();

        // An appender with no threshold set passes every event, which is reported as ALL.
        if ( p == null ) {
            return "ALL";
        }
        else {
            return p.toString();
        }

    }

    /**
     * One row of the appender table: its name, its threshold text, every getter value keyed by
     * property name, and the property names judged editable.
     */
    public class AppenderProperties{
        public String name, threshold;
        public Properties props = new Properties();
        /**
         * Used as a set: only the keys matter, and each is stored with a null value.
         */
        public HashMap editableProps = new HashMap();

        public String getName(){
            return this.name;
        }

        public String getThreshold(){
            return this.threshold;
        }

        public Properties getProperties(){
            return this.props;
        }

        public void setEditable( String property, boolean editable ) {
            if ( editable ) {
                editableProps.put( property, null );
            }
            else {
                editableProps.remove( property );
            }
        }

        public boolean isEditable( String property ) {
            return editableProps.containsKey( property );
        }

    }

    public Collection getLogAppenders() {

        SM.debug("Getting appenders");
        ArrayList collection = new ArrayList();

        Logger bieLogger = Logger.getLogger( "com.aldetec" );

        for ( Enumeration enumer = bieLogger.getAllAppenders();
                enumer.hasMoreElements(); ) {

            Appender a = ( Appender ) enumer.nextElement();

            SM.debug("com.aldetec appender=" + a );

            AppenderProperties ap = new AppenderProperties();
            ap.name = a.getName();

            // String.valueOf turns a null threshold into the text "null" here, unlike logLevel,
            // which reports ALL.
            if ( a instanceof AppenderSkeleton ) {
                ap.threshold = String.valueOf(
                    ( ( AppenderSkeleton ) a ).getThreshold() );
            }
            else {
                ap.threshold = "(n/a)";
            }

            // enumerate all the getters in the appender implementation

            Method[] methods = a.getClass().getMethods();

            // getMethods also returns public inherited methods. So Object's getClass appears too,
            // as property "Class", and is shown but not marked editable.
            for ( int i = 0; i < methods.length; i++ ) {
                Method method = methods[i];
                String name = method.getName();
                if ( name.startsWith( "get" ) ) {

                    // Strips only the leading get and keeps the case, so getThreshold becomes
                    // Threshold, the form SystemPoster reads back from sys_prop_ parameter names.
                    String propname = name.replaceFirst( "^get", "" );
                    try {
                        // Getters that take parameters throw here when invoked with none, and the
                        // catch below records them as "(unknown)".
                        Object valObj = method.invoke( a );
                        String value = String.valueOf( valObj );
                        ap.props.setProperty( propname, value );

                        // this isn't quite right - in order to determine if
                        // a property is editable we need to determine that:
                        // (a) a corresponding 'set' method exists with the
                        // same type (Class), and
                        // (b) it is "convertable" to a String and (back?)

                        Class returnType = method.getReturnType();

                        String className = returnType.getName();

                        SM.debug(propname + " isa " + className);

                        // Editable means a primitive (a name with no dot, such as int or boolean),
                        // any java.lang type except Class, or log4j's Priority. For example, a
                        // getter returning java.lang.String is marked editable, while one
                        // returning org.apache.log4j.Layout is not.
                        if ( className != null &&
                             ( className.indexOf(".") == -1 ||
                                    (className.startsWith("java.lang") &&
                                    !className.equals("java.lang.Class")) ||
                                className.equals("org.apache.log4j.Priority")
                                ) ) {
                            ap.setEditable(propname, true);
                        }
                    }
                    catch ( Exception e ) {
                        // A failing getter does not stop the scan: its value shows as "(unknown)"
                        // and it is not marked editable.
                        SM.warning( "Can't invoke " + name + " on " + a, e );
                        ap.props.setProperty( propname, "(unknown)" );
                    }
                }
            }

            collection.add( ap );
        }

        return collection;
    }

    /**
     * Fully qualified class names, in the form Class.forName takes, as addAppender in SystemPoster
     * expects.
     */
    public static final String LOG4J_APPENDERS[] = new String[]{
        "org.apache.log4j.jdbc.JDBCAppender",
        "org.apache.log4j.net.JMSAppender",
        "org.apache.log4j.nt.NTEventLogAppender",
        "org.apache.log4j.net.SMTPAppender",
        "org.apache.log4j.net.SocketAppender",
        "org.apache.log4j.net.SyslogAppender",
        "org.apache.log4j.net.TelnetAppender",
        "org.apache.log4j.ConsoleAppender",
        "org.apache.log4j.FileAppender",
        "org.apache.log4j.DailyRollingFileAppender",
        "org.apache.log4j.RollingFileAppender",
        "org.apache.log4j.varia.ExternallyRolledFileAppender",
    };

    public List getAppenderImplementations() {
        // Arrays.asList returns a fixed-size view over the shared array, so set calls change
        // LOG4J_APPENDERS itself, while add and remove throw.
        return Arrays.asList( LOG4J_APPENDERS );
    }

    /**
     * Returns display when the SBIE option is on, otherwise "". After an error the submitted
     * enableSBIE value decides, and a missing parameter counts as off because
     * Boolean.valueOf(null) is false.
     */
    public String showSBIEForTrue(String display) {
        boolean show = sp.getShowSBIE();
        if (hasError()) {
            show = Boolean.valueOf(request.getParameter("enableSBIE")).booleanValue();
        }
        if ( show ) {
            return display;
        } else {
            return "";
        }
    }

    /**
     * Mirror of showSBIEForTrue that returns display only when the option is off, so a page can
     * render one of two alternatives.
     */
    public String showSBIEForFalse(String display) {
        boolean show = sp.getShowSBIE();
        if (hasError()) {
            show = Boolean.valueOf(request.getParameter("enableSBIE")).booleanValue();
        }
        if ( show ) {
            return "";
        } else {
            return display;
        }
    }

    /**
     * The stored long is turned into text with + "" so it can go through getObjectParameter like a
     * string field.
     */
    public String maxMessageSize() throws Exception {
        return getObjectParameter( "maxMessageSize",
            sp.getMaxMessageSize() + "" );
    }

}

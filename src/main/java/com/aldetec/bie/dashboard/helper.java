package com.aldetec.bie.dashboard;

import javax.servlet.http.HttpServletRequest;

/**
 * Convenience methods to ease validation display in jsp
 * and to facilitate accessor idioms.
 */
public class helper {

    /**
     * Substitute non-null for a potentially-null string (reference) value
     *
     * @param potentiallyNull may be null
     * @return nonnull ref
     */
    static public String denull( String potentiallyNull ) {
        return potentiallyNull != null ? potentiallyNull : "";
    }

    /**
     * Return the request parameter with specified name, if non-null, or the
     * defaulted value
     *
     * @param req the request
     * @param value default spec
     * @param pname parameter name
     */
    static public String eval( HttpServletRequest req, String value,
            String pname ) {
        String v = req.getParameter( pname );
        return v != null ? v : value != null ? value : "";
    }

    /**
     * Return the request parameter with specified name, if non-null, or the
     * defaulted value
     *
     * @param req the request
     * @param value default spec
     * @param pname parameter name
     */
    static public String eval( HttpServletRequest req, int value, String pname ) {
        String v = req.getParameter( pname );
        return v != null ? v : String.valueOf( value );
    }

    /**
     * Return the request parameter with specified name, if non-null, or the
     * defaulted value
     *
     * @param req the request
     * @param value default spec
     * @param pname parameter name
     */
    static public String eval( HttpServletRequest req,
            long value, String pname ) {
        String v = req.getParameter( pname );
        return v != null ? v : String.valueOf( value );
    }

    /**
     * Return the request parameter with specified name, if non-null, or the
     * defaulted value
     *
     * @param req the request
     * @param value default spec
     * @param pname parameter name
     */
    static public boolean eval( HttpServletRequest req, boolean value, String pname ) {
        String v = req.getParameter( pname );
        return v != null ? Boolean.valueOf( v ) : value;
    }

    /**
     * Return the request parameter values with specified name, parsed as
     * ints, if non-null, or the defaulted values
     *
     * @param req the request
     * @param values default spec
     * @param pname parameter name
     */
    static public int[] eval( HttpServletRequest req, int[] values, String pname ) {

        String[] vs = req.getParameterValues( pname );

        if ( vs == null ) {
            return values;
        }
        else {
            int[] ivs = new int[vs.length];
            for ( int i = 0; i < ivs.length; i++ ) {
                ivs[i] = Integer.parseInt( vs[i] );
            }
            return ivs;
        }

    }

    /**
     * Return an html cell errortag th value
     *
     * @param req
     * @param name the paramter name to produce the error for (if available)
     * @return the error cell, or an empty string
     */
    static public String dispError( HttpServletRequest req, String name ) {
        String emess = req.getParameter( name + "_ERR" );
        return emess != null ? "<td class='error'>" + escapeHtml( emess ) + "</td>" : "";
    }

    /**
     * Return an html row element populated with a dispError cell,
     * or an empty string
     *
     * @param req
     * @param name the paramter name to produce the error for
     * @return the error row, or an empty string
     */
    static public String dispErrorRow( HttpServletRequest req, String name ) {
        String emess = req.getParameter( name + "_ERR" );
        return emess != null ? "<tr><td class='error'>" + escapeHtml( emess ) + "</td></tr>" : "";
    }

    // escape markup characters so request text is shown as plain text
    static public String escapeHtml( String s ) {
        StringBuffer sb = new StringBuffer( s.length() );
        for ( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            switch ( c ) {
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '&': sb.append( "&amp;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

}

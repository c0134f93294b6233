/*
 * Builds one HTML string that describes a servlet request: its headers, request properties,
 * parameters, attributes and cookies, and the session with its attributes and deprecated values.
 * Each section is a bold heading followed by name: value lines ending in <br>. Header, parameter
 * and cookie name and value text goes through escapeHtml; the other values are appended by string
 * concatenation, so a null shows as the text null.
 */
package com.aldetec.toolkit.servlet;

import com.aldetec.bie.dashboard.helper;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This is a simple diagnostic tool which dumps the information
 * about an HttpServletRequest and its session into an HTML string.
 */
public class Dumper {

  /**
   * Produces an HTML dump of an HttpServletRequest and its session.
   * 
   * @param request The HttpServletRequest to dump
   * @param response Not used
   */
  public static String dump(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    
    // e and name are reused by each enumeration loop below.
    Enumeration e = null;
    String name = "";
    StringBuffer sb = new StringBuffer();
    
    /*
     * Dump Request Headers
     */
    sb.append("<br>");
    sb.append("<b>Headers</b><br>");
    e = request.getHeaderNames();
    while (e.hasMoreElements()) {
      name = (String)e.nextElement();
      sb.append(escapeHtml(name) + ": ");
      // A header name can map to several values; getHeader gives only the first.
      sb.append(escapeHtml(request.getHeader(name)) + "<br>");
    }
        
    /*
     * Dump Request
     */
    sb.append("<br>");
    sb.append("<b>Request Parameters</b>");

    // Properties that are null print as null; ContentLength prints -1 when the length is unknown.
    sb.append("AuthType: " + request.getAuthType() + "<br>");
    sb.append("CharacterEncoding: " + request.getCharacterEncoding() + "<br>");
    sb.append("ContentLength: " + request.getContentLength() + "<br>");
    sb.append("ContentType: " + request.getContentType() + "<br>");
    sb.append("ContextPath: " + request.getContextPath() + "<br>");
    sb.append("PathInfo: " + request.getPathInfo() + "<br>");
    sb.append("PathTranslated: " + request.getPathTranslated() + "<br>");
    sb.append("Protocol: " + request.getProtocol() + "<br>");
    sb.append("QueryString: " + request.getQueryString() + "<br>");
    sb.append("RemoteAddr: " + request.getRemoteAddr() + "<br>");
    sb.append("RemoteHost: " + request.getRemoteHost() + "<br>");
    sb.append("RemoteUser: " + request.getRemoteUser() + "<br>");
    sb.append("RequestURI: " + request.getRequestURI() + "<br>");
    sb.append("RequestedSessionId: " + request.getRequestedSessionId() + "<br>");
    sb.append("Scheme: " + request.getScheme() + "<br>");
    sb.append("ServerName: " + request.getServerName() + "<br>");
    sb.append("ServerPort: " + request.getServerPort() + "<br>");
    sb.append("ServletPath: " + request.getServletPath() + "<br>");
        

    /*
     * Dump Request Parameters
     */
    sb.append("<br>");
    sb.append("<b>Parameters</b><br>");
    e = request.getParameterNames();
    while (e.hasMoreElements()) {
      name = (String)e.nextElement();
      sb.append(escapeHtml(name) + ": ");
      // getParameter gives only the first value of a multi-valued parameter.
      sb.append(escapeHtml(request.getParameter(name)) + "<br>");
    }
       
    /*
     * Dump Request Attributes
     */

    sb.append("<br>");
    sb.append("<b>Attributes</b><br>");
    e = request.getAttributeNames();
    while (e.hasMoreElements()) {
      name = (String)e.nextElement();
      sb.append(name + ": ");
      // Attribute values are rendered through their toString by concatenation.
      sb.append(request.getAttribute(name) + "<br>");
    }

        
    /*
     * Dump Cookies
     */
    sb.append("<br>");
    sb.append("<b>Cookies</b><br>");
    Cookie[] cookies = request.getCookies();
    // getCookies returns null, not an empty array, when the request carries no cookies.
    if (cookies != null) {
      for (int i=0; i < cookies.length; i++) {
        sb.append("<i>COOKIE " + i + "</i><br>");
        sb.append("Comment: " + cookies[i].getComment() + "<br>");
        sb.append("Domain: " + cookies[i].getDomain() + "<br>");
        sb.append("MaxAge: " + cookies[i].getMaxAge() + "<br>");
        sb.append("Name: " + escapeHtml(cookies[i].getName()) + "<br>");
        sb.append("Path: " + cookies[i].getPath() + "<br>");
        sb.append("Secure: " + cookies[i].getSecure() + "<br>");
        sb.append("Value: " + escapeHtml(cookies[i].getValue()) + "<br>");
        sb.append("Version: " + cookies[i].getVersion() + "<br>");
      }
    }

    /*
     * Dump Session
     */

    sb.append("<br>");
    sb.append("<b>Session</b><br>");
    // getSession() with no argument creates a session when none exists, so the dump itself can
    // create one, and isNew then reads true.
    HttpSession s = request.getSession();
    // Creation and last-access times are raw milliseconds since the epoch.
    sb.append("CreationTime: " + s.getCreationTime() + "<br>");
    sb.append("Id: " + s.getId() + "<br>");
    sb.append("LastAccessedTime(): " + s.getLastAccessedTime() + "<br>");
    sb.append("MaxInactiveInterval: " + s.getMaxInactiveInterval() + "<br>");
    sb.append("isNew: " + s.isNew() + "<br>");

    /*
     * Dump Session Attributes
     */

    sb.append("<br>");
    sb.append("<b>Session Attributes</b><br>");
    e = s.getAttributeNames();
    while (e.hasMoreElements()) {
      name = (String)e.nextElement();
      sb.append(name + ": ");
      sb.append(s.getAttribute(name) + "<br>");
    }    
    
    /*
     * Dump Session Values
     * (deprecated form of Attributes)
     */

    sb.append("<br>");
    sb.append("<b>Session Values</b><br>");
    // getValueNames is the deprecated counterpart of getAttributeNames and lists the same
    // bindings.
    String[] names = s.getValueNames();
    if (names != null) {    
      for (int j=0; j < names.length; j++) {
        sb.append(names[j] + ": ");
        sb.append(s.getValue(names[j]).toString() + "<br>");
      }
    }



    return sb.toString();

  }

  /**
   * Keeps null as null so that the caller's concatenation prints it as null instead of passing it
   * to the helper.
   */
  private static String escapeHtml(String s) {
    return s == null ? null : helper.escapeHtml(s);
  }

}

/*
 * Adapts a plain map of form values to the HttpServletRequest interface so that a form validator
 * written for servlets can run on that map. Only the parameter lookups read the map; every other
 * request method throws UnsupportedOperationException with the same message, so a validator run
 * this way may use getParameter and getParameterMap and nothing else. The map is the one handed to
 * the constructor, held by reference for the life of the object.
 */
package com.aldetec.bie.dashboard.validation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** This simple class just lets us pretend to be a HttpServletRequest
    so that we can use the form validation plugins outside the environment
    that they're designed for. */
public class BIEHttpServletRequest implements HttpServletRequest
{
   /**
    * Held by reference and never copied, so later changes by the caller or a validator are seen on
    * both sides.
    */
   Map parameterMap = null;

   /**
    * A null map is accepted here, and getParameter then throws NullPointerException. Values must
    * be Strings: getParameter casts them, so a String[] value, as a container's parameter map
    * holds, fails with ClassCastException; an absent key gives null as a real request does.
    */
   public BIEHttpServletRequest(Map parameterMap)
   { this.parameterMap = parameterMap; }

   /** This is all we really want to implement */
   public String getParameter(String name)
   { return (String) parameterMap.get(name); }

   /**
    * Returns the very map passed in, not a copy; unlike a container's map, its values are the
    * plain Strings that getParameter reads.
    */
   public Map getParameterMap()
   { return parameterMap; }

   /* These we have to implement according to the contract, but are
      unsupported in this emulation environment */
   public Object getAttribute(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Neither reading nor listing attributes works, so a validator cannot use request attributes
    * when run on a map.
    */
   public Enumeration getAttributeNames()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * No authentication data exists here; validators that check the auth type, remote user or
    * principal cannot run through this path.
    */
   public String getAuthType()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Throws rather than returning null for an unspecified encoding, so a null check in a validator
    * does not help.
    */
   public String getCharacterEncoding()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Throws rather than returning -1 for an unknown length.
    */
   public int getContentLength()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * There is no body, so the content type is unavailable as well.
    */
   public String getContentType()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Context path, servlet path, path info and URI all throw, so a validator cannot branch on the
    * address the form came from.
    */
   public String getContextPath()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * A real request returns null when no cookies were sent; here the call throws instead.
    */
   public Cookie[] getCookies()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Every header accessor throws, including the date and int forms, whatever header is asked for.
    */
   public long getDateHeader(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * getHeader does not return null for an absent header here; it throws.
    */
   public String getHeader(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public Enumeration getHeaderNames()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public Enumeration getHeaders(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * The declared IOException is never thrown; the failure is unchecked, so a catch of IOException
    * around this call will not catch it.
    */
   public ServletInputStream getInputStream() throws IOException
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public int getIntHeader(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Locale lookups throw, so a validator that localizes its messages from the request must not
    * call them.
    */
   public Locale getLocale()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public Enumeration getLocales()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * A validator cannot tell GET from POST when run on a map.
    */
   public String getMethod()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Parameter names cannot be enumerated this way; iterating getParameterMap().keySet() gives the
    * same names and is supported.
    */
   public Enumeration getParameterNames()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Multi-valued parameters are not available; only the single String from getParameter is.
    */
   public String [] getParameterValues(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getPathInfo()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getPathTranslated()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getProtocol()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * The query string is unavailable even though the map may hold the same values.
    */
   public String getQueryString()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * As with getInputStream, the declared IOException is never thrown here.
    */
   public BufferedReader getReader() throws IOException
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * File-system path mapping is not available outside the container.
    */
   public String getRealPath(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Client address and host, like the local and remote ports and names further down, all throw.
    */
   public String getRemoteAddr()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getRemoteHost()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getRemoteUser()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * A validator run on a map cannot forward or include another resource.
    */
   public RequestDispatcher getRequestDispatcher(String path)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getRequestURI()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Building the full request URL is not supported either.
    */
   public StringBuffer getRequestURL()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * All session-ID queries throw, including the deprecated Url spelling.
    */
   public String getRequestedSessionId()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Scheme, server name and port are unknown here.
    */
   public String getScheme()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getServerName()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public int getServerPort()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getServletPath()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Both session forms throw; even getSession(false), which a real request answers with null when
    * no session exists, does not return.
    */
   public HttpSession getSession()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public HttpSession getSession(boolean create)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public Principal getUserPrincipal()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public boolean isRequestedSessionIdFromCookie()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public boolean isRequestedSessionIdFromURL()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public boolean isRequestedSessionIdFromUrl()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public boolean isRequestedSessionIdValid()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * No transport exists, so whether the request was secure is not known.
    */
   public boolean isSecure()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Role checks throw instead of returning false, so a validator that gates on roles fails with
    * an exception here.
    */
   public boolean isUserInRole(String role)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public void removeAttribute(String name)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Writes to attributes throw as well, so a validator cannot hand results back through the
    * request when run this way.
    */
   public void setAttribute(String name, Object value)
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * The declared UnsupportedEncodingException is never thrown; the failure is the unchecked
    * UnsupportedOperationException.
    */
   public void setCharacterEncoding(String enc) throws UnsupportedEncodingException
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public int getRemotePort()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getLocalName()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   public String getLocalAddr()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }

   /**
    * Port numbers are never reported, not even 0 or -1.
    */
   public int getLocalPort()
   { throw new UnsupportedOperationException("This is not a real "+
     "HttpServletRequest.  It is used by the engine to run form validators "+
     "outside the servlet context"); }
} // BIEHttpServletRequest

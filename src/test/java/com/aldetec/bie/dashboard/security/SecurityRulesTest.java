/*
 * Loads the shipped user-policy properties into UserPolicy and checks which passwords, emails and
 * usernames the default and the named policy accept. It then drives the two URL-filtering valves
 * with fake requests. Exchange stands in for the request, the response and the next valve at once:
 * one dynamic-proxy handler answers the URI and Authorization header, records the status sent, and
 * invokeNext notes that the valve passed the request on. Each Exchange runs its request inside its
 * constructor, so its fields hold final results once it is built.
 */
package com.aldetec.bie.dashboard.security;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.persistent.privileges.User;

import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.apache.catalina.Request;
import org.apache.catalina.Response;
import org.apache.catalina.ValveContext;
import org.apache.catalina.valves.RequestFilterValve;

/**
 * The rules the dashboard's sign-in rests on: the user policies of the shipped
 * conf/userPolicy.properties, and the order in which the two valves read their allow and deny
 * patterns.
 */
public class SecurityRulesTest extends TestCase {

    /** One request for a URI through a valve: what the valve answered, and whether it passed the request on. */
    static class Exchange implements InvocationHandler, ValveContext {
        /**
         * These are what the request proxy hands back; authorization stays null when no
         * credentials are given.
         */
        String uri, authorization;
        /**
         * Stays 200 unless the valve calls sendError or setStatus.
         */
        int status = 200;
        boolean passed;
        /**
         * As a field initializer, this runs before the constructor body, so getResponse can
         * already return it while the valve is invoked.
         */
        Response response = (Response) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { Response.class, HttpServletResponse.class }, this);

        Exchange(RequestFilterValve valve, String uri, String credentials) throws Exception {
            this.uri = uri;
            if (credentials != null)
                authorization = "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes());
            valve.invoke((Request) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { Request.class, HttpServletRequest.class }, this), response, this);
        }

        /**
         * Both proxies route every call here by name, and any method not listed gets null back,
         * which a primitive return type would turn into a NullPointerException.
         */
        public Object invoke(Object proxy, Method m, Object[] args) {
            String name = m.getName();
            if (name.equals("sendError") || name.equals("setStatus"))
                status = ((Integer) args[0]).intValue();
            // getHeader returns the Authorization value whatever header name is asked for.
            return name.equals("getRequestURI") ? uri : name.equals("getHeader") ? authorization
                    : name.equals("getResponse") ? response : null;
        }

        public String getInfo() {
            return null;
        }

        /**
         * Reached only when the valve lets the request through, and nothing runs after it.
         */
        public void invokeNext(Request request, Response response) {
            passed = true;
        }
    }

    public void testShippedUserPolicies() throws Exception {
        // The static properties are replaced before any policy is fetched, so the policies below
        // come from the shipped file.
        UserPolicy.upProp = new Properties();
        UserPolicy.upProp.load(new FileInputStream("src/main/home/conf/userPolicy.properties"));
        UserPolicy strict = UserPolicy.getDefaultUserPolicy();
        assertEquals(UserPolicy.class, strict.getClass());
        // A six-character password, an empty email and a username with an underscore and digit are
        // accepted. Five characters, an email with no @ and a username starting with a digit are
        // refused.
        strict.validatePassword("sixsix");
        strict.validateEmail("");
        strict.validateUsername("a_1");
        assertRefused(strict, "validatePassword", "five5");
        assertRefused(strict, "validateEmail", "alice");
        assertRefused(strict, "validateUsername", "1alice");

        // The name sloppy yields SloppyUserPolicy, which accepts a one-letter password and a
        // bare-word email but still refuses an empty password.
        UserPolicy sloppy = UserPolicy.getUserPolicyByName("sloppy");
        assertEquals(SloppyUserPolicy.class, sloppy.getClass());
        sloppy.validatePassword("a");
        sloppy.validateEmail("alice");
        assertRefused(sloppy, "validatePassword", "");
    }

    static void assertRefused(UserPolicy policy, String rule, String value) throws Exception {
        try {
            // Reflection wraps whatever the rule throws in InvocationTargetException, so any
            // exception counts as a refusal. If the call returns normally, fail's
            // AssertionFailedError escapes this catch.
            UserPolicy.class.getMethod(rule, new Class[] { String.class }).invoke(policy, new Object[] { value });
            fail(rule + " let \"" + value + "\" pass");
        } catch (java.lang.reflect.InvocationTargetException expected) {
        }
    }

    /** BIEMappingValve, a RequestFilterValve: a denied URI gets 403 even when also allowed; with allow patterns, an unmatched URI gets 403. */
    public void testMappingValveDeniesBeforeAllowing() throws Exception {
        BIEMappingValve valve = new BIEMappingValve();
        // /view/users.jsp matches both patterns and gets 403, and /view/users.bie matches only the
        // allow pattern and passes. /index.jsp matches neither and is refused because an allow
        // list exists.
        valve.setAllow("/view/.*");
        valve.setDeny("/view/.*\\.jsp");
        Exchange denied = new Exchange(valve, "/view/users.jsp", null);
        assertEquals(403, denied.status);
        assertFalse(denied.passed);
        assertTrue(new Exchange(valve, "/view/users.bie", null).passed);
        assertEquals(403, new Exchange(valve, "/index.jsp", null).status);
    }

    /** HTTPBasicMappingValve: an allowed URI passes even when also denied; a denied one needs a BIE user's Basic credentials; others pass. */
    public void testBasicValveAllowsBeforeDenying() throws Exception {
        // The user has to exist in a fresh temporary home before the requests carrying its
        // credentials.
        TemporaryHome.create(true);
        User.create("alice", "alice1");
        HTTPBasicMappingValve valve = new HTTPBasicMappingValve();
        valve.setAllow("/files/open/.*");
        // /files/open/a.txt matches both patterns yet passes without credentials, while
        // /files/a.txt matches only deny. There a wrong password gets 401 and the right one
        // passes, and /index.jsp, matching neither, passes.
        valve.setDeny("/files/.*");
        assertTrue(new Exchange(valve, "/files/open/a.txt", null).passed);
        Exchange denied = new Exchange(valve, "/files/a.txt", "alice:wrong");
        assertEquals(401, denied.status);
        assertFalse(denied.passed);
        assertTrue(new Exchange(valve, "/files/a.txt", "alice:alice1").passed);
        assertTrue(new Exchange(valve, "/index.jsp", null).passed);
    }
}

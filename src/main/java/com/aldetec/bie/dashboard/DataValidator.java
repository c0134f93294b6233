package com.aldetec.bie.dashboard;

import com.aldetec.toolkit.StringTools;

import java.io.File;

/**
 * Checks on form values entered in the dashboard.
 */
public class DataValidator {

    /** Null, or blank after trim. */
    public static boolean isNullOrEmpty(String s) {
        return StringTools.isNullOrEmpty(s);
    }

    /** An int greater than zero. */
    public static boolean isPositiveInteger(String s) {
        try {
            return Integer.parseInt(s) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** An int from 1 to 65535. */
    public static boolean isValidPort(String s) {
        return isPositiveInteger(s) && Integer.parseInt(s) <= 65535;
    }

    /** A dotted IPv4 address: four parts, each 0-255. */
    public static boolean isValidIP(String s) {
        return s != null && s.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /** An existing directory. */
    public static boolean isDirectory(String s) {
        return s != null && new File(s).isDirectory();
    }

    public static boolean isLong(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Starts with a letter and holds only letters, digits and '_'. */
    public static boolean isCharStartAlphanumeric(String s) {
        return s != null && s.matches("[A-Za-z][A-Za-z0-9_]*");
    }

    public static boolean isValidEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** A name without spaces, fit for a host or JNDI name. */
    public static boolean isValidHostName(String s) {
        return s != null && s.matches("[A-Za-z0-9._-]+");
    }
}

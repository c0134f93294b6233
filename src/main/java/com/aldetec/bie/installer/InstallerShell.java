/*
 * Console prompts for the installer. Messages are looked up by tag in a resource bundle named
 * after this class, word-wrapped to SCREEN_WIDTH columns and printed. Answers are read line by
 * line from standard input, and blank input takes the default. The reader and bundle are created
 * on first use and kept in static fields, so all prompts share one input buffer; shell collects
 * the admin account settings into a map, and main prints what was entered.
 */
package com.aldetec.bie.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class InstallerShell {

    /** the screen width used to wrap output */
    public static final int SCREEN_WIDTH = 65;

    private static ResourceBundle strings = null;
    private static BufferedReader in;

    protected static BufferedReader getReader() throws IOException {
        if (in == null) in = new BufferedReader(new InputStreamReader(System.in));
        return in;
    }

    protected static ResourceBundle bundle() {
        if (strings == null)
            strings = ResourceBundle.getBundle(InstallerShell.class.getName());
        return strings;
    }

    /**
     * Outputs the string for the specified tag from the InstallerShell resource bundle.
     */
    public static void out(String tag) {
        outLiteral(bundle().getString(tag));
    }

    public static void outLiteral(String data) {
        String[] lines = wrapString(data, SCREEN_WIDTH);
        for (int i = 0; i < lines.length; i++) {
            System.out.println(lines[i]);
        }
    }

    /**
     * Builds lines from the segments that BreakIterator allows breaks between, starting a new line
     * when a segment would bring the length to maxcol or more. With maxcol 10, "aaaa bbbb cccc"
     * gives "aaaa " and then "bbbb cccc", because 5+5 is not below 10 but 5+4 is. A segment longer
     * than maxcol stays whole on its own line.
     */
    public static String[] wrapString(String input, int maxcol) {
        ArrayList lines = new ArrayList();
        StringBuffer line = new StringBuffer();
        BreakIterator it = BreakIterator.getLineInstance();
        it.setText(input);
        int start = it.first();
        int end = it.next();
        while (end != BreakIterator.DONE) {
            String next = input.substring(start, end);
            if (line.length() + next.length() < maxcol) {
                line.append(next);
            } else {
                lines.add(line.toString());
                line = new StringBuffer(next);
            }
            start = end;
            end = it.next();
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return (String[]) lines.toArray(new String[0]);
    }

    public static String input(String tag, String defValue) throws IOException {
        BufferedReader in = getReader();
        String msg = bundle().getString(tag);
        outLiteral(msg);
        System.out.print("[" + defValue + "] # ");
        String temp = in.readLine();
        System.out.println("");
        // A null read at end of input or an all-blank answer returns defValue; any other answer is
        // returned untrimmed.
        return temp == null || temp.trim().equals("") ? defValue : temp;
    }

    public static Map shell() throws IOException {
        Map map = new HashMap();
        out("admin.1.note");
        map.put("admin_user", input("admin.1.prompt", "admin"));
        out("admin.2.note");
        // The single password answer is stored under three keys: admin_pass, adminpw and adminpw1.
        String pw = input("admin.2.prompt", "123qwe");
        map.put("admin_pass", pw);
        map.put("adminpw", pw);
        map.put("adminpw1", pw);
        return map;
    }

    public static boolean startPrompt() throws IOException {
        out("run.1.note");
        String defaultResp = "no";
        String resp = input("run.1.prompt", defaultResp);
        // Only "no" after lowercasing and trimming declines, and so does a blank answer, which
        // becomes the default; any other text returns true.
        if (resp.toLowerCase().trim().equals(defaultResp.toLowerCase())) {
            return false;
        }
        return true;
    }

    public static void main(String args[]) throws Exception {
        Map m = InstallerShell.shell();
        System.out.println("\nEntered keys:");
        for (Iterator it = m.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            System.out.println(key + "='" + (String) m.get(key) + "'");
        }
    }
}

/*
 * Command-line helper that runs a recursive brief diff between two directory trees, given as the
 * first two arguments, and sorts each output line into added, changed or removed paths. It echoes
 * the diff lines first, then prints each list as Java statements of the form al.add("path"); ready
 * to paste into code. Paths are relative to the compared roots because the patterns match and
 * strip the root prefixes.
 */
package com.aldetec.bie.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiffGenUtility {

	
	public static void main(String [] args) throws Exception {
		
		String from = args[0];
		String to = args[1];

		System.out.println("from = " + from);
		System.out.println("to = " + to);
		// -b ignores whitespace changes, --brief reports only which files differ, and CVS
		// directories are skipped.
		String [] diffCmd = {"diff", "-r", "-b", "--brief", "--exclude=CVS", from, to};
		
		System.out.println(Arrays.toString(diffCmd));
		Process p = Runtime.getRuntime().exec(diffCmd);
		Thread.sleep(3000L);
		File diffFile = new File("/tmp/diff.out");
						
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = "Only in /root/bie/dist/bin: Wrapper.dll";
		
		ArrayList addedList = new ArrayList();
		ArrayList changedList = new ArrayList();
		ArrayList removedList = new ArrayList();
		
		while((line = br.readLine()) != null ) {
			System.out.println(line);
			// Each root is quoted so regex characters in the path are taken literally; group 1 is
			// the subdirectory below the root and group 2 the file name.
			Matcher added = 
				Pattern.compile("Only\\sin\\s" + Pattern.quote(to) + "(.*):\\s(.*)").matcher(line);
			Matcher changed = 
				Pattern.compile("Files\\s" + Pattern.quote(from) +"(.*)\\sand\\s" + Pattern.quote(to) + ".*").matcher(line);
			Matcher removed = 
				Pattern.compile("Only\\sin\\s" + Pattern.quote(from) +"(.*):\\s(.*)").matcher(line);
			// If to is a prefix of a longer from, a line under from also matches the added
			// pattern. The removed check keeps such a line out: with from /a/bc and to /a/b, "Only
			// in /a/bc/x: f" matches both patterns and is filed as removed.
			if (added.find() && !(to.length() < from.length() && removed.find())) {
				addedList.add(added.group(1) + "/" + added.group(2));
			} else if (changed.find()) {
				changedList.add(changed.group(1));	
			} else if (removed.find(0)) {
				removedList.add(removed.group(1) + "/" + removed.group(2));
			} else {
				System.out.println("Could not categorize: " + line);
			}
		}
		
		System.out.println("Added Files");
		String fname = null;
		Iterator it = addedList.iterator();
		while(it.hasNext()) {
			fname = (String)it.next();
			System.out.println("al.add(\"" + fname + "\");");
		}
		
		System.out.println("Removed Files");
		it = removedList.iterator();
		while(it.hasNext()) {
			fname = (String)it.next();
			System.out.println("al.add(\"" + fname + "\");");
		}
		
		System.out.println("Changed Files");
		it = changedList.iterator();
		while(it.hasNext()) {
			fname = (String)it.next();
			System.out.println("al.add(\"" + fname + "\");");
		}

	}

}

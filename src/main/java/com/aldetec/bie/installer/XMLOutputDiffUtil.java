/*
 * Compares two directory trees with the external diff command and records the result in an upgrade
 * config XML file. runDiff creates the config with an empty upgrade root if it is missing, then
 * parses it and runs a recursive brief diff. It sorts each output line into removed, added or
 * changed by matching it against the from and to paths. It then appends removeFile and updateFile
 * elements holding paths relative to the tree roots, and writes the whole document back over the
 * same file. main only checks for three arguments and passes them through.
 */
package com.aldetec.bie.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLOutputDiffUtil {
   public static void main(String[] args) 
   throws Exception {
      if ( args.length < 3) {
         // diff from to upgrade-config.xml
         System.out.println ( "Usage: XMLOutputDiffUtil <from> <to> <upgradeConfig>");
         return;
      }

      String from = args[0];
      String to = args[1];
      String outputFile = args[2];

      System.out.println("from = " + from);
      System.out.println("to = " + to);
      System.out.println("config = " + outputFile);

      runDiff ( from, to, outputFile );
   }

   public static void runDiff(String from, String to, String outputFile) 
   throws Exception {
      // An existing config is kept and appended to, so running twice on the same trees adds the
      // entries again.
      if ( !new File(outputFile).exists() ) {
         System.out.println ( "config file did not exist, creating: " + outputFile);
         FileOutputStream out = new FileOutputStream(outputFile);
         StringBuffer sb = new StringBuffer();
         sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("\n")
         .append("<upgrade>").append("\n")
         .append("</upgrade>").append("\n");

         out.write(sb.toString().getBytes());
         out.flush();
         out.close();
      }

      Document config = DocumentBuilderFactory.newInstance().
      newDocumentBuilder().
      parse(new FileInputStream(outputFile));

      Element root = config.getDocumentElement();


      // -r recurses, -b ignores changes in the amount of whitespace, --brief reports only which
      // files differ, and CVS directories are skipped; the array form passes each path as a single
      // argument without shell parsing.
      String commands[] = { "diff",
      "-r",
      "-b",
      "--brief",
      "--exclude=CVS",
      from,
      to
      };

      System.out.println(Arrays.toString(commands));

      Process p = Runtime.getRuntime().exec (commands);
      // The pause comes before any output is read; reading then continues until the stream ends,
      // so later output is still collected if diff runs longer.
      Thread.sleep ( 3000 );

      File diffFile = new File ("/tmp/diff.out");
      BufferedReader br = new BufferedReader ( new InputStreamReader (p.getInputStream()) );
      String line = "Only in /root/bie/dist/bin: Wrapper.dll";
      ArrayList addedList = new ArrayList();
      ArrayList changedList = new ArrayList();
      ArrayList removedList = new ArrayList();
      while ((line = br.readLine()) != null) {
         System.out.println(line);
         // from and to are embedded in the patterns as literal text. With to = "/x/new", the line
         // "Only in /x/new/lib: a.jar" yields "/lib/a.jar".
         Matcher added = (Pattern.compile("Only\\sin\\s"+Pattern.quote(to)+"(.*):\\s(.*)")).matcher(line);
         Matcher changed = (Pattern.compile("Files\\s"+Pattern.quote(from)+"(.*)\\sand\\s"+Pattern.quote(to)+".*")).matcher(line);
         Matcher removed = (Pattern.compile("Only\\sin\\s"+Pattern.quote(from)+"(.*):\\s(.*)")).matcher(line);
         // The pattern for the longer of from and to wins. This matters when one is a prefix of
         // the other, because an "Only in" line under the longer would also match the other pattern.
         if(added.find() && !(to.length() < from.length() && removed.find())) {
            addedList.add(added.group(1) + "/" + added.group(2));
         }
         else if (changed.find()) {
            changedList.add(changed.group(1));
         }
         else if (removed.find(0)) {
            // A file directly in the from root leaves the first group empty, so "Only in /x/old:
            // b.txt" becomes "/b.txt".
            removedList.add(removed.group(1) + "/" + removed.group(2));
         }
         else {
            // Lines that fit no pattern are only printed and add no element.
            System.out.println("Could not categorize: " + line );
         }

      }
      
      String fname;
      
      // Removals are written before additions and changes; added and changed files both become
      // updateFile elements, so the config does not tell them apart.
      for(Iterator it = removedList.iterator(); it.hasNext();) {
         fname = (String) it.next();
         Element e = config.createElement("removeFile");
         e.appendChild(config.createTextNode(fname));
         root.appendChild(e);
      }
      for(Iterator it = addedList.iterator(); it.hasNext();) {
         fname = (String) it.next();
         Element e = config.createElement("updateFile");
         e.appendChild(config.createTextNode(fname));
         root.appendChild(e);
      }
      for(Iterator it = changedList.iterator(); it.hasNext();) {
         fname = (String) it.next();
         Element e = config.createElement("updateFile");
         e.appendChild(config.createTextNode(fname));
         root.appendChild(e);
      }


      // Truncating the config here is fine for its contents because the whole document, including
      // earlier entries, is already in memory and is written back.
      FileOutputStream out = new FileOutputStream(outputFile);

      Source source = new DOMSource(config);
      Result result = new StreamResult(out);
      Transformer xformer = TransformerFactory.newInstance().newTransformer();
      // The "indent" property asks the transformer to add line breaks; how far elements are
      // indented depends on the transformer implementation.
      xformer.setOutputProperty("indent","yes");
      xformer.transform(source, result);
      out.close();
   }
}

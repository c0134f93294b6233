/*
 * Scans each direct subfolder of the packages folder under xbotts.home for entries whose name
 * contains "bpml". Each one is copied to a backup beside it, and the backup's content is then run
 * through an XSLT stylesheet back into the original path. One Transformer is reused for every
 * file. Any exception aborts the whole run and yields false.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_1;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.toolkit.FileTools;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import junit.framework.Assert;
import junit.textui.TestRunner;

/**
 * This task loads up each bpml and applies the bpmlUpgrade6_0_1.xsl to it.
 */
public class BPMLTask extends UpgradeTask {
    
    /**
     * Resolved when the instance is created, so xbotts.home must already be set; an unset property
     * gives null/packages. testExecute overwrites it.
     */
    String packagesFolder = System.getProperty("xbotts.home") + File.separator + "packages";
    
    public BPMLTask(String name) {
		super(name);
	}

	public BPMLTask() {
		super("");
	}

	public boolean execute(PrintWriter out, Map properties) {
	    try {
	        if (!new File(packagesFolder).exists()) {
	            throw new Exception("Packages folder not found: " + packagesFolder);
	        }
	        // Only directories are kept, so plain files lying directly in the packages folder are
	        // not upgraded.
	        File[] packageFolders = new File(packagesFolder).listFiles(new FileFilter() {
                public boolean accept(File f) {
                    if (f.isDirectory())
                        return true;
                    return false;
                }
            });
	        // Loaded relative to this class's package on the classpath. It is compiled before the
	        // null check, so stylesheet errors surface even when nothing needs upgrading.
	        InputStream input = BPMLTask.class.getResourceAsStream("bpmlUpgrade6_0_1.xsl");
	        StreamSource streamSource = new StreamSource(input);
	        Transformer t = TransformerFactory.newInstance().newTransformer(streamSource);
	        
	        // listFiles returns null when the path is not a directory or cannot be read, and that
	        // case counts as success.
	        if (packageFolders == null) {
	            out.println("No files found to upgrade " + packagesFolder);
	            return true;
	        }
	        for (int i = 0; i < packageFolders.length; i++) {
	            out.println("upgrading: " + packageFolders[i].getName());
	            File[] bpmlFiles = packageFolders[i].listFiles(new FileFilter (){
                    public boolean accept(File f) {
                        if (f.getName().indexOf("bpml") != -1)
                            return true;
                        return false;
                    }
	       		});
	            // A package folder that cannot be listed leaves bpmlFiles null, so the loop throws
	            // and execute returns false.
	            for (int j = 0; j < bpmlFiles.length; j++) {
                    // The backup is deleted at JVM exit, so the pre-upgrade copy survives only for
                    // the rest of this process.
                    File tmpFile = new File(bpmlFiles[j].getAbsolutePath() + ".old6_0_0");
                    tmpFile.deleteOnExit();
                    // The copy must come first: opening the FileOutputStream below truncates the
                    // original, so the transform reads from the backup instead.
                    FileTools.copy(bpmlFiles[j], tmpFile);
                    FileInputStream fis = new FileInputStream(tmpFile);
                    try {
                        FileOutputStream fos = new FileOutputStream(bpmlFiles[j]);
                        try {
                            StreamSource source = new StreamSource(fis);
                            StreamResult result = new StreamResult(fos);
                            t.transform(source, result);
                        } finally {
                            fos.close();
                        }
                    } finally {
                        fis.close();
                    }
                }
	        }
	        out.flush();
	        return true;
	    } catch (Exception ex) {
	        // The trace goes to standard error, not to out, so out carries no reason for the false
	        // result.
	        ex.printStackTrace();
	        out.flush();
	        return false;
	    }
	}

	public void testExecute() {
        packagesFolder = "/home/testuser/testUpgrade/packages";
        Assert.assertTrue(execute(new PrintWriter(System.out), new HashMap()));
	}
	
	public static void main(String [] args) {
	    System.setProperty("bie.home","/home/testuser/testUpgrade");
	    System.setProperty("xbotts.home", "/home/testuser/testUpgrade");
        TestRunner.run(BPMLTask.class);
    }
}

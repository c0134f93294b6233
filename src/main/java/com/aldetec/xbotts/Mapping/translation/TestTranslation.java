/*
 * JUnit 3 tests for the translator, run against fixed files under an absolute install path. setUp
 * opens a fresh input and output stream before every test method and tearDown closes them
 * afterwards. The translate test reads the sample input and writes the result file through a map
 * from the repository.
 */
package com.aldetec.xbotts.Mapping.translation;

import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

/**
 * Class to test the functionalita of Translation Facade.
 * 
 * TODO: Add local XML Schema validation capability<br>
 * TODO: Add validation for each sub part
 *
 */

public class TestTranslation extends TestCase {

	public TestTranslation(String name) {
		super(name);
	}

	Translator translator = null;
	String installPath = "/home/devuser/cvsroot/bie";
	String map = 
			installPath + "/translation/data/maps/TestTranslatorMap.xml";
	File infile = new File(installPath + 
			"/translation/data/TestTranslator.xml");
	File outfile = new File(installPath + 
			"/translation/data/TestTranslatorResult.xml");
	String mapSchemaURI = installPath + "/map.xsd";
	
	InputStream in;
	OutputStream out;
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	public void setUp() {
		
		// Opening the input and truncating the output happen before each test. If either fails,
		// the stack trace is printed and the assertion fails the test in setUp.
		try {
			in = new FileInputStream(infile);
			out = new FileOutputStream(outfile);
			
		} catch(Exception ex) {
			ex.printStackTrace();
			Assert.assertTrue("Exception occurred, see stack trace", false);
		}
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	public void tearDown() throws Exception {
		// The finally block closes the output even when closing the input throws.
		try {
			if(in!=null) {
				in.close();
			}
		} finally {
			if(out!=null) {
				out.close();
			}
		}
	}

	
	   public void testNewTranslator() {
		   translator = TranslatorFactory.newTranslator();
		   Assert.assertNotNull("Factory returned a null translator", translator);
	   }

	   public void testTranslate()
	   throws Exception {
		   // JUnit 3 runs each test on its own instance, so the translator made by
		   // testNewTranslator is never seen here and a new one is created.
		   if(translator==null) {
			   translator = TranslatorFactory.newTranslator();
		   }
		   translator.translate(map, in, out);
	   }
	   
	   public void testValidate()
	   throws Exception {
		   // validate the map against the map schema
		   XMLTools.validate(map, mapSchemaURI);
	   }
	   
	   /**
	    * Only two tests are listed, so runs that go through suite leave out testValidate.
	    */
	   public static Test suite() {
		   TestSuite suite = new TestSuite();
		   suite.addTest(new TestTranslation("testNewTranslator"));
		   suite.addTest(new TestTranslation("testTranslate"));
		   return suite;
	   }
	   /**
		 * Test main method starts the test.
		 */
		public static void main(String[] args) {
            // The property is set before the runner starts so that the TranslateFacade constructor
            // finds it as mapbuilder.home.
            System.setProperty("mapbuilder.home","/home/devuser/cvsroot/bie");
			TestRunner.run(TestTranslation.class);
		}
	
}

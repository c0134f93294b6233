package com.aldetec.xbotts.Mapping.translation;

import com.aldetec.toolkit.FileTools;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The Translator class is responsible for transforming one object into another. The 
 * translation can be done on either files or XML Document objects.
 * 
 * @see MapManager
 * @see TranslatorFactory
 *
 */

public interface Translator {
	
	/**
	 * It is read once when the interface initializes, so xbotts.home must be set before first use.
	 */
	public static final String xbottsHome = System.getProperty("xbotts.home");
	public static final String fs = File.separator;
	
    /**
     * Each directory falls back to xbottsHome itself when FileTools.checkAndCreate returns false.
     */
    public static final String SCHEMA_REPOSITORY = FileTools.checkAndCreate(
    xbottsHome + fs + "translation" + fs  + "data" + fs + "formats")
      ? xbottsHome + fs + "translation" + fs  + "data" + fs + "formats"
      : xbottsHome;
    public static final String MAP_REPOSITORY = FileTools.checkAndCreate(
	xbottsHome + fs + "translation" + fs  + "data" + fs + "maps")
	  ? xbottsHome + fs + "translation" + fs + "data" + fs + "maps"
	  : xbottsHome;
	public static final String WORK_DIR = FileTools.checkAndCreate(
	xbottsHome + fs + "translation" + fs  + "data" + fs + "work")
	  ? xbottsHome + fs + "translation" + fs  + "data" + fs + "work"
	  : xbottsHome;

	public static final String DATA_DIR = FileTools.checkAndCreate(
	xbottsHome + fs + "translation" + fs  + "data")
	  ? xbottsHome + fs + "translation" + fs  + "data"
	  : xbottsHome;

	public static final String MAP = "map";
	public static final String SOURCE_PATH = "sourcePath";
	public static final String TARGET_PATH = "targetPath";

	public void setRoot(String root);
    
	/**
	 * translates one IO stream into another specified by the translationSheet.
	 * 
	 * @param translationSheet XML that identifies the mappings, etc that will be
	 * used to translate the data from the source to the target format.
	 * 
	 * @param source Stream of input data
	 * 
	 * @param target Stream where the translated data will be written 
	 * 
	 * @throws Exception
	 * @see MapManager
	 * @see TranslatorFactory
	 */
	public void translate(String translationSheet, InputStream source,
	OutputStream target) throws Exception;


	/**
	 * translates one DOM node into a new document specified by the translationSheet.
	 * 
	 * @param translationSheet Name of the map file in MAP_REPOSITORY that identifies the 
	 * mappings, etc that will be used to translate the data from the source 
	 * to the target format.
	 * 
	 * @param n the data to be translated
	 * 
	 * @return Document the translated document
	 * 
	 * @throws Exception
	 */
	public Document translate(String translationSheet, Node n) throws Exception;

	public void setValidation(boolean validate);
}

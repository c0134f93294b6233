/*
 * Abstract factory that turns a type key into an XNI parser configuration; newInstance always
 * returns the ParserConfigurationFactoryImpl subclass.
 */
package com.aldetec.xbotts.Mapping.datasource;

import org.apache.xerces.xni.parser.XMLParserConfiguration;

public abstract class ParserConfigurationFactory {
	
	public static final String CSV = "CSV";

	public abstract XMLParserConfiguration newParserConfiguration(String type) throws Exception;
	
	public static ParserConfigurationFactory newInstance(){
		return new ParserConfigurationFactoryImpl();
	}
}

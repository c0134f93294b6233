/*
 * Builds a new configuration for each request by reflectively instantiating the class registered
 * for its type key.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.util.HashMap;

import org.apache.xerces.xni.parser.XMLParserConfiguration;

public class ParserConfigurationFactoryImpl extends ParserConfigurationFactory {

	private static HashMap types = new HashMap();

	static {
		types.put(CSV, CSVParserConfig.class);
	}
	
	public XMLParserConfiguration newParserConfiguration(String type) throws Exception{
		// An unregistered key gets null here, so the call throws a NullPointerException.
		return (XMLParserConfiguration) ((Class)types.get(type)).newInstance();
	}

}

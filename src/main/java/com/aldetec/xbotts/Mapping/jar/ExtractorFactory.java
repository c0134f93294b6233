/*
 * Abstract factory for Extractor objects whose newExtractorFactory instantiates the class named by
 * the reassignable EXTRACTOR_FACTORY field, falling back to DefaultExtractorFactory on any
 * failure.
 */
package com.aldetec.xbotts.Mapping.jar;

public abstract class ExtractorFactory {
	
	public static String EXTRACTOR_FACTORY="com.aldetec.xbotts.Mapping.jar.ExtractorFactory_1";
	
	public static ExtractorFactory newExtractorFactory()
	{
		try {
			return (ExtractorFactory)Class.forName(EXTRACTOR_FACTORY).newInstance();
		} catch (Exception ex) {}
		return new DefaultExtractorFactory();
	}
	
	public abstract Extractor newExtractor();	

}

/*
 * Fallback factory, used when ExtractorFactory's named class fails to load, producing
 * DefaultExtractor instances.
 */
package com.aldetec.xbotts.Mapping.jar;

public class DefaultExtractorFactory extends ExtractorFactory {

	protected DefaultExtractorFactory() {
	}

	public Extractor newExtractor()
	{
		return new DefaultExtractor();
	}
}

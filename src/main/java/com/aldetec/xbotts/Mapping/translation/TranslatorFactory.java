package com.aldetec.xbotts.Mapping.translation;

public class TranslatorFactory {
	
	private TranslatorFactory(){
		
	}
	
	/**
	 * Creates a new Translator
	 * @return Translator
	 * 
	 * @see Translator
	 */
	public static Translator newTranslator() {
		// Each call makes a fresh TranslateFacade, which reads the home properties at that moment.
				// TODO: Implement factory instantiation
		return new TranslateFacade();
	}
	

}

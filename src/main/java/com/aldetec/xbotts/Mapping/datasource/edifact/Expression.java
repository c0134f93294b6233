/*
 * One parsing step that turns the message text into a list, using the separators held in the
 * context.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

public interface Expression {
	
	public ArrayList interpret(InterpreterContext context);

}

/*
 * Concrete factory that maps delete, insert, replace and select requests to Delete, Insert,
 * Replace and Select objects, building a new object on each call.
 */
package com.aldetec.bie.commons.relationalxml;

public class XMLStatementFactoryImpl extends XMLStatementFactory {

    protected XMLStatementFactoryImpl() {}

    public XMLStatement createDeleteStatement () {
      return new Delete();
    }

    public XMLStatement createExecuteStatement() {
        return null;
    }

    public XMLStatement createInsertStatement() {
      return new Insert();
    }

    public XMLStatement createReplaceStatement() {
      return new Replace();
    }

    public XMLStatement createSelectStatement() {
      return new Select();
    }

    public XMLStatement createUpdateStatement() {
      return null;
    }

}

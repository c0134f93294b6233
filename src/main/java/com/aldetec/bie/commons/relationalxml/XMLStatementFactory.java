/*
 * Abstract factory for XML statements: newInstance always returns an XMLStatementFactoryImpl, and
 * each create method yields a statement for one kind of operation.
 */
package com.aldetec.bie.commons.relationalxml;

public abstract class XMLStatementFactory {

  protected XMLStatementFactory() {}

  public static XMLStatementFactory newInstance() {
    return new XMLStatementFactoryImpl();
  }

  public abstract XMLStatement createSelectStatement();

  public abstract XMLStatement createInsertStatement();

  public abstract XMLStatement createDeleteStatement();

  public abstract XMLStatement createUpdateStatement();

  public abstract XMLStatement createReplaceStatement();
  
  public abstract XMLStatement createExecuteStatement();

}

/*
 * Supplies the value for each variable name that an expression mentions.
 */
package com.aldetec.bie.commons.expression;

public interface Resolver
{
    Object resolve(String varName) throws Exception;
}

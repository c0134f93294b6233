/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.aldetec.xbotts.Mapping.schema;

public interface SchemaTreeNode {
}

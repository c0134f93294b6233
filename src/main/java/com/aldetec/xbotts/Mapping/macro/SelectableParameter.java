package com.aldetec.xbotts.Mapping.macro;

/**
 * A constant whose value is picked from a list.
 */
public interface SelectableParameter extends MutableParameter {
}

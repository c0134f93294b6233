/*
 * Adds no members; the listener validators in this package implement it.
 */
package com.aldetec.bie.dashboard.chaining.formvalidator;

public interface FormValidator extends com.aldetec.bie.dashboard.validation.FormValidator {
}

/*
 * Base panel for one wizard step, holding its title, description and owning wizard. The wizard
 * calls wizardComponentShown and wizardComponentHidden as the step enters and leaves view. The
 * optional flag lets subclasses such as SelectFileComponent leave Next enabled.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import javax.swing.JPanel;

public abstract class WizardComponent extends JPanel {

  public WizardComponent(String title, String description, Wizard wizard) {
    this.title = title;
    this.description = description;
    this.wizard = wizard;
  }

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title;
  }

  protected void setWizard(Wizard wiz) {
    wizard = wiz;
  }

  public Wizard getWizard() {
    return wizard;
  }

  String description;
  String title;
  Wizard wizard;

  public abstract void wizardComponentHidden();

  public abstract void wizardComponentShown();

  boolean optional = false;

  public boolean isOptional() {
    return optional;
  }

  public void setOptional(boolean optional) {
    this.optional = optional;
  }
}

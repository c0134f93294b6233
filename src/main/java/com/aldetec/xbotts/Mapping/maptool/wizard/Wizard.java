/*
 * Drives a modal, step-by-step dialog. Subclasses register WizardComponent steps with
 * addWizardComponent, and startWizard then builds a WizardView. It wires the four buttons to back,
 * next, finish and cancel, lists one numbered label per step and shows the first step. Navigation
 * goes through setCurrent, which hides the old step, shows the new one, updates the button states
 * and bolds the matching label. Steps and subclasses change the Next and Finish buttons through
 * setNextActionEnabled and setFinishActionEnabled.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/** Abstract implementation of Wizard component. Sublcass and add WizardComponents to build specific wizards.
 *
 */
public abstract class Wizard {
  public Wizard(JFrame parent) {
    this.parent = parent;
  }

  Window parent;
  WizardView view;

  public WizardView getWizardView() {
    return view;
  }

  /**
   * Needs view, which only exists after startWizard; the stored title is also what startWizard
   * applies to the view it builds.
   */
  public void setTitle(String title) {
    view.setTitle(title);
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  String title;

  public abstract void finish();

  public abstract boolean canFinish();

  /**
   * One label per step, in the same order as components, so a single index selects both.
   */
  ArrayList labels = new ArrayList();

  /**
   * Every step must be added before this call, because the labels and the first shown step come
   * from the list as it stands now.
   */
  public void startWizard() {

    view = new WizardView((JFrame) parent, true);

    view.backButton.setAction(new AbstractAction("< Back") {
      public void actionPerformed(ActionEvent e) {
        back();
      }
    });

    view.nextButton.setAction(new AbstractAction("Next >") {
      public void actionPerformed(ActionEvent e) {
        next();
      }
    });

    // finish runs first, and the dialog is then closed only if canFinish reports true.
    view.finishButton.setAction(new AbstractAction("Finish") {
      public void actionPerformed(ActionEvent e) {
        finish();
        if (canFinish()) {
          view.dispose();
        }
      }
    });

    view.cancelButton.setAction(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });

    view.backButton.getAction().setEnabled(false);
    view.finishButton.getAction().setEnabled(false);

    view.setTitle(title);

    for (int i = 0; i < components.size(); i++) {
      WizardComponent c = (WizardComponent) components.get(i);
      JLabel label = new JLabel();
      label.setFont(new Font("Dialog", Font.PLAIN, 12));
      label.setText((i + 1) + ". " + c.getDescription());
      view.listPanel.add(label);
      labels.add(label);
    }


    // Guards boldLabel(0), which would fail on an empty label list.
    if (components.size() > 0) {
      WizardComponent wc = (WizardComponent) components.get(0);
      view.rightPanel.add(wc);
      wc.wizardComponentShown();
      boldLabel(0);
    }
    view.setSize(800, 650);
    view.setLocationRelativeTo(parent);
    view.setVisible(true);
  }

  ArrayList components = new ArrayList();

  public void addWizardComponent(WizardComponent wc) {
    components.add(wc);
  }

  int currentIndex = 0;

  public void back() {
    setCurrent(currentIndex - 1);
  }

  public void next() {
    setCurrent(currentIndex + 1);
  }

  /**
   * Indexes outside 0 to size-1 change nothing but trigger a repaint; for example, next() on the
   * last of seven steps asks for index 7 and is ignored.
   */
  private void setCurrent(int newIndex) {
    if ((newIndex < components.size()) && (newIndex >= 0)) {

      if (newIndex > 0) {
        view.backButton.getAction().setEnabled(true);
      }

      if (newIndex == 0) {
        view.backButton.getAction().setEnabled(false);
      }

      if (newIndex < components.size()) {
        view.nextButton.getAction().setEnabled(true);
      }

      // On the last step Next is turned off, and Finish is turned on only when the subclass
      // reports it can finish.
      if (newIndex == (components.size() - 1)) {
        view.nextButton.getAction().setEnabled(false);
        if (canFinish()) {
          view.finishButton.getAction().setEnabled(true);
        }
      }

      unboldLabels();

      // Read before currentIndex changes, so the step being left gets wizardComponentHidden before
      // the new one is shown.
      WizardComponent current = (WizardComponent) components.get(currentIndex);

      view.rightPanel.removeAll();
      current.wizardComponentHidden();
      currentIndex = newIndex;

      WizardComponent next = (WizardComponent) components.get(newIndex);

      view.rightPanel.add(next);


      next.wizardComponentShown();
      next.revalidate();
      next.repaint();

      boldLabel(newIndex);
    }

    view.repaint();
  }

  private void unboldLabels() {
    Iterator iter = labels.iterator();
    while (iter.hasNext()) {
      JLabel next = (JLabel) iter.next();
      next.setFont(new Font("Dialog", Font.PLAIN, 12));
      next.revalidate();
      next.repaint();
    }
  }

  private void boldLabel(int index) {
    JLabel l = (JLabel) labels.get(index);
    l.setFont(new Font("Dialog", Font.BOLD, 12));
    l.repaint();
  }

  /**
   * Steps call this to gate Next while their selection is missing or present.
   */
  public void setNextActionEnabled(boolean enabled) {
    // the next button is left untouched on the last component
    if (currentIndex < (components.size() - 1)) {
      view.nextButton.getAction().setEnabled(enabled);
    }
  }

  public void setFinishActionEnabled(boolean enabled) {
    view.finishButton.getAction().setEnabled(enabled);
  }

  /**
   * Sets the flag read by isCancelled, then closes the dialog.
   */
  public void cancel() {
    cancelled = true;
    view.setVisible(false);
    view.dispose();
  }

  private boolean finished = false;
  private boolean cancelled = false;

  public boolean isCancelled() {
    return cancelled;
  }

  /** Determine if the file exists and if so prompt the user to Okay the overwrite of the existing file.
    * Note that the popup window is modal.
    *
    * @param f The file to check for existence.
    * @return true if the file does not exist or the file exists and the user gave authorization to overwrite.
    */
  public boolean overwrite(File f) {

    if ((f != null) && (f.exists())) {

      // The dialog returns the index of the chosen option, so "Yes" at index 0 matches YES_OPTION;
      // "No" (1) or closing the popup (CLOSED_OPTION, -1) yields false.
      Object[] options = {"Yes", "No"};
      int n = JOptionPane.showOptionDialog(view, "Overwrite existing file?", "File exists!",
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
          options[1]);

      if (n == JOptionPane.YES_OPTION) { // got the thumbs up!
        return true;
      } else {
        return false;
      }

    } else {
      return true;
    }
  }
}

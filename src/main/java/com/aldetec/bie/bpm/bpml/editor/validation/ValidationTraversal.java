/*
 * Runs the validator matching each activity it is handed and gathers the results in errors, a list
 * whose entries are themselves lists of validation exceptions, one entry per activity that had
 * problems.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.AbstractActivityTraversal;
import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates ActivityMeta in the ActivityList by traversing the list.
 * @TODO:  validate against the hierarchy
 */
public class ValidationTraversal extends AbstractActivityTraversal {

	CommandContext ctx;
	public ValidationTraversal(CommandContext ctx) {
		this.ctx = ctx;
	}

	ActivityValidatorFactory factory = ActivityValidatorFactory.newInstance();
	public void operation(ActivityList owner, Activity activity) {
		
		if (activity==null) {
			// why would there be a null activity that we're visiting?
			return;
		}

		ActivityValidator validator = ActivityValidatorFactory.newActivityValidator(activity);
		try {
                        SM.debug("Validating "+activity.getName());
			validator.validate(ctx,activity);

			List exceptions = validator.getExceptions();

                        SM.debug("Found "+exceptions.size()+" exceptions");

			// Only non-empty lists are kept, so errors stays empty when every visited activity
			// passes.
			if (exceptions.size()>0) {
				errors.add(exceptions);
			}
		} catch(Exception ex) {
			SM.warning(ex);
			// A thrown exception becomes a single validation error for this activity, so the
			// traversal goes on to the next one.
			List failed = new ArrayList();
			failed.add(new ActivityValidationException(ex, activity));
			errors.add(failed);
		}
	}

	List errors = new ArrayList();
	public List getErrors() {
		return errors;
	}
}

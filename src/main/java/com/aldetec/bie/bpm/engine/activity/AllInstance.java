package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.activity.All;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jcsp.lang.CSProcess;
import org.jcsp.lang.Parallel;

/**
 * All.
 *
 *
 */
public class AllInstance extends AbstractActivityInstance {

	/**
	 * @see AbstractActivityInstance#active()
	 */
	public void active() throws Exception {
		All all = (All)this.getActivity();

		Iterator iter = all.getActivities().iterator();
		List instances = new ArrayList();
		while (iter.hasNext()) {
			ActivityInstance ai = this.newActivityInstance((Activity) iter.next(), this.context.getPackageNS(), this.context.getProcessId());
			ai.setContextInstance(context);
			ai.addExceptionListener(this);
			instances.add(ai);
		}
		SM.debug("AllInstance: running "+instances.size()+" activities. In parallel.");
		CSProcess[] procs = (CSProcess[])instances.toArray(new CSProcess[0]);
		// Runs every child activity concurrently. run() returns only after all children finish.
		// Each child shares this context, and reports its failure to this instance.
		Parallel para = new Parallel( procs );
		para.run();
	}
}

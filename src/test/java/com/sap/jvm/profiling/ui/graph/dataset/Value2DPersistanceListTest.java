/*
 * Writes four Value2D points to a list backed by a swap file in a temporary folder, takes a view
 * over indexes 1 to 4, advances an iterator of that view once and disposes it through the view.
 * performSafeOperationSync on the original list must then run its operation. The ten-second
 * timeout makes an iterator that is still held show up as a failure rather than a hang.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

public class Value2DPersistanceListTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * An iterator taken from a view and disposed through that view must release the list's safe
	 * operations, as one taken from the list itself does.
	 */
	@Test(timeout = 10000)
	public void safeOperationRunsAfterIteratorOfViewIsDisposed() throws Exception {
		Value2DPersistanceList list = new Value2DPersistanceList(folder.newFile("values.swp").getPath());
		for (int i = 0; i < 4; i++) {
			// Appends (0,0), (1,10), (2,20) and (3,30).
			list.appendValue(new Value2D(i, 10 * i));
		}
		Value2DPersistanceList view = new Value2DPersistanceList(list, 1, 4);
		Iterator<Value2D> it = view.iterator();
		it.next();
		view.disposeIterator(it);

		// An AtomicBoolean gives the anonymous Runnable a flag it can set from inside; a captured
		// local boolean could not be assigned.
		final AtomicBoolean ran = new AtomicBoolean();
		list.performSafeOperationSync(new Runnable() {
			public void run() {
				ran.set(true);
			}
		});
		assertTrue(ran.get());
		list.close();
	}
}

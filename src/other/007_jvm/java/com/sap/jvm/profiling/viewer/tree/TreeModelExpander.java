/*
 * Expands a tree model downward from given start items on a background worker, up to a depth
 * limit. The underlying nodes of the start items are put in a set, and the worker walks the model
 * with a forward iterator. Each item whose node is in the set is expanded and its children's nodes
 * are added, so expansion spreads level by level. Each expansion is requested as a foreground
 * task, and the worker waits on the listener monitor, which model events wake, until real children
 * exist. The walk ends early through stop, the viewerChanged event or an item that became invalid.
 */
package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.util.thread.RunWaiter;
import com.sap.jvm.profiling.util.thread.ThreadRunner;
import com.sap.jvm.profiling.util.thread.VoidRunnable;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.tracing.Trace;

import java.util.HashSet;

public class TreeModelExpander {
	/**
	 * Holds model nodes rather than items, so an item is matched by the node it wraps; duplicates
	 * collapse, and a node is removed once its NormalItem has been handled.
	 */
	private final HashSet<Object> nodesToExpand = new HashSet<Object>();
	
	private final TreeModel model;
	private TreeModelForwardIterator it;
	private final RunWaiter<Boolean> waiter;
	private final TreeModelListener listener;
	/**
	 * Written by stop, by the listener and by the worker itself, and read by the worker loop;
	 * volatile so the loop sees changes made on other threads.
	 */
	private volatile boolean stop;
	private final int maxDepth;
	private boolean invalid;

	public TreeModelExpander(TreeModel model, TreeModelItem[] toExpand, int maxDepth) {
		this.model = model;
		this.listener = new Listener();
		model.addListener(listener);
		this.maxDepth = maxDepth;
		this.it = new TreeModelForwardIterator(model);
		for(TreeModelItem item : toExpand) {
			addNodes(item);
		}
		this.waiter = new ThreadRunner<Boolean>().run(new VoidRunnable<Boolean>() {
			public Boolean run() throws Exception {
				// The walk's result is true when it ended because of stop and false when the
				// iterator ran out.
				while(stop == false && it.hasNext()) {
					TreeModelItem item = it.peek();
					expandItemIfNeeded(item);
					if(stop == false) {
						it.next(); // advances the iterator unless stopped
					}
				}
				model.removeListener(listener);
				return Boolean.valueOf(stop);
			}
		});
	}
	
	public void stop() {
		stop = true;
		// Wakes a worker blocked in waitForItemChange so it re-checks the flag, then waits for the
		// worker's result.
		synchronized (listener) { listener.notifyAll(); }
		waitUntilFinished();
	}
	
	public boolean waitUntilFinished() {
		boolean result = waiter.getResult().booleanValue();
		if(invalid) { Trace.warn("Expanding failed due to invalid item"); }
		if(waiter.getThrowable() != null) { Trace.warn("Expanding failed with exception", waiter.getThrowable()); }		
		return result;
	}
	
	private void addNodes(TreeModelItem item) {
		if(item instanceof NormalItem) {
			NormalItem normalItem = (NormalItem)item;
			nodesToExpand.add(normalItem.getNode());
		} else if(item instanceof MultiItem) {
			MultiItem multiItem = (MultiItem)item;
			for(Object node : multiItem.getNodes()) { nodesToExpand.add(node); }
		}
	}

	private void expandItemIfNeeded(TreeModelItem item) {
		// With getDepth counting a root item as 2, a maxDepth of 3 lets roots and their direct
		// children through and skips grandchildren, whose depth is 4.
		if(getDepth(item) > maxDepth) { return; }
		if(item instanceof NormalItem) {
			NormalItem normalItem = (NormalItem)item;
			if(nodesToExpand.contains(normalItem.getNode())) {
				nodesToExpand.remove(normalItem.getNode());
				if(normalItem.isExpanded() || !normalItem.isExpandable()) { // just fill results
					for(TreeModelItem child : item.getSubsOrChildren()) { addNodes(child); }
				} else { // expand a new one (and wait for result)
					expandItemAndWait(normalItem);
				}
			}
		} else if(item instanceof MultiItem) {
			MultiItem multiItem = (MultiItem)item;
			for(Object node : multiItem.getNodes()) {
				if(nodesToExpand.contains(node)) {
					// Toggling a combined item changes the items under its parent, so a new
					// iterator is started from that parent before the loop continues.
					model.toggleItem(multiItem, false);
					it = new TreeModelForwardIterator(model, item.getParent());
					break;
				}
			}
		}
	}
	
	private int getDepth(TreeModelItem item) {
		// Adds one for the item and one for each ancestor on top of the starting 1, so a root item
		// gets 2 and its child gets 3.
		int depth = 1;
		for(TreeModelItem curr = item; curr != null; curr = curr.getParent()) {
			depth++;
		}
		return depth;
	}
	
	private void expandItemAndWait(final NormalItem item) {
		// The expansion itself runs as a foreground task of the viewer; this worker only waits for
		// its effect.
		model.getViewer().getTaskManager().performForegroundTask(new Runnable() {
			public void run() {
				model.expandItem(item, false, false);					
			}
		});
		// Holding the listener monitor lets wait release it, and the listener's synchronized
		// callbacks call notifyAll on this same monitor after every model event.
		synchronized (listener) {
			while(true) {
				// An item dropped from the model cannot finish expanding, so the whole walk stops
				// and the failure is flagged for waitUntilFinished to report.
				if(model.isValid(item) == false) {
					stop = true;
					invalid = true;
					return;
				}
				if(item.isExpanded() == false) { // wait for finish the expand
					if(waitForItemChange() == false) { return; }
				} else { // expanded, but maybe needed some time for creating items
					TreeModelItem[] children = item.getSubsOrChildren();
					// No children yet, or a placeholder as the first child, means the children are
					// still being created.
					if(children.length == 0 || children[0] instanceof PlaceholderItem) { 
						if(waitForItemChange() == false) { return; }						
					} else { // expanded and valid children, store results
						for(TreeModelItem child : children) { addNodes(child); }
						break;
					}
				}
			}
		}
	}
	
	private boolean waitForItemChange() {
		// An interrupt is handled like stop, and a false return tells the caller to give up.
		try { listener.wait(); } catch (InterruptedException e) { stop = true; }
		return stop == false;
	}
	
	private class Listener implements TreeModelListener {
		public synchronized void columnsChanged(TreeModel dummy) { notifyAll(); }
		public synchronized void itemChanged(TreeModel dummy, TreeModelItem item, Exception excetpion) { notifyAll(); }
		public synchronized void rootsCreated(TreeModel dummy, Exception excetpion) { notifyAll(); }
		public synchronized void selectionChanged(TreeModel dummy, TreeModelItem[] selectedItems) { notifyAll(); }
		public synchronized void sortingChanged(TreeModel dummy) { notifyAll(); }
		public synchronized void treeChanged(TreeModel dummy) { notifyAll(); }
		/**
		 * Only sets the flag without notifying, so a waiting worker sees it once another event or
		 * stop wakes it.
		 */
		public void viewerChanged(TreeModel dummy, ModelViewer oldViewer, ModelViewer newViewer) { stop = true; }
	}	
}

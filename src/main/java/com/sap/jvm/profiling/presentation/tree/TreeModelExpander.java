/*
 * Expands, on a background thread, every tree item whose node was passed in, and then that item's
 * children, as long as the item's depth does not exceed maxDepth. The worker walks the tree with a
 * forward iterator and tracks pending nodes in a set. Each expansion runs as a foreground task on
 * the viewer, and the worker then blocks on the listener's monitor until a model event shows the
 * children are present. stop() sets a volatile flag, wakes the worker and waits for its result.
 */
package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.util.thread.RunWaiter;
import com.sap.jvm.profiling.util.thread.ThreadRunner;
import com.sap.jvm.profiling.util.thread.VoidRunnable;
import com.sap.jvm.tracing.Trace;

import java.util.HashSet;

/**
 * Modifies a {@link TreeModel} in a background thread by expanding all items until a maximum depth is reached.
 */
public class TreeModelExpander {
    
    /**
     * A node is removed when its NormalItem is reached, and the nodes of that item's children are
     * added once it is expanded, so expansion cascades level by level.
     */
    private final HashSet<Object> nodesToExpand;
    private final TreeModel model;
    /**
     * Replaced when a MultiItem is toggled, so that iteration restarts from that item's parent.
     */
    private TreeModelForwardIterator it; 
    private final RunWaiter<Boolean> waiter;
    private final TreeModelListener listener;
    /**
     * Written by stop(), the listener and the worker thread, and read by the worker loop, hence
     * volatile.
     */
    private volatile boolean stop;
    private final int maxDepth;
    /**
     * Set when an item being expanded no longer belongs to the model; waitUntilFinished reports
     * it.
     */
    private boolean invalid;
    
    
    /**
     * Create an expander and start background thread
     * @param model the tree model
     * @param toExpand a list of tree items that should be expanded
     * @param maxDepth maximum depth of tree
     */
    public TreeModelExpander(TreeModel model, final TreeModelItem[] toExpand, int maxDepth) {
        this.nodesToExpand = new HashSet<Object>();
        this.model = model;
        this.listener = new Listener();
        this.model.addListener(listener);
        this.maxDepth = maxDepth;
        this.it = new TreeModelForwardIterator(model);
        // The set is filled before the worker thread starts reading it.
        for (TreeModelItem item : toExpand) addNodes(item);
        
        this.waiter = new ThreadRunner<Boolean>().run(new VoidRunnable<Boolean>() {

            public Boolean run() throws Exception {
                // peek, expand, then next: the iterator advances only after expansion, so it steps
                // into the new children. Once stopped, it does not advance.
                while (!stop && it.hasNext()) {
                    TreeModelItem item = it.peek();
                    expandItemIfNeeded(item);
                    if (!stop) it.next();
                }
                // The result is true when stopped early, including after an interrupt or an
                // invalid item.
                TreeModelExpander.this.model.removeListener(listener);
                return stop;

            }
        });
    }
    
    /**
     * Stop the expander
     */
    public void stop() {
        stop = true;
        // Notifying under the listener's monitor wakes a worker blocked in waitForItemChange,
        // which then sees stop and returns.
        synchronized(listener) {
            listener.notifyAll();
        }
        waitUntilFinished();
    }
    
    /**
     * Wait until expanding is finished
     * @return <code>true</code> if expanding was stopped
     */
    public boolean waitUntilFinished() {
        boolean result = waiter.getResult();
        if (invalid) Trace.warn("Expanding failed due to invalid item");
        if (waiter.getThrowable() != null)Trace.warn("Expanding failed with exception", waiter.getThrowable());
        return result;
    }
    
    private void addNodes(TreeModelItem item) {
        if (item instanceof NormalItem) {
            NormalItem normalItem = (NormalItem)item;
            nodesToExpand.add(normalItem.getNode());
        }
        else if (item instanceof MultiItem) {
            MultiItem multiItem = (MultiItem)item;
            for (Object node : multiItem.getNodes()) nodesToExpand.add(node);
        }
    }

    private void expandItemIfNeeded(TreeModelItem item) {
        // Example: a root item has depth 2, so maxDepth 3 allows roots and their direct children.
        if (getDepth(item) > maxDepth) return;
        
        if (item instanceof NormalItem) {
            NormalItem normalItem = (NormalItem)item;
            if (nodesToExpand.contains(normalItem.getNode())) {
                nodesToExpand.remove(normalItem.getNode());
                if (!normalItem.isExpanded() && normalItem.isExpandable()) {
                    expandItemAndWait(normalItem);
                }
                else {
                    for (TreeModelItem child : item.getSubsOrChildren()) addNodes(child);
                }
            }
        }
        else if (item instanceof MultiItem) {
            MultiItem multiItem = (MultiItem)item;
            for (Object node : multiItem.getNodes()) {
                if (nodesToExpand.contains(node)) {
                    model.toggleItem(multiItem, false);
                    // For a root item the parent is null, and an iterator started at null has no
                    // next item, so the walk ends.
                    it = new TreeModelForwardIterator(model, item.getParent());
                    break;
                }
            }
        }
    }

    private int getDepth(TreeModelItem item) {
        int depth = 1;
        
        // Counts the item itself on top of the starting 1.
        for (TreeModelItem curr = item; curr != null; curr = curr.getParent()) depth++;
        
        return depth;
    }

    private void expandItemAndWait(final NormalItem item) {
        model.getViewer().getTaskManager().performForegroundTask(new Runnable() {

            public void run() {
                model.expandItem(item, false, false);
            }});
        synchronized (listener) {
            // Loops until the item is expanded with real children; no children, or a
            // PlaceholderItem first, means they are not there yet.
            while (true) {
                if (!model.isValid(item)) {
                    stop = true;
                    invalid = true;
                    return;
                }
                if (!item.isExpanded()) {
                    if (!waitForItemChange()) return;
                }
                else {
                    TreeModelItem[] children = item.getSubsOrChildren();
                    if (children.length == 0 || children[0] instanceof PlaceholderItem) {
                        if (!waitForItemChange()) return;
                    }
                    else {
                        for (TreeModelItem child : children) addNodes(child);
                        return;
                    }
                }
            }
        }
    }

    private boolean waitForItemChange() {
        try {
            // wait releases the listener's monitor, and any synchronized listener event wakes the
            // worker to recheck.
            listener.wait();
        } catch (InterruptedException e) {
            stop = true;
        }
        return !stop;
    }
    
    private class Listener implements TreeModelListener {

        public synchronized void columnsChanged(TreeModel dummy) {
            notifyAll();
        }

        public synchronized void itemChanged(TreeModel dummy, TreeModelItem item, Exception excetpion) {
            notifyAll();
        }

        public synchronized void rootsCreated(TreeModel dummy, Exception excetpion) {
            notifyAll();
        }

        public synchronized void selectionChanged(TreeModel dummy, TreeModelItem[] selectedItems) {
            notifyAll();
        }

        public synchronized void sortingChanged(TreeModel dummy) {
            notifyAll();
        }

        public synchronized void treeChanged(TreeModel dummy) {
            notifyAll();
        }

        public void viewerChanged(TreeModel dummy, ModelViewer oldViewer, ModelViewer newViewer) {
            // Sets stop without notifying, so a waiting worker sees it only at its next wakeup.
            stop = true;
        }
        
    }

}

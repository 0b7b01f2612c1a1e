package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.RunWaiter;
import com.sap.jvm.util.threads.ThreadRunner;
import com.sap.jvm.util.threads.VoidRunnable;

import java.util.HashSet;

/** 
 * Helper class that is able to expand a set of nodes (that might not be visible in the tree initially)
 * to a certain depth in the background. New nodes are added to the set of nodes as
 * more nodes are expanded.
 * <br><br>
 * The iteration over the visible items is done by {@link TreeModelForwardIterator}. Items are
 * expanded by a foreground task of the viewer. If the model changes in a way that invalidates
 * an item being expanded, the expanding is aborted.
 */
public class TreeModelExpander
{
	/**
	 * Holds underlying nodes, not items, because items never compare equal; each visited item is
	 * matched by its node. Grows as expanded items add their children's nodes.
	 */
	private final HashSet<Object> nodesToExpand = new HashSet<Object>(); 
	
    private final TreeModel model;
    
    /** the iterator showing the currently visible and expanded items in the tree model */
    private TreeModelForwardIterator it;

    /**
     * waiter for the background task, which returns whether the task was stopped
     */
    private final RunWaiter<Boolean> waiter;
    
    /** observer of the underlying model */
    private final TreeModelListener listener;
        
    /**
     * flag that indicates that the background task should stop: this is caused by
     * a call to {@link #stop()}, an interruption, an invalid item or a viewer change
     */
    private volatile boolean stop = false;
    
    /** nodes are only expanded until a max depth */
    private final int maxDepth;
    
    /**
     * Set when an item became invalid while waiting for its expansion; reported as a warning by
     * waitUntilFinished.
     */
    private boolean invalid;
    
    /**
     * Starts an asynchronous expanding task that will be aborted as soon as the model is changed, and return whether the 
     * expand was completed. 
     *
     * @param model The model that expanding should be done on.
     * @param toExpand The items to expand the items for.
     */
    public TreeModelExpander(final TreeModel model, final TreeModelItem[] toExpand, final int maxDepth)
    {
    	this.model = model;
        // open the listener for the model and start gradually with the task
        listener = new Listener();
        // Registered before the task starts, so no model change during the run is missed; the task
        // removes it when it ends.
        model.addListener(listener);
        this.maxDepth = maxDepth;
        this.it = new TreeModelForwardIterator(model);
        
        // collect the nodes and start the background task
        for (TreeModelItem item : toExpand)
        	addNodes(item);
		// The task reads the item via peek and only then calls next, because expandItemIfNeeded
		// may replace the iterator with one restarted at a multi item's parent.
		this.waiter = new ThreadRunner().run(new VoidRunnable<Boolean>()
        {
		    public Boolean run() throws Exception
		    {
		        while (!stop && it.hasNext())
		        {
		        	// get current item, expand item if requested
		        	// in a foreground task, or keep visiting items
		        	final TreeModelItem item = it.peek();
			        expandItemIfNeeded(item);
				    if (stop)
				    	break;
				    // After a multi item was toggled, this moves the restarted iterator past the
				    // parent, so the parent is not checked again.
				    it.next();
		        }
		        
		        model.removeListener(listener);
		        // True when stopped by stop(), an interrupt, an invalid item or a viewer change;
		        // false when all visible items were visited.
		        return stop;
		    }
        });
    }
    
    /**
     * Stops the task.
     */
    public void stop()
    {
    	// The flag is set before waking the task waiting on the listener monitor, so
    	// waitForItemChange sees it and returns false; then this call blocks until the task ends.
    	stop = true;
    	synchronized(listener)
    	{
    		listener.notifyAll();
    	}
    	waitUntilFinished();
    }
    
    /**
     * Suspends executing until expanding finishes and returns whether it was stopped.
     */
    public boolean waitUntilFinished()
    {
    	final boolean result = waiter.getResult();
        if (invalid)
        	Trace.warn("Expanding failed due to invalid item");
        if (waiter.getThrowable() != null)
            Trace.warn("Expanding failed with exception", waiter.getThrowable()); 
    	return result;
    }

    /** adds an item's nodes */
    private void addNodes(final TreeModelItem item)
    {
    	if (item instanceof NormalItem)
    	{
    		final NormalItem normalItem = (NormalItem) item;
    		nodesToExpand.add(normalItem.getNode());
    	}
    	else if (item instanceof MultiItem)
    	{
    		MultiItem multiItem = (MultiItem) item;
    		for (Object node : multiItem.getNodes())
    			nodesToExpand.add(node);
    	}
    }
        
    /**
     * Checks whether the item should be expanded and expands it if so.
     * <br><br>
     * Note: multi items containing a node to expand are toggled, and the iteration
     * restarts at their parent.
     */
    private void expandItemIfNeeded(final TreeModelItem item)
    {
    	// abort if already beyond the max depth
    	if (getDepth(item) > maxDepth)
    		return;
    	
    	// check whether the item is a normal item and should be expanded
    	if (item instanceof NormalItem)
    	{
    		final NormalItem normalItem = (NormalItem) item;
    		if (nodesToExpand.contains(normalItem.getNode()))
    		{
    			// Removed before expanding, so the node is handled only once even if visited
    			// again.
    			nodesToExpand.remove(normalItem.getNode());
        		if (!normalItem.isExpanded() && normalItem.isExpandable())
        		    expandItemAndWait(normalItem);
        		else 
        		{
        			// Already expanded or not expandable: the children's nodes are queued
        			// directly, so expanding continues one level down.
        			for (final TreeModelItem child : item.getSubsOrChildren())
        			   addNodes(child);
        		}
    		}
    	}
    	else if (item instanceof MultiItem)
    	{
    		final MultiItem multiItem = (MultiItem) item;
    		for (Object node : multiItem.getNodes())
    		{
    			if (nodesToExpand.contains(node))
    			{
		            // Toggling changes the items below the parent, so iteration restarts at the
		            // parent. The toggle runs on the task thread, not as a foreground task.
		            model.toggleItem(multiItem, false);
		            it = new TreeModelForwardIterator(model, item.getParent());
		            break;
    			}
    		}
    	}
    }

	/**
     * Returns the depth of the item in the tree.
     */
	private int getDepth(TreeModelItem item)
    {
    	// Starts at 1 and counts every step including the one reaching null, so a root has depth 2
    	// and its child depth 3; maxDepth 2 thus expands roots only.
    	int depth = 1;
    	TreeModelItem curr = item;
    	while (curr != null)
    	{
    		curr = curr.getParent();
    		++depth;
    	}
    	return depth;
    }

    /**
     * Expands an item in foreground, and then waits until the item has been expanded and the
     * children are no longer placeholder items.
     */
    private void expandItemAndWait(final NormalItem item)
    {
        // run expanding an item in a foreground task
        this.model.getViewer().getTaskManager().performForegroundTask(new Runnable()
        {
            public void run()
            {
                // Expands one level only, without sub items; deeper levels follow as their
                // children are visited.
                TreeModelExpander.this.model.expandItem(item, false, false);
            }
        });
        
        // wait until item has sub items or children that are no longer placeholder
        synchronized (listener)
        {
            while (true)
            {
                // Checked first on every wake-up; an invalidated item ends the whole task.
                if (!model.isValid(item))
                {
                    stop = true;
                    invalid = true;
                    return;
                }
            	if (!item.isExpanded())
            	{
	                // the item is not yet expanded
            	    if (!waitForItemChange())
				        return;
            	}
            	else
            	{
	                TreeModelItem[] children = item.getSubsOrChildren();
	                // Children are known once the first one is no longer a placeholder. An
	                // expanded item with no children keeps waiting for the next event or a stop.
	                if ((children.length != 0) && !(children[0] instanceof PlaceholderItem))
	                {
	                	for (final TreeModelItem child : children)
	                		addNodes(child);
	                	return;
	                }
	                else if (!waitForItemChange())
	                	return;
            	}
            }
        }
    }		

    /**
     * Waits until the item has changed or the expand operation was otherwise stopped.
     * <br><br>
     * Used in {@link #expandItemAndWait(NormalItem)}.
     * 
     * @return Whether the expanding should continue.
     */
	private boolean waitForItemChange() 
	{
		try
		{
			// Releases the listener monitor that every synchronized callback needs in order to
			// notify; any model event wakes this wait, so the caller rechecks the item.
			this.listener.wait();
		}
		catch (InterruptedException e)
		{
		    // An interrupt ends the task like stop().
		    stop = true;
		}
		return !stop;

	}

    /** 
     * The listener used within the task. Its callback methods wake up the task thread
     * waiting for an item to change; a viewer change stops the task.
     */
    private class Listener implements TreeModelListener
    {
        /**
         * Callbacks synchronize on the listener, the same monitor the task waits on, which
         * notifyAll requires.
         */
        public synchronized void columnsChanged(TreeModel dummy)
        {
            notifyAll();
        }

        public void columnsOrderChanged(TreeModel dummy)
        {
        }

        public synchronized void itemChanged(TreeModel dummy, TreeModelItem item, Exception excetpion)
        {
            notifyAll();
        }
        
        public synchronized void rootsCreated(TreeModel dummy, Exception excetpion)
        {
            notifyAll();
        }
        
        public synchronized void selectionChanged(TreeModel dummy, TreeModelItem[] selectedItems)
        {
            notifyAll();
        }

        public synchronized void sortingChanged(TreeModel dummy)
        {
            notifyAll();
        }

        public synchronized void treeChanged(TreeModel dummy)
        {
            notifyAll();
        }

		public void viewerChanged(TreeModel dummy, ModelViewer oldViewer, ModelViewer newViewer) 
		{
			// Only sets the flag; a task blocked in waitForItemChange sees it after its next
			// wake-up.
			stop = true;
		}
    }
}

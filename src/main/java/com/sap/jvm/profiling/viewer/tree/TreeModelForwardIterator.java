package com.sap.jvm.profiling.viewer.tree;

/**
 * Iterator that can be used in a top-down tree structure to iterate top-down through a tree. Placeholder
 * items following the returned item are skipped.
 * <br><br>
 * The iterator is not thread safe and only guaranteed to work if the passed model already exists
 * and is not changed for the time while iterating is performed:
 * A request using the iterator might fail with an asserting exception when using the iterator when the model
 * is still removing items as a reaction to a call to {@link TreeModel#collapseItem(TreeModelItem)} 
 * and {@link TreeModel#toggleItem(TreeModelItem, boolean)}.  
 * <br><br>
 * Loop maintenance is 'pull' driven: hasNext() is asked before next(), and in contrast to
 * Java collection iterator, this can be called twice.
 * <pre>
 * 	it = new TreeModelForwardIterator(model);
 *  while (it.hasNext())
 *  {
 *     item = it.next();
 *     ...
 *  } 
 * </pre>
 * 
 * */
public final class TreeModelForwardIterator 
{
    /** the item that could be returned next */
	private TreeModelItem item;
	
	private final TreeModel model;
	
    
	/**
	 * Creates an iterator accessing all items of the model.
	 */
	public TreeModelForwardIterator(final TreeModel model) 
	{
        TreeModelItem[] roots = model.getRootItems();
        this.model = model;
        // Forward order starts at the first root; with no roots, hasNext is false at once.
        this.item = (roots.length == 0) ? null : roots[0];
	}
	
	/**
	 * Creates an iterator accessing all items of the model, starting with the given node.
	 */
	public TreeModelForwardIterator(final TreeModel model, final TreeModelItem item) 
	{
		this.model = model;
		this.item = item;
	}

	/** returns whether there exists an item that can be returned at the current position */
    public boolean hasNext() 
    {
        return item != null;
    }
    
    /**
     * Returns the current item and moves to the next item that is not a placeholder item.
     * <br><br>
     * The returned item might be also the given start item.
     */
    public TreeModelItem next()
    {
    	assert model.isValid(item);
        TreeModelItem result = item;
        // Advance at least once, then keep going past placeholder items, so a placeholder is never
        // returned next; a placeholder given as start item is still returned first.
        do
        {
        	advance();
        }
        while ((item != null) && (item instanceof PlaceholderItem));
        return result;
    }
    
    /**
     * The current item that has been advanced to, without moving further.
     */
    public TreeModelItem peek()
    {
    	// Does not advance, so repeated calls return the same item. Call only after hasNext
    	// returned true.
    	assert model.isValid(item);
    	return item;
    }
     
    /** moves to the next item */
    private void advance()
    {
    	// go to first child if expanded
        if (item.isExpanded())
            item = item.getSubsOrChildren()[0];
        else
        {
	        // advance to next sibling or to the next sibling of a parent
	        while (item != null)
	        {
	            // get the siblings of the current item
	            final TreeModelItem[] items = item.getSiblings(model);
	            
	            // go to next sibling
	            if (item.getIndex() + 1 < items.length)
	            {
	            	// Next sibling found; otherwise the loop climbs to the parent and tries its
	            	// next sibling, ending with null after the last root.
	            	item = items[item.getIndex() + 1];
	            	return;
	            }
	            else item = item.getParent();
	        }
        }
    }
}

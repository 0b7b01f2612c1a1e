/*
 * Interns tree nodes by equality so that equal nodes from different stacks or collectors share one
 * instance, then builds parent-child arrays from those nodes. Subclasses supply value merging
 * (add), the pruning test (shouldPrune) and array creation. addImpl merges another collector,
 * prune marks deep nodes, and getRootNodes, called last, links each kept node into its parent's
 * children array and returns the top level.
 */
package com.sap.jvm.profiling.snapshot.impl.tree;

import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeBaseImpl;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class TreeCollector<K, V extends Value<V>, T extends ValueTreeNodeBaseImpl<K, V>>
{
	private static final int PRUNE_START_DEPTH = 3;
	private static final int MIN_AFTER_PRUNE = 1000;
	
	/**
	 * Maps each node to its canonical instance, which getOrAdd and normalize hand out in place of
	 * equal copies.
	 */
	private final HashMap<T, T> nodes;
	/**
	 * Filled by prune and read by getRootNodes; pruned nodes stay in nodes but their parents lose
	 * their children.
	 */
	private final HashSet<T> prunedNodes;
	private int maxDepth = Integer.MAX_VALUE;

	public TreeCollector()
	{
		this.nodes = new HashMap<T, T>();
		this.prunedNodes = new HashSet<T>();
	}
	
	public T getOrAdd(T toSearch)
	{
		T old = nodes.get(toSearch);
		if (old == null)
		{
			nodes.put(toSearch, toSearch);
			return toSearch;
		}
		return old;
	}

	public void setMaxDepth(int maxDepth)
	{
		this.maxDepth = maxDepth;	
	}
	
	/**
	 * For each foreign node, normalize rewires its parent chain onto our instances; if an equal
	 * node already existed, the subclass merges the values into ours.
	 */
	protected void addImpl(TreeCollector<K, V, T> other, T startNode)
	{
		Iterator<T> it = other.nodes.values().iterator();
		while (it.hasNext())
		{
			T otherNode = it.next();
			normalize(otherNode, startNode);
			T ourNode = nodes.get(otherNode);
			if (otherNode != ourNode)
			{
				add(ourNode, otherNode);
			}
			if (otherNode.hasChildren())
			{
				ourNode.setHasChildren();
			}
			if (otherNode.hasSubNodes())
			{
				ourNode.setHasSubNodes();
			}
		}
		this.maxDepth = Math.min(this.maxDepth, other.maxDepth);
	}
	
	/**
	 * Walks up to startNode first so that every ancestor is interned before the node is pointed at
	 * our copy of its parent.
	 */
	private void normalize(T node, T startNode)
	{
		if (nodes.containsKey(node))
		{
			return;
		}
		// Stops the recursion when the parent chain runs out and no start node was given.
		if (startNode == null && node == null)
		{
			return;
		}
		T parent = (T) node.getParent();
		if (parent != startNode)
		{
			normalize(parent, startNode);
			node.setParent(nodes.get(parent));
		}
		
		nodes.put(node, node);
	}

	protected abstract void add(T ourNode, T otherNode);

	public final int getNrOfNodes()
	{
		return nodes.size();
	}
	
	public final void ensureMaxDepth(int depth)
	{
		// A depth of zero or one would remove every node.
		if (depth <= 1) return;
		Iterator<T> it = nodes.keySet().iterator();
		while (it.hasNext())
		{
			if (it.next().getDepth() >= depth)
			{
				it.remove();
			}
		}
	}

	public final void prune(int startDepth)
	{
		if ("false".equals(System.getProperty("sapjvm.pruneTree"))) return;
		if (nodes.size() < MIN_AFTER_PRUNE) return;
		int pruneDepth = PRUNE_START_DEPTH;
		// Example: with 5000 nodes up to 4100 may be pruned; the depth rises until fewer are
		// marked, so more than 900 stay.
		int maxToPrune = nodes.size() - (MIN_AFTER_PRUNE - 100);
		Iterator<T> it;
		
		// increase the prune depth until fewer than maxToPrune nodes are pruned
		do
		{
			it = nodes.keySet().iterator();
			prunedNodes.clear();
			while (it.hasNext())
			{
				T node = it.next();
				if (node.getDepth() >= (startDepth+pruneDepth) && shouldPrune(node))
				{
					prunedNodes.add(node);
					if (prunedNodes.size() > maxToPrune)
					{
						break;
					}
				}
			}
			++pruneDepth;
		} while (prunedNodes.size() >= maxToPrune);
	}
	
	protected abstract boolean shouldPrune(T node);

	public T[] getRootNodes(T startNode)
	{
		Iterator<T> it = nodes.values().iterator();
		ArrayList<T> directNodes = new ArrayList<T>();
		while (it.hasNext())
		{
			T node = it.next();
			if (node.getDepth() > maxDepth) continue;
			T parent = (T) node.getParent();
			// The identity test comes first so a null startNode matches top-level nodes without
			// calling equals on null.
			if (parent == startNode || parent.equals(startNode))
			{
				directNodes.add(node);
			}
			else if (prunedNodes.contains(parent))
			{
				parent.setChildren(null);
			}
			else
			{
				T[] children;
				// A parent with no children array built yet starts a new array of one.
				if (!parent.hasChildren() || !parent.hasCreatedChildren())
				{
					children = (T[]) createArray(1);
				}
				else
				{
					T[] oldChildren = (T[]) parent.getChildren();
					children = (T[]) createArray(oldChildren.length+1);
					System.arraycopy(oldChildren, 0, children, 0, oldChildren.length);
				}
				children[children.length-1] = node;
				parent.setChildren(children);
			}
		}
		return (T[]) directNodes.toArray(createArray(directNodes.size()));
	}

	protected abstract ValueTreeNodeBaseImpl<K, V>[] createArray(int size);
}

package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

/**
 * Implementation of a ValueTreeNode
 * 
 * @param <K>
 *          the type of a key belonging to this node
 * @param <V>
 *          the type of a value belonging to this node
 */
public abstract class ValueTreeNodeBaseImpl<K, V extends Value<V>>
    implements ValueTreeNodeBase<K, V> {

  private ValueTreeNodeBaseImpl<K, V>          parent;
  private ValueTreeNodeBaseImpl<K, V>[] children;
  private ValueTreeNodeBaseImpl<K, V>[] subNodes;
  /**
   * Bit 0 is HAS_CHILDREN, bit 1 HAS_SUB_NODES and bit 2 IS_SUB_NODE. The depth lives in bits 3
   * and up. Example: a sub-node with children below a depth-1 root stores 2 << 3 | 4 | 1 = 21.
   */
  private int                                  depth;
  private K                                    key;

  /**
   * Mixes the parent's hash with key and depth, so equal key paths give equal hashes. It is fixed
   * in the constructor; setParent and recalculateDepth never update it.
   */
  private int                                  hash;

  /**
   * Create a new node.
   * 
   * @param parent
   *          the parent node to attach to.
   * @param key
   *          the key for the new node.
   * @param isSubNode
   *          true if newly created node is set as sub-node to its parent, false otherwise.
   */
  protected ValueTreeNodeBaseImpl(ValueTreeNodeBaseImpl<K, V> parent, K key, boolean isSubNode) {
    this.parent = parent;
    this.key = key;

    if (parent != null) {
      // A sub-node keeps its parent's depth and a child adds one. The shift leaves all flag bits
      // cleared. Example: a root stores 8 (depth 1), its child 16 (depth 2), and a sub-node of
      // that child 16 | 4.
      this.depth = ((parent.getDepth()) + (isSubNode ? 0 : 1)) << 3;
    } else {
      this.depth = 8;
    }
    if (isSubNode) {
      this.depth |= 4;
    }

    if (parent != null) {
      this.hash = parent.hash * 31;
    }

    // the depth flag bits are shifted out. Only the depth value survives.
    this.hash ^= this.key.hashCode() ^ (this.depth >>> 3);
  }

  /**
   * Recalculates the depth of this node. This must be done, if the structure of the tree changed.
   * Sub-node informations are preserved within this method.
   */
  public void recalculateDepth() {
    if (this.parent == null) {
      // A root has depth 1, as in the constructor; the flag bits are kept.
      this.depth = 8 | (this.depth & 7);
    } else {
      // The flag bits are kept and only the depth part is rebuilt from the parent's current depth.
      this.depth = ((this.parent.getDepth()) + (isSubNode() ? 0 : 1)) << 3 | (this.depth & 7);
    }
  }

  /**
   * Returns an array of all children attached to this node. No copy is made, changes to the
   * returned array are propagated to the node.
   * 
   * @return an array of null, if no children were set.
   */
  final public ValueTreeNodeBaseImpl<K, V>[] getChildren() {
    assert hasCreatedChildren();
    return this.children;
  }

  /**
   * Return the depth of this node. The depth is the number of steps which have to be followed from
   * the roots to reach this node.
   * 
   * @return the depth of this node.
   */
  @Override
  final public int getDepth() {
    return this.depth >>> 3;
  }

  /**
   * Returns the parent node of this node.
   * 
   * @return the parent node or null, if this is a root node.
   */
  final public ValueTreeNodeBaseImpl<K, V> getParent() {
    return this.parent;
  }

  /**
   * Returns the root node of this node's tree.
   * 
   * @return the root node.
   */
  final public ValueTreeNodeBaseImpl<K, V> getRoot() {
    if (this.parent == null) {
      return this;
    } else {
      ValueTreeNodeBaseImpl<K, V> curr = this.parent;

      while (curr.parent != null) {
        curr = curr.parent;
      }

      return curr;
    }
  }


  /**
   * Returns an array of all sub-nodes attached to this node. No copy is made, changes to the
   * returned array are propagated to the node.
   * 
   * @return an array of null, if no children were set.
   */
  final public ValueTreeNodeBaseImpl<K, V>[] getSubNodes() {
    assert hasCreatedSubNodes();
    return this.subNodes;
  }

  /**
   * Returns true if this node has children or not.
   * 
   * @return true if children exists, false otherwise.
   */
  @Override
  final public boolean hasChildren() {
    return (this.depth & 1) != 0;
  }

  /**
   * Returns true if this nodes children were created or not.
   * 
   * @return true if children exists, false otherwise.
   */
  @Override
  final public boolean hasCreatedChildren() {
    assert hasChildren();
    return this.children != null;
  }

  /**
   * Returns true if this nodes sub-nodes were created or not.
   * 
   * @return true if children exists, false otherwise.
   */
  @Override
  final public boolean hasCreatedSubNodes() {
    assert hasSubNodes();
    return this.subNodes != null;
  }

  /**
   * Get a flag set to true if sub-nodes referend from this node exists.
   * 
   * @return true if sub-nodes exists, false otherwise.
   */
  @Override
  final public boolean hasSubNodes() {
    return (this.depth & 2) != 0;
  }

  /**
   * Returns true if this node has is the sub-node of another node. Sub-nodes are not considered
   * within the depth calculation.
   * 
   * @return true for a sub-node.
   */
  @Override
  final public boolean isSubNode() {
    return (this.depth & 4) != 0;
  }

  /**
   * Sets the sub-node flag for this node. Sub-nodes are not considered within the depth
   * calculation.
   */
  final public void setIsSubNode() {
    this.depth |= 4;
  }

  /**
   * Set the children for this node.
   * 
   * @param children
   *          the children to attach to this node or null for no no children.
   */
  final public void setChildren(ValueTreeNodeBaseImpl<K, V>[] children) {
    assert hasChildren() || children == null;
    this.children = children;
  }

  /**
   * Set the HAS_CHILDREN flag for this node.
   */
  final public void setHasChildren() {
    this.depth |= 1;
  }

  /**
   * Unset the HAS_CHILDREN flag for this node and delete all children.
   */
  final public void setHasNoChildren() {
    this.depth &= ~1;
    this.children = null;
  }

  /**
   * Test if this node has other nodes at the same level. If this node is a root node this method
   * returns false.
   * 
   * @return true if this node has at least one sibling.
   */
  @Override
  final public boolean hasSiblings() {
    // Reads the parent's children array, or its sub-node array for a sub-node, so it must be set
    // whenever this node has a parent.
    assert this.parent == null
        || (isSubNode() ? this.parent.subNodes : this.parent.children).length >= 1;
    return this.parent != null
        && (isSubNode() ? this.parent.subNodes : this.parent.children).length != 1;
  }

  /**
   * Set the sub-node flag for this node.
   */
  final public void setHasSubNodes() {
    this.depth |= 2;
  }

  /**
   * Set the parent for this node.
   * 
   * @param parent
   *          the parent to attach to this node.
   */
  final public void setParent(ValueTreeNodeBaseImpl<K, V> parent) {
    this.parent = parent;
  }

  /**
   * Set the sub-nodes for this node.
   * 
   * @param subNodes
   *          the subNodes to attach to this node or null for no no sub-nodes.
   */
  final public void setSubNodes(ValueTreeNodeBaseImpl<K, V>[] subNodes) {
    assert hasSubNodes();
    this.subNodes = subNodes;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  final public boolean equals(Object other) {
    if (this == other) {
      return true;
    }


    if (other instanceof ValueTreeNodeBaseImpl) {
      @SuppressWarnings("unchecked")
      ValueTreeNodeBaseImpl<K, V> otherNode = (ValueTreeNodeBaseImpl<K, V>) other;

      // Cheap checks come first (hash, depth without flags, key) before any ancestors are walked.
      if (this.hash != otherNode.hash) {
        return false;
      }

      // Remove flags from depth value
      if (((this.depth ^ otherNode.depth) & (~7)) != 0) {
        return false;
      }

      if (!this.key.equals(otherNode.key)) {
        return false;
      }

      ValueTreeNodeBaseImpl<K, V> thisParent = this.parent;
      ValueTreeNodeBaseImpl<K, V> otherParent = otherNode.parent;

      // >>> zero shift is used because the sign bit would produce invalid results here.
      // -2 because depth is one too high and top level is not processed.
      for (int i = (this.depth >>> 3) - 2; i >= 0; i--) {
        // Once both walks reach the same ancestor, the rest of both paths is identical.
        if (thisParent == otherParent) {
          return true;
        }

        if (thisParent.hash != otherParent.hash) {
          return false;
        }

        if (!thisParent.key.equals(otherParent.key)) {
          return false;
        }

        thisParent = thisParent.parent;
        otherParent = otherParent.parent;
      }

      // Returning here (instead of false) does not change the result. Simply return here as soon
      // as hash, depth and key values match during recursion.
      return true;
    } else {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  final public int hashCode() {
    return this.hash;
  }

  @Override
  final public K getKey() {
    return this.key;


  }

  @Override
  final public void fillInPathFromRoots(K[] path) {
    // path holds one key per depth level and is filled from the last slot toward index 0.
    assert path.length == getDepth();
    int index = path.length - 1;

    ValueTreeNodeBaseImpl<K, V> node = this;
    while (true) {
      path[index] = node.key;

      // A sub-node's key takes the slot of its nearest non-sub-node ancestor, which has the same
      // depth. That ancestor's own key is skipped.
      if (node.isSubNode()) {
        while (true) {
          node = node.getParent();
          if (!node.isSubNode()) {
            break;
          }
        }
      }

      index--;
      if (index < 0) {
        break;
      }
      node = node.getParent();
    }

  }
}

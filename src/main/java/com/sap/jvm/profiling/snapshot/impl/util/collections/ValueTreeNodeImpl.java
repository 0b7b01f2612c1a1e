package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;

/**
 * Implementation of a ValueTreeNode
 * 
 * @param <K>
 *          the type of a key belonging to this node
 * @param <V>
 *          the type of a value belonging to this node
 */
public class ValueTreeNodeImpl<K, V extends Value<V>>
    extends ValueTreeNodeBaseImpl<K, V>
    implements ValueTreeNode<K, V> {

  /**
   * Not part of equals or hashCode, which depend only on keys, depth and the parent chain.
   */
  private V value;

  /**
   * Create a new node.
   * 
   * @param parent
   *          the parent node to attach to.
   * @param key
   *          the key for the new node.
   * @param value
   *          the value of the new node.
   * @param isSubNode
   *          true if newly created node is set as sub-node to its parent, false otherwise.
   */
  public ValueTreeNodeImpl(ValueTreeNodeImpl<K, V> parent,
      K key,
      V value,
      boolean isSubNode) {
    super(parent, key, isSubNode);
    this.value = value;
  }

  /**
   * Add a value to the stored value. The value type must support an arithmetic addition (e.g.
   * {@link DurationStackValue}).
   * 
   * @param val
   *          the value to add or merge.
   */
  final public void addValue(V val) {
    // getSum returns the combined value, which replaces the stored one. A node built with a null
    // value throws here on its first add.
    this.value = this.value.getSum(val);
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.util.ValueTreeNode#getValue()
   */
  @Override
  public V getValue() {
    return this.value;
  }
}

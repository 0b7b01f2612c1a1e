package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * An implementation of the {@link SelfAndTotalValueTreeNode} holding a self
 * and a total value.
 * 
 * @param <K>
 *          The key of the node describing the data represented in this tree.
 * @param <V>
 *          The representative value class of the node of the tree.
 */
public class SelfAndTotalValueTreeNodeImpl<K, V extends Value<V>> extends
    ValueTreeNodeBaseImpl<K, V> implements SelfAndTotalValueTreeNode<K, V>
{
  private V self;
  private V total;
  
  /**
   * Construct a new {@link SelfAndTotalValueTreeNodeImpl}.
   * 
   * @param parent
   *          The parent node.
   * @param key
   *          The node's key.
   * @param self
   *          The node's self value.
   * @param total
   *          The node's total value.
   * @param isSubNode
   *          Whether this node is a sub node.
   */
  public SelfAndTotalValueTreeNodeImpl(SelfAndTotalValueTreeNodeImpl<K, V> parent, K key, V self, V total, boolean isSubNode)
  {
    super(parent, key, isSubNode);
    this.self = self;
    this.total = total;
  }
  
  /**
   * The sum from getSum replaces the stored self value. A node built with a null self throws
   * NullPointerException here.
   */
  public final void addSelf (V value)
  {
    this.self = this.self.getSum(value);
  }

  /**
   * Self and total are summed independently, so adding to one never changes the other.
   */
  public final void addTotal (V value)
  {
    this.total = this.total.getSum(value);
  }
  
  @Override
  public V getSelf ()
  {
    return this.self;
  }  
  
  @Override
  public V getTotal ()
  {
    return this.total;
  }
}

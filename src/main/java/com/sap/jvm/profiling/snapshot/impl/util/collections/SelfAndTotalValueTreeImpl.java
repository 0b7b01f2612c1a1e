package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.SelfAndTotalValueTreeNodeSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * Abstract base class for value trees whose nodes carry a self and a total
 * value.
 * 
 * @param <K>
 *          The generic description key class.
 * @param <V>
 *          The generic value class representing the amount of resource that was consumed.
 */
public abstract class SelfAndTotalValueTreeImpl<K, V extends Value<V>> extends
    ValueTreeBaseImpl<K, V, SelfAndTotalValueTreeNode<K, V>>
{
  /**
   * Construct a new {@link SelfAndTotalValueTreeImpl}.
   * 
   * @param name
   *          The name of this resource.
   * @param keySerializer
   *          Serializer for the keys in the tree.
   * @param valueSerializer
   *          Serializer for the values in the tree.
   */
  public SelfAndTotalValueTreeImpl(ResourceName name, Serializer<K> keySerializer, Serializer<V> valueSerializer)
  {
    // Nodes are serialized by a node serializer built from both the key and value serializers. The
    // value serializer is also handed to the base class on its own.
    super(name, new SelfAndTotalValueTreeNodeSerializer<K, V>(keySerializer, valueSerializer), valueSerializer);
  }
}

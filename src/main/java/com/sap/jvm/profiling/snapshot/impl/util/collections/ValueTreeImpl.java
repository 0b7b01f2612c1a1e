package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ValueTreeNodeSerializer;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;

/**
 * Abstract implementation of an {@link ValueTree}.
 */
public abstract class ValueTreeImpl<K, V extends Value<V>>
    extends ValueTreeBaseImpl<K, V, ValueTreeNode<K, V>> {

  /**
   * @param name
   *          the resource name.
   * @param keySerializer
   *          the serializer for the node keys.
   * @param valueSerializer
   *          the serializer for the node values.
   */
  public ValueTreeImpl(ResourceName name, Serializer<K> keySerializer,
      Serializer<V> valueSerializer) {
    // The value serializer is used twice: inside the node serializer for each node's value, and on
    // its own for the tree total.
    super(name, new ValueTreeNodeSerializer<K, V>(keySerializer, valueSerializer),
        valueSerializer);
  }
}

/*
 * Stores one tree node as its key followed by its single value, each through a caller-supplied
 * delegate, and rebuilds a node from those two items. No version tag or child links are written,
 * so the layout is entirely that of the two delegates.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;

import java.io.IOException;

public class ValueTreeNodeSerializer<K, V extends Value<V>> implements Serializer<ValueTreeNode<K, V>> {
  private final Serializer<K> keySerializer;
  private final Serializer<V> valueSerializer;
  
  public ValueTreeNodeSerializer(Serializer<K> keySerializer, Serializer<V> valueSerializer) {
    this.keySerializer = keySerializer;
    this.valueSerializer = valueSerializer;
  }
  
  @Override
  public ValueTreeNode<K, V> read(ResourceReader reader) throws IOException {
    // The key is read before the value, matching write; the new node gets a null first argument.
    return new ValueTreeNodeImpl<K, V>(null, keySerializer.read(reader), valueSerializer.read(reader), false);
  }
  
  @Override
  public void write(ValueTreeNode<K, V> toWrite, ResourceWriter writer) throws IOException {
    keySerializer.write(toWrite.getKey(), writer);
    valueSerializer.write(toWrite.getValue(), writer);
  }
}

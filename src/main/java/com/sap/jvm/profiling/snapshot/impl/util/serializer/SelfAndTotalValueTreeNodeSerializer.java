/*
 * Stores one tree node as its key, then its self value, then its total value, each through a
 * caller-supplied delegate, and rebuilds a node from those three items. Only the node's own data
 * is written, with no version tag and no links to other nodes.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class SelfAndTotalValueTreeNodeSerializer<K, V extends Value<V>> implements
    Serializer<SelfAndTotalValueTreeNode<K, V>> {
  /**
   * The delegates alone decide how a key and a value are laid out, so a node is readable only with
   * the same pair of serializers.
   */
  private final Serializer<K> keySerializer;
  private final Serializer<V> valueSerializer;
  
  public SelfAndTotalValueTreeNodeSerializer(Serializer<K> keySerializer, Serializer<V> valueSerializer) {
    this.keySerializer = keySerializer;
    this.valueSerializer = valueSerializer;
  }
  
  @Override
  public SelfAndTotalValueTreeNode<K, V> read(ResourceReader reader) throws IOException {
    // Left-to-right argument evaluation reads the key, then self, then total, in the order write
    // produced them; the node is built with a null first argument.
    return new SelfAndTotalValueTreeNodeImpl<K, V>(null, keySerializer.read(reader), valueSerializer.read(reader),
      valueSerializer.read(reader), false);
  }
  
  @Override
  public void write(SelfAndTotalValueTreeNode<K, V> toWrite, ResourceWriter writer) throws IOException {
    keySerializer.write(toWrite.getKey(), writer);
    valueSerializer.write(toWrite.getSelf(), writer);
    valueSerializer.write(toWrite.getTotal(), writer);
  }
}

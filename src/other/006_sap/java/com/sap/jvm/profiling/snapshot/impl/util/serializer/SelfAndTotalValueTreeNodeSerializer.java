/*
 * Serializes one tree node as its key followed by two values, self and then total, using the key
 * and value serializers given at construction. Parent and child links are not stored, so reading
 * yields a detached node whose parent is null.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class SelfAndTotalValueTreeNodeSerializer<K, V extends Value<V>> implements Serializer<SelfAndTotalValueTreeNode<K, V>>
{
	private final Serializer<K> keySerializer;

	private final Serializer<V> valueSerializer;

	public SelfAndTotalValueTreeNodeSerializer(Serializer<K> keySerializer, Serializer<V> valueSerializer)
	{
		this.keySerializer = keySerializer;
		this.valueSerializer = valueSerializer;
	}

	@Override
	public SelfAndTotalValueTreeNode<K, V> read(ResourceReader rr) throws IOException
	{
		// Java evaluates arguments left to right, so the reads run key, self, total, which is the
		// order write uses; swapping the two value reads would exchange self and total.
		return new SelfAndTotalValueTreeNodeImpl<K, V>(null, keySerializer.read(rr), valueSerializer.read(rr), valueSerializer.read(rr), false);
	}

	@Override
	public void write(SelfAndTotalValueTreeNode<K, V> toWrite, ResourceWriter writer) throws IOException
	{
		keySerializer.write(toWrite.getKey(), writer);
		valueSerializer.write(toWrite.getSelf(), writer);
		valueSerializer.write(toWrite.getTotal(), writer);
	}
}

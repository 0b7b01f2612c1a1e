/*
 * Serializes one tree node as its key followed by its value, through the two serializers given at
 * construction. Parent and child links are not stored, so read returns a detached node whose
 * parent is null.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;

import java.io.IOException;

public class ValueTreeNodeSerializer<K, V extends Value<V>> implements Serializer<ValueTreeNode<K, V>>
{
	private final Serializer<K> keySerializer;

	private final Serializer<V> valueSerializer;

	public ValueTreeNodeSerializer(Serializer<K> keySerializer, Serializer<V> valueSerializer)
	{
		this.keySerializer = keySerializer;
		this.valueSerializer = valueSerializer;
	}

	@Override
	public ValueTreeNode<K, V> read(ResourceReader rr) throws IOException
	{
		// Arguments are evaluated left to right, so the key is read before the value, matching the
		// order in write.
		return new ValueTreeNodeImpl<K, V>(null, keySerializer.read(rr), valueSerializer.read(rr), false);
	}

	@Override
	public void write(ValueTreeNode<K, V> toWrite, ResourceWriter writer) throws IOException
	{
		// Only key and value go to the stream; children must be written separately by the caller
		// if they are needed.
		keySerializer.write(toWrite.getKey(), writer);
		valueSerializer.write(toWrite.getValue(), writer);
	}
}

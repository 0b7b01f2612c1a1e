/*
 * Tree node carrying one value, which addValue replaces with its sum with the given value; the
 * tree structure comes from the base class.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;

public class ValueTreeNodeImpl<K,V extends Value<V>> extends ValueTreeNodeBaseImpl<K,V> implements ValueTreeNode<K,V>
{
   private V value;

   public ValueTreeNodeImpl(ValueTreeNodeImpl<K,V> parent, K key, V value, boolean isSubNode)
   {
      super(parent,key,isSubNode);

      this.value = value;
   }

   public final void addValue(V val)
   {
      this.value = this.value.getSum(val);
   }

   public V getValue()
   {
      return this.value;
   }
}

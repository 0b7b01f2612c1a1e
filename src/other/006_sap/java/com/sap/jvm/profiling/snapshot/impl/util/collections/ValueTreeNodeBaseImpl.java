/*
 * Base tree node holding a key, a parent link, a children array and a sub node array, with depth
 * and three flags packed into one int. Sub nodes keep their parent's depth, while ordinary
 * children are one deeper. The flags say whether a node has children or sub nodes even before
 * those arrays are set, so callers set a flag before storing the array. The hash folds in every
 * ancestor's hash, and equals compares keys along the path to the root.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

public abstract class ValueTreeNodeBaseImpl<K,V extends Value<V>> implements ValueTreeNodeBase<K,V>
{
   private K key;
   private ValueTreeNodeBaseImpl<K,V> parent;
   private ValueTreeNodeBaseImpl<K,V>[] children;
   private ValueTreeNodeBaseImpl<K,V>[] subNodes;
   /**
    * Packed depth and flags; every accessor masks the low three bits or shifts them away.
    */
   private int depth;
   /**
    * Path hash fixed in the constructor; equals uses it as a fast reject.
    */
   private int hash;

   protected ValueTreeNodeBaseImpl(ValueTreeNodeBaseImpl<K,V> parent, K key, boolean isSubNode)
   {
      this.parent = parent;
      this.key = key;

      // bit 0 [hasChildren] bit 1 [hasSubNodes] bit 2 [isSubNode];
      //      the actual depth is stored in the remaining bits [depth >>> 3]
      if (parent != null)
      {
         // For example, a root is stored as 8 (depth 1), its ordinary child as 16 (depth 2), and a
         // sub node of that child as 16 | 4 = 20 (still depth 2).
         depth = (parent.getDepth() + (isSubNode ? 0 : 1)) << 3;
      }
      else
      {
         depth = 1 << 3;
      }
      if (isSubNode)
      {
         depth = depth | 4; // 1 << 2
      }

      if (parent != null)
      {
         this.hash = parent.hash * 31; // make the hash so that the order matters
      }
      // For a root with key hash h this gives h ^ 1; a depth-2 child with key hash g gets ((h ^ 1)
      // * 31) ^ g ^ 2.
      this.hash = this.hash ^ key.hashCode() ^ (depth >>> 3);
   }

   /**
    * Updates only this node's depth from its current parent, for use after setParent; the hash is
    * not recomputed.
    */
   public void recalculateDepth()
   {
      if (parent == null)
      {
         depth = (1 << 3) | (depth & 7); // a root has depth 1; preserve the 3 info bits
      }
      else
      {
         depth = ((parent.getDepth() + (isSubNode() ? 0 : 1)) << 3) | (depth & 7); // leave the 3 info bits
      }
   }

   public final ValueTreeNodeBaseImpl<K,V>[] getChildren()
   {
      assert (hasCreatedChildren());
      return this.children;
   }

   public final int getDepth()
   {
      return depth >>> 3;
   }

   public final ValueTreeNodeBaseImpl<K,V> getParent()
   {
      return this.parent;
   }

   /**
    * Follows parent links until a node with no parent is reached.
    */
   public final ValueTreeNodeBaseImpl getRoot()
   {
      if (parent == null)
      {
         return this;
      }
      else
      {
         ValueTreeNodeBaseImpl<K,V> curr = parent;
         ValueTreeNodeBaseImpl<K,V> next;
         while ((next = curr.parent) != null)
         {
            curr = next;
         }
         return curr;
      }
   }

   public final ValueTreeNodeBaseImpl<K,V>[] getSubNodes()
   {
      assert (hasCreatedSubNodes());
      return this.subNodes;
   }
   
   public final boolean hasChildren()
   {
      // NOTE: Test WITHOUT looking at whether the children array has been (!) created
      return (depth & 1) != 0;
   }

   public final boolean hasCreatedChildren()
   {
      // The assertion makes this meaningful only after setHasChildren.
      assert (hasChildren()); // otherwise it does not make any sense
      return this.children != null;
   }

   public final boolean hasCreatedSubNodes()
   {
      assert hasSubNodes(); // otherwise it does not make any sense
      return subNodes != null;
   }

   public final boolean hasSubNodes()
   {
      // NOTE: Test WITHOUT looking at whether the subNodes array has been (!) created
      return (depth & 2) != 0;
   }

   public final boolean isSubNode()
   {
      return (depth & 4) != 0;
   }
   
   public final void setIsSubNode()
   {
      depth |= 4;
   }

   public final void setChildren(ValueTreeNodeBaseImpl<K,V>[] children)
   {
      assert (hasChildren() || (children == null));
      this.children = children;
   }

   public final void setHasChildren()
   {
      this.depth |= 1;
   }
   
   public final void setHasNoChildren()
   {
      this.depth = this.depth & ~1;
      this.children = null; // gc
   }
   
   /**
    * Reads the parent's children array directly, so the parent's children must already have been
    * set.
    */
   public final boolean hasSiblings()
   {
      assert ((parent == null) || (parent.children.length >= 1));
      return ((parent != null) && (parent.children.length != 1));
   }

   public final void setHasSubNodes()
   {
      this.depth |= 2;
   }

   public final void setParent(ValueTreeNodeBaseImpl<K,V> parent)
   {
      this.parent = parent;
   }

   public final void setSubNodes(ValueTreeNodeBaseImpl<K,V>[] subNodes)
   {
      assert (hasSubNodes());
      this.subNodes = subNodes;
   }

   @Override
   public final boolean equals(Object other)
   {
      if (this == other)
      {
         return true;
      }
      if (other instanceof ValueTreeNodeBaseImpl)
      {
         @SuppressWarnings("unchecked")
         ValueTreeNodeBaseImpl<K,V> otherNode = (ValueTreeNodeBaseImpl<K,V>)other;
         if (this.hash != otherNode.hash)
         {
            return false;
         }
         if (((this.depth ^ otherNode.depth) & ~7) != 0) // not all 29 bits that encode the depth are equal
         {
            return false;
         }
         if (!this.key.equals(otherNode.key))
         {
            return false;
         }
         // compare the ancestors iteratively
         ValueTreeNodeBaseImpl<K,V> thisParent = this.parent;
         ValueTreeNodeBaseImpl<K,V> otherParent = otherNode.parent;
         // Walks at most depth - 1 ancestors; a root (depth 1) skips the loop, and the walk stops
         // early once both paths share the same ancestor object.
         for (int i=(this.depth >>> 3)-2; i >= 0; i--)
         {
            if (thisParent == otherParent) // same ancestor reference, so the rest of the path is equal
            {
               return true;
            }
            if (thisParent.hash != otherParent.hash)
            {
               return false;
            }
            if (!thisParent.key.equals(otherParent.key))
            {
               return false;
            }
            thisParent = thisParent.parent;
            otherParent = otherParent.parent;
         }
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override
   public final int hashCode()
   {
      return hash;
   }

   public final K getKey()
   {
      return this.key;
   }
   
   public final void fillInPathFromRoots(K[] path)
   {
      assert (path.length == getDepth());
      ValueTreeNodeBaseImpl<K,V> node = this;
      // Fills from the last slot toward the root. A sub node's key takes its depth's slot and the
      // node it hangs from is skipped: for root A, child B and sub node C of B, the result is [A,
      // C].
      for (int i=path.length-1; i >= 0; i--)
      {
         path[i] = node.key;
         if (node.isSubNode())
         {
            do
            {
               node = node.getParent();
            }
            while (node.isSubNode());
         }
         node = node.getParent();
      }
   }
}

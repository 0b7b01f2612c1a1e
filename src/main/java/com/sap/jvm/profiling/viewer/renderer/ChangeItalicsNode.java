package com.sap.jvm.profiling.viewer.renderer;

/**
 * Change the italics property.
 */
public class ChangeItalicsNode<T extends RendererNode> implements RendererNode
{
   /**
    * The child.
    */
   private final T child;
   /**
    * The italics property.
    */
   private final boolean isItalics;
   
   /**
    * Create a new change italics node.
    * 
    * @param isItalics
    *           the property.
    * @param child
    *           the child.
    */
   public ChangeItalicsNode(boolean isItalics, T child)
   {
      this.isItalics = isItalics;
      this.child = child;
   }
   
   /**
    * Getter method for isItalics.
    * 
    * @return isItalics.
    */
   public final boolean isItalics()
   {
      return isItalics;
   }
   
   /**
    * Getter method for child.
    * 
    * @return child.
    */
   public final T getChild()
   {
      return child;
   }
   
   /**
    * The italics flag only affects formatting. Both text forms come from the child unchanged.
    */
   @Override
   public String asString()
   {
      return child.asString();
   }
   
   @Override
   public String asValueString()
   {
      return child.asValueString();
   }
}

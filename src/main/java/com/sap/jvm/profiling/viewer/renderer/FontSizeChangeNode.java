package com.sap.jvm.profiling.viewer.renderer;

/**
 * Change the font size relative.
 */
public class FontSizeChangeNode<T extends RendererNode> implements RendererNode
{
   /**
    * The child.
    */
   private final T child;
   /**
    * The increment of the font size.
    */
   private final int increment;
   
   /**
    * Create a new font size change node.
    * 
    * @param increment
    *           the increment.
    * @param child
    *           the child.
    */
   public FontSizeChangeNode(int increment, T child)
   {
      // The increment is relative to the surrounding font size. Any int is accepted unchanged, and
      // both text forms come from the child.
      this.increment = increment;
      this.child = child;
   }
   
   /**
    * Getter method for increment.
    * 
    * @return increment.
    */
   public final int getIncrement()
   {
      return increment;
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

package com.sap.jvm.profiling.viewer.renderer;

/**
 * Node with a fixed width.
 */
public class FixedWidthNode<T extends RendererNode> implements RendererNode
{
   /**
    * The width.
    */
   private final int width;
   
   /**
    * The child.
    */
   private final T child;
   
   /**
    * Create a new fixed width node.
    * 
    * @param width
    *           the new width.
    * @param child
    *           the child.
    */
   public FixedWidthNode(int width, T child)
   {
      // The width is stored without a check. Both text forms ignore it and come from the child.
      this.width = width;
      this.child = child;
   }
   
   /**
    * Getter method for width.
    * 
    * @return width.
    */
   public final int getWidth()
   {
      return this.width;
   }
   
   /**
    * @return the child.
    */
   public T getChild()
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

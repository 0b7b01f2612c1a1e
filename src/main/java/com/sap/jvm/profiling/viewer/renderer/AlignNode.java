package com.sap.jvm.profiling.viewer.renderer;

/**
 * Change the alignment.
 */
public class AlignNode<T extends RendererNode> implements RendererNode
{
   /**
    * The child.
    */
   private final T child;
   /**
    * The alignment.
    */
   private final int alignment;
   
   /**
    * Create a new align node.
    * 
    * @param alignment
    *           the alignment
    * @param child
    *           the child.
    */
   public AlignNode(int alignment, T child)
   {
      this.alignment = alignment;
      this.child = child;
   }
   
   /**
    * Getter method for alignment.
    * 
    * @return alignment.
    */
   public final int getAlignment()
   {
      return alignment;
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
    * The alignment is only carried for renderers that read it. Both text forms come from the child
    * unchanged.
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

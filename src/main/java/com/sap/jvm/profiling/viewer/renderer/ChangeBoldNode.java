package com.sap.jvm.profiling.viewer.renderer;

/**
 * Change the bold property.
 */
public class ChangeBoldNode<T extends RendererNode> implements RendererNode
{
   /**
    * The child.
    */
   private final T child;
   /**
    * The bold property.
    */
   private final boolean isBold;
   
   /**
    * Create a new change bold node.
    * 
    * @param isBold
    *           the property.
    * @param child
    *           the child.
    */
   public ChangeBoldNode(boolean isBold, T child)
   {
      this.isBold = isBold;
      this.child = child;
   }
   
   /**
    * Getter method for isBold.
    * 
    * @return isBold.
    */
   public final boolean isBold()
   {
      return isBold;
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
    * The bold flag only affects formatting. Both text forms come from the child unchanged.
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

package com.sap.jvm.profiling.viewer.renderer;

/**
 * Holds several nodes, of which the one at the selected index is shown. The array is kept as
 * given, and an index outside it makes getSelected throw ArrayIndexOutOfBoundsException.
 */
public class AlternateNode<T extends RendererNode> implements RendererNode
{
   private int selected;
   private final T[] alternatives;
   
   public AlternateNode(T[] nodes, int selected)
   {
      this.alternatives = nodes;
      this.selected = selected;
   }
   
   /**
    * Getter method for index.
    * 
    * @return index.
    */
   public final int getIndex()
   {
      return selected;
   }
   
   /**
    * Getter method for selected.
    * 
    * @return selected.
    */
   public final T getSelected()
   {
      return alternatives[selected];
   }
   
   /**
    * Setter method for index.
    * 
    * @param selected
    *           index of the selected node.
    */
   public final void setSelected(int selected)
   {
      this.selected = selected;
   }
   
   /**
    * Getter method for nodes.
    * 
    * @return nodes.
    */
   public final T[] getNodes()
   {
      return alternatives;
   }
   
   @Override
   public String asString()
   {
      return getSelected().asString();
   }
   
   @Override
   public String asValueString()
   {
      return getSelected().asValueString();
   }
}

package com.sap.jvm.profiling.viewer.renderer;

/**
 * Change the color.
 */
public class ColorNode<T extends RendererNode> implements RendererNode
{
   /**
    * The child.
    */
   private final T child;
   /**
    * Color 1.
    */
   private final int color1;
   /**
    * Color 2.
    */
   private final int color2;
   /**
    * Color 3.
    */
   private final int color3;
   /**
    * Color 4.
    */
   private final int color4;
   /**
    * Color 5.
    */
   private final int color5;
   /**
    * Color 6.
    */
   private final int color6;
   /**
    * Color 7.
    */
   private final int color7;
   
   /**
    * Create a new color node.
    * 
    * @param color1
    *           color 1.
    * @param color2
    *           color 2.
    * @param color3
    *           color 3.
    * @param color4
    *           color 4.
    * @param color5
    *           color 5.
    * @param color6
    *           color 6.
    * @param color7
    *           color 7.
    * @param child
    *           the child.
    */
   public ColorNode(int color1, int color2, int color3,
      int color4, int color5, int color6, int color7, T child)
   {
      // The seven values are stored and returned unchanged, with no check or conversion. Changing
      // their order in the constructor would change which getter returns which value.
      this.color1 = color1;
      this.color2 = color2;
      this.color3 = color3;
      this.color4 = color4;
      this.color5 = color5;
      this.color6 = color6;
      this.color7 = color7;
      this.child = child;
   }
   
   /**
    * Getter method for color1.
    * 
    * @return color1.
    */
   public final int getColor1()
   {
      return color1;
   }
   
   /**
    * Getter method for color2.
    * 
    * @return color2.
    */
   public final int getColor2()
   {
      return color2;
   }
   
   /**
    * Getter method for color3.
    * 
    * @return color3.
    */
   public final int getColor3()
   {
      return color3;
   }
   
   /**
    * Getter method for color4.
    * 
    * @return color4.
    */
   public final int getColor4()
   {
      return color4;
   }
   
   /**
    * Getter method for color5.
    * 
    * @return color5.
    */
   public final int getColor5()
   {
      return color5;
   }
   
   /**
    * Getter method for color6.
    * 
    * @return color6.
    */
   public final int getColor6()
   {
      return color6;
   }
   
   /**
    * Getter method for color7.
    * 
    * @return color7.
    */
   public final int getColor7()
   {
      return color7;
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
    * The colours only affect rendering. Both text forms come from the child unchanged.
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

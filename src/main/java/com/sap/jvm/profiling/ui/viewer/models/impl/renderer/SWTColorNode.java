/*
 * Wraps a child node so that it is drawn with up to seven replacement colors in the VirtualGC's
 * numbered color slots, while size and accessible text come from the child. The seven int values
 * are converted to SWT Color objects once in the constructor and are also handed to the
 * superclass. During render the current slot colors are saved, the non-null replacements are
 * installed, the child renders, and every slot is then reset from the saved values. This confines
 * the colors to this subtree.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.ColorNode;

import org.eclipse.swt.graphics.Color;

public final class SWTColorNode extends ColorNode<SWTRendererNode> implements SWTRendererNode
{
    private final Color color1;
    private final Color color2;
    private final Color color3;
    private final Color color4;

    private final Color color5;
    private final Color color6;
    private final Color color7;

    public SWTColorNode(int color1, int color2, int color3, int color4, int color5, int color6, int color7,
            SWTRendererNode child)
    {
        super(color1, color2, color3, color4, color5, color6, color7, child);
        // A converted value of null means this slot is not overridden; render then leaves the
        // inherited color in place.
        this.color1 = SWTRendererNodeConverter.getColor(color1);
        this.color2 = SWTRendererNodeConverter.getColor(color2);
        this.color3 = SWTRendererNodeConverter.getColor(color3);
        this.color4 = SWTRendererNodeConverter.getColor(color4);
        this.color5 = SWTRendererNodeConverter.getColor(color5);
        this.color6 = SWTRendererNodeConverter.getColor(color6);
        this.color7 = SWTRendererNodeConverter.getColor(color7);
    }

    @Override
    public String asAccessibleString()
    {
        return getChild().asAccessibleString();
    }

    /**
     * Colors do not change geometry, so each measurement goes straight to the child with the GC
     * untouched.
     */
    @Override
    public int getBaseLine(VirtualGC gc)
    {
        return getChild().getBaseLine(gc);
    }

    @Override
    public int getDescent(VirtualGC gc)
    {
        return getChild().getDescent(gc);
    }

    @Override
    public int getHeight(VirtualGC gc)
    {
        return getChild().getHeight(gc);
    }

    @Override
    public int getWidth(VirtualGC gc)
    {
        return getChild().getWidth(gc);
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx)
    {
        assert getWidth(gc) - skipLeft > 0;
        assert availableWidth > 0;
        
        // All seven slots are saved, including ones not overridden, so the reset below returns
        // each slot to its value at entry even if the child changes it.
        Color oldColor1 = gc.getColor1();
        Color oldColor2 = gc.getColor2();
        Color oldColor3 = gc.getColor3();
        Color oldColor4 = gc.getColor4();
        Color oldColor5 = gc.getColor5();
        Color oldColor6 = gc.getColor6();
        Color oldColor7 = gc.getColor7();

        if (color1 != null)
        {
          gc.setColor1(color1);
        }
        
        if (color2 != null)
        {
          gc.setColor2(color2);
        }
      
        if (color3 != null)
        {
          gc.setColor3(color3);
        }
      
        if (color4 != null)
        {
          gc.setColor4(color4);
        }
        
        if (color5 != null)
        {
          gc.setColor5(color5);
        }
        if (color6 != null)
        {
          gc.setColor6(color6);
        }
        if (color7 != null)
        {
          gc.setColor7(color7);
        }
        
        int usedWidth = getChild().render(gc, x, y, skipLeft, availableWidth, underlined, ctx);
        
        // Every slot is reset unconditionally. For a slot that was never replaced, this just
        // writes back its own saved value.
        gc.setColor1(oldColor1);
        gc.setColor2(oldColor2);
        gc.setColor3(oldColor3);
        gc.setColor4(oldColor4);
        gc.setColor5(oldColor5);
        gc.setColor6(oldColor6);
        gc.setColor7(oldColor7);

        // Same width contract as the other wrapper nodes: between the visible remainder (capped by
        // availableWidth) and availableWidth itself.
        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        assert usedWidth >= Math.min(getWidth(gc) - skipLeft, availableWidth);
        
        return usedWidth;
    }
}

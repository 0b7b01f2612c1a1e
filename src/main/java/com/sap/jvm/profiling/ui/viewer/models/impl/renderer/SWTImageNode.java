/*
 * Renders a single image, optionally wrapped by an SWTImageNodeDecorator that can report a
 * different size and draw over the image. The ImageProxy is loaded lazily from the constructor URI
 * on first measurement or render, and is replaced when setImage is called. Render centres the
 * image vertically in the row height from the RendererContext and paints a highlight behind it
 * when the context starts highlighted. It then draws either the whole image or a horizontal slice,
 * depending on skipLeft and the space available.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.ImageNode;

import java.net.URI;

import org.eclipse.swt.graphics.Rectangle;

public final class SWTImageNode extends ImageNode implements SWTRendererNode
{
    /**
     * Null until ensureImage or setImage fills it.
     */
    private ImageProxy image;
    private final URI imageURI;
    private SWTImageNodeDecorator decorator;

    public SWTImageNode(URI image, String accessableString)
    {
        super(image, accessableString);
        this.imageURI = image;
    }

    @Override
    public void setImage(URI imgUri)
    {
        super.setImage(imgUri);
        // Reloads from the superclass's updated image, so later calls use it instead of imageURI.
        // imageURI keeps the constructor value and is read only while image is null.
        image = SWTRendererNodeConverter.getImage(getImage());
    }

    public void setDecorator(SWTImageNodeDecorator decorator)
    {
        this.decorator = decorator;
    }

    @Override
    public String asAccessibleString()
    {
        return getAccessibleString();
    }

    @Override
    public int getBaseLine(VirtualGC gc)
    {
        return 0;
    }

    @Override
    public int getDescent(VirtualGC gc)
    {
        return 0;
    }
    
    private void ensureImage()
    {
        if (image == null)
        {
            image = SWTRendererNodeConverter.getImage(imageURI);
        }
    }

    @Override
    public int getHeight(VirtualGC gc)
    {
        ensureImage();
        // The decorator receives the image's own height and returns the height the node reports.
        return decorator != null ? decorator.getHeight(gc, image.getHeight()) : image.getHeight();
    }

    @Override
    public int getWidth(VirtualGC gc)
    {
        ensureImage();
        return decorator != null ? decorator.getWidth(gc, image.getWidth()) : image.getWidth();
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx)
    {
        ensureImage();
        assert getWidth(gc) - skipLeft > 0;
        assert availableWidth > 0;

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Centres the image vertically: a row height of 20 and an image height of 16 give realY =
        // y + 2.
        int realY = y + ((ctx.getHeight() - imageHeight) / 2);

        // Whole-image path. It returns the plain image width even when a decorator reports a
        // larger one.
        if (skipLeft == 0 && imageWidth <= availableWidth)
        {
            if (ctx.startsInHighlighted())
            {
                gc.drawHighlighted(x, y, imageWidth, ctx.getHeight(), false, false);
            }
            gc.drawImage(image, x, realY);

            if (decorator != null)
            {
                Rectangle imgBounds = new Rectangle(x, realY, imageWidth, imageHeight);
                decorator.decorate(gc, x, y, imageWidth, ctx.getHeight(), imgBounds);
            }
            return imageWidth;
        }
        // Slice path: with imageWidth 16, skipLeft 4 and availableWidth 30, usedWidth is 12 and
        // source columns 4 to 15 are drawn at x.
        int usedWidth = Math.min(imageWidth - skipLeft, availableWidth);
        if (ctx.startsInHighlighted())
        {
            gc.drawHighlighted(x, y, usedWidth - skipLeft, ctx.getHeight(), false, false);
        }
        gc.drawImage(image, skipLeft, 0, usedWidth, imageHeight, x, realY);
        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        assert usedWidth >= Math.min(getWidth(gc) - skipLeft, availableWidth);

        if (decorator != null)
        {
            Rectangle imgBounds = new Rectangle(x, realY, imageWidth, imageHeight);
            decorator.decorate(gc, x, y, usedWidth - skipLeft, ctx.getHeight(), imgBounds);
        }
        return usedWidth;
    }

    @Override
    public String asString()
    {
        return "";
    }
}

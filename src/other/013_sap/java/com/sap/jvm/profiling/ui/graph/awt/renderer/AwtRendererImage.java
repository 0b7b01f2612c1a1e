/*
 * Holds an image decoded from encoded file bytes, with its decoded AWT image and size fixed at
 * construction. getImageFileData re-encodes the image as PNG by drawing it onto a buffer of the
 * recorded size.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Represents an image.
 */
public class AwtRendererImage implements Image
{
  private final java.awt.Image image;
  private final Rectangle bounds;
  
  /**
   * Creates the image from encoded image file data.
   * @param imageFileData the encoded image file data
   */
  public AwtRendererImage(byte[] imageFileData)
  {
    ImageIcon img = new ImageIcon(imageFileData);
    bounds = new Rectangle(0, 0, img.getIconWidth(), img.getIconHeight());
    image = img.getImage();
  }

  @Override
  public Rectangle getBounds()
  {
    return bounds;
  }
  
  @Override
  public java.awt.Image getImage()
  {
    return image;
  }

  @Override
  public byte[] getImageFileData()
  {
    // TYPE_INT_RGB has no alpha channel, so transparent areas of the source come out opaque in the
    // PNG.
    BufferedImage bufferedImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = bufferedImage.createGraphics();
    g2.drawImage(image, 0, 0, null);
    g2.dispose();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    try
    {
      ImageIO.write(bufferedImage, "png", bos);
    }
    catch (IOException e1)
    {
      // A write failure is only printed, and whatever bytes were written so far are returned,
      // possibly none.
      e1.printStackTrace();
    }
    
    return bos.toByteArray();
  }
}

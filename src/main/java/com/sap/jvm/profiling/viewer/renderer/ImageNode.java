package com.sap.jvm.profiling.viewer.renderer;

import java.net.URI;

/**
 * Node representing an image.
 */
public class ImageNode implements RendererNode
{
   /**
    * The image URI.
    */
   private URI image;

   /**
    * The string to display in an accessible variant.
    */
   private final String accessibleString;

   /**
    * Create a new image node.
    * 
    * @param image
    *           the image URI.
    * @param accessibleString
    *           accessible string.
    */
   public ImageNode(URI image, String accessibleString)
   {
      // The image can be replaced later through setImage, but the accessible string is fixed at
      // construction.
      this.image = image;
      this.accessibleString = accessibleString;
   }

   /**
    * Getter method for image.
    * 
    * @return image.
    */
   public URI getImage() {
      return image;
   }

   /**
    * Setter method for image.
    * 
    * @param image image.
    */
   public void setImage(URI image)
   {
      this.image = image;
   }

   /**
    * Getter method for accessibleString.
    * 
    * @return accessibleString.
    */
   public String getAccessibleString() {
      return accessibleString;
   }

   @Override
   public String asString()
   {
      // An image contributes no text to either text form. The accessible string is only available
      // through its own getter.
      return "";
   }

   @Override
   public String asValueString()
   {
      return asString();
   }
}

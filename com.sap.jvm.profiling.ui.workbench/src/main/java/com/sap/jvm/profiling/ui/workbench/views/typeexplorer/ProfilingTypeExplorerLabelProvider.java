/*
 * Supplies the icon and text for each element of the type explorer tree: class objects, whether
 * given directly or wrapped in NonArrayClassDelegate, as well as class loaders, methods and
 * property items. A class icon is chosen from its internal and array flags and its kind, and then
 * overlays are composed for its modifiers and visibility. Unknown elements get a null image and
 * empty text. The listener methods do nothing and isLabelProperty returns false, so viewers never
 * refresh a label because a property changed.
 */
package com.sap.jvm.profiling.ui.workbench.views.typeexplorer;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ProfilingTypeExplorerLabelProvider implements ILabelProvider {

  public Image getImage(Object element) {
    if (element instanceof ClassObject) {
      return getClassObjectImage((ClassObject) element);
    } else if (element instanceof ProfilingTypeExplorerPage.NonArrayClassDelegate) {
      return getClassObjectImage(((ProfilingTypeExplorerPage.NonArrayClassDelegate) element).getClassObject());
    } else if (element instanceof ClassLoaderObject) {
      return ProfilingIconsPlugin.getImage("types/class_loader.gif");
    } else if (element instanceof MethodObject) {
      return ProfilingIconsPlugin.getImage("types/method.gif");
    } else if (element instanceof ProfilingTypeExplorerPage.PropertyItem) {
      return ((ProfilingTypeExplorerPage.PropertyItem) element).image;
    }
    return null;
  }
  
  /**
   * Internal classes and array classes get a plain icon with no overlays; only other classes get a
   * kind icon plus modifier and visibility overlays. For example, an abstract static private class
   * becomes class.gif with the abstract, static and private overlays added in that order.
   */
  private Image getClassObjectImage(ClassObject clazz) {
    Image img;
    if (clazz.isInternalClass()) {
      if (clazz.isArrayClass()) {
        img = ProfilingIconsPlugin.getImage("types/internal_class_array.gif");
      } else {
        img = ProfilingIconsPlugin.getImage("types/internal_class.gif");
      }
    } else {
      if (clazz.isArrayClass()) {
        img = ProfilingIconsPlugin.getImage("types/class_array.gif");
      } else {
        // The cast assumes any ClassObject that is neither internal nor an array is a
        // NonArrayClassObject.
        NonArrayClassObject na_clazz = (NonArrayClassObject) clazz;
        if (na_clazz.isPrimitive()) {
          img = ProfilingIconsPlugin.getImage("types/primitive.gif");
        } else if (na_clazz.isInterface()) {
          img = ProfilingIconsPlugin.getImage("types/interface.gif");
        } else if (na_clazz.isEnum()) {
          img = ProfilingIconsPlugin.getImage("types/enum.gif");
        } else if (na_clazz.isAnnotation()) {
          img = ProfilingIconsPlugin.getImage("types/annotation.gif");
        } else {
          img = ProfilingIconsPlugin.getImage("types/class.gif");
        }

        // Interfaces are left out because they are abstract by definition in Java, so the overlay
        // would appear on every interface.
        if (na_clazz.isAbstract() && !na_clazz.isInterface()) {
          img = ProfilingIconsPlugin.getComposedImage(img, "decorators/dec_abstract.gif");
        }
        
        // A static final class gets one combined overlay instead of two separate ones.
        if (na_clazz.isStatic() && na_clazz.isFinal()) {
          img = ProfilingIconsPlugin.getComposedImage(img, "decorators/dec_static_final.png");
        } else if (na_clazz.isFinal()) {
          img = ProfilingIconsPlugin.getComposedImage(img, "decorators/dec_final.gif");
        } else if (na_clazz.isStatic()) {
          img = ProfilingIconsPlugin.getComposedImage(img, "decorators/dec_static.gif");
        }

        // Public visibility, like any other value not listed, falls through to the default case
        // and gets no overlay.
        switch (na_clazz.getProtection()) {
        case IS_PRIVATE:
          img = ProfilingIconsPlugin.getComposedImage(img, "decorators/dec_private.gif");
          break;
        case IS_PACKAGE_PRIVATE:
          img = ProfilingIconsPlugin.getComposedImage(img, "decorators/dec_package_private.gif");
          break;
        case IS_PROTECTED:
          img = ProfilingIconsPlugin.getComposedImage(img, "decorators/dec_protected.gif");
          break;
        default:
          break;
        }
      }
    }
    return img;
  }

  public String getText(Object element) {
    if (element instanceof ClassObject) {
      return ((ClassObject) element).getFullName();
    } else if (element instanceof ProfilingTypeExplorerPage.NonArrayClassDelegate) {
      return ((ProfilingTypeExplorerPage.NonArrayClassDelegate) element).getClassObject().getFullName();
    } else if (element instanceof ClassLoaderObject) {
      ClassLoaderObject clazzLoader = (ClassLoaderObject) element;
      // A loader with an empty name is shown by the full name of its class instead; String.valueOf
      // turns a null full name into the text "null".
      if (clazzLoader.getName().equals("")) {
        return String.valueOf(clazzLoader.getClassObject().getFullName());
      } else {
        return clazzLoader.getName();
      }
    } else if (element instanceof MethodObject) {
      return ((MethodObject) element).getFullNameWithoutReturnType();
    } else if (element instanceof ProfilingTypeExplorerPage.PropertyItem) {
      return ((ProfilingTypeExplorerPage.PropertyItem) element).text;
    }
    return "";
  }

  public void addListener(ILabelProviderListener listener) {
  }

  public void dispose() {
  }

  /**
   * Returning false tells viewers that no property change ever affects the label.
   */
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

  public void removeListener(ILabelProviderListener listener) {
  }

}

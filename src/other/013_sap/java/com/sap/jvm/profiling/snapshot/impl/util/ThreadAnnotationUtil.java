/*
 * Builds localized progress messages for reading, writing and creating a thread-annotation
 * statistic, choosing the wording by the annotation slot stored in the last element of a resource
 * name. Each text method first reads the slot through getAnnotationSlot. Slots 0, 1, 2, 3 and 5
 * get fixed wording (user, session, request, application, tenant). Any other slot, 4 included,
 * uses a parameterised message filled with the key the resource's session reports for that slot.
 */
package com.sap.jvm.profiling.snapshot.impl.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

public final class ThreadAnnotationUtil {
  public static String getWriteText(ResourceName name) {
    int annotationSlot = getAnnotationSlot(name);
    
    switch (annotationSlot) {
      case 0:
        return I18n.___2("Writing the user statistic ... (<%> %)");
      case 1:
        return I18n.___2("Writing the session statistic ... (<%> %)"); 
      case 2:
        return I18n.___2("Writing the request statistic ... (<%> %)"); 
      case 3:
        return I18n.___2("Writing the application statistic ... (<%> %)");
      case 5:
        return I18n.___2("Writing the tenant statistic ... (<%> %)");
      default:
        // Only this branch needs the session: getAnnotationKey reads the slot again and looks up
        // its key.
        return I18n.___3("Writing the {0} statistic ... (<%> %)", getAnnotationKey(name));
    }
  }

  public static int getAnnotationSlot(ResourceName name) {
    // The last element must be a GenericThreadAnnotationElement, otherwise the cast throws
    // ClassCastException.
    GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement) name.getLastElement();
    int annotationIndex = statistic.getAnnotationSlot();
    return annotationIndex;
  }

  public static String getAnnotationKey(ResourceName name) {
    GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement) name.getLastElement();
    int annotationIndex = statistic.getAnnotationSlot();
    // The session's key table is indexed by the same slot number, and the key is turned into text
    // with toString.
    String annotationKey = name.getSession().getAnnotationKey(annotationIndex).toString();
    return annotationKey;
  }

  /**
   * Uses the same slot-to-wording mapping as getWriteText and getCreateText; a new fixed slot must
   * be added to all three switches to keep the messages consistent.
   */
  public static String getReadText(ResourceName name) {
    int annotationSlot = getAnnotationSlot(name);
    
    switch (annotationSlot) {
      case 0:
        return I18n.___2("Reading the user statistic ... (<%> %)");
      case 1:
        return I18n.___2("Reading the session statistic ... (<%> %)");
      case 2:
        return I18n.___2("Reading the request statistic ... (<%> %)");
      case 3:
        return I18n.___2("Reading the application statistic ... (<%> %)");
      case 5:
        return I18n.___2("Reading the tenant statistic ... (<%> %)");
      default:
        return I18n.___3("Reading the {0} statistic ... (<%> %)", getAnnotationKey(name));
    }
  }

  public static String getCreateText(ResourceName name) {
    int annotationSlot = getAnnotationSlot(name);
    
    switch (annotationSlot) {
      case 0:
        return I18n.___2("Creating the user statistic ... (<%> %)");
      case 1:
        return I18n.___2("Creating the session statistic ... (<%> %)"); 
      case 2:
        return I18n.___2("Creating the request statistic ... (<%> %)"); 
      case 3:
        return I18n.___2("Creating the application statistic ... (<%> %)"); 
      case 5:
        return I18n.___2("Creating the tenant statistic ... (<%> %)"); 
      default:
        return I18n.___3("Creating the {0} statistic ... (<%> %)", getAnnotationKey(name));
    }
  }
}

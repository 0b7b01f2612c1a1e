/*
 * Builds localized progress-report texts for writing, reading and creating a per-thread annotation
 * statistic, chosen by the annotation slot of the resource's last name element. Each text method
 * reads the slot through getAnnotationSlot and returns a fixed text for slots 0, 1, 2, 3 and 5.
 * For any other slot it falls back to a generic text that names the statistic by the key that
 * getAnnotationKey fetches from the session.
 */
package com.sap.jvm.profiling.snapshot.impl.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

/**
 * Utility class that manages the
 * {@link GenericThreadAnnotationElement}.
 *
 */
public final class ThreadAnnotationUtil
{

  /**
   * @param aElement
   *          The actual annotation position element.
   * @return The progress report request.
   */
  public static String getWriteText (final ResourceName aElement)
  {
    // The slot comes from getAnnotationSlot, so the last element of aElement must be a
    // GenericThreadAnnotationElement or this call throws a ClassCastException.
    int annotationSlot = getAnnotationSlot(aElement);
    switch(annotationSlot)
    {
      case 0: return I18n._s("Writing the user statistic ... (<%> %)") ;
      case 1: return I18n._s("Writing the session statistic ... (<%> %)") ;
      case 2: return I18n._s("Writing the request statistic ... (<%> %)");
      case 3: return I18n._s("Writing the application statistic ... (<%> %)") ;
      case 5: return I18n._s("Writing the tenant statistic ... (<%> %)") ;
      // The empty default only leaves the switch, so slots without a fixed text, for example 4 or
      // 6, reach the generic return below.
      default:
    }
    // Only this fallback path touches the session: the annotation key for the slot replaces {0} in
    // the text.
    return I18n._s("Writing the {0} statistic ... (<%> %)", getAnnotationKey(aElement));
  }

  /**
   * @return The annotation slot that corresponds to the
   *         resource.
   */
  public static int getAnnotationSlot(final ResourceName aElement)
  {
    // An unchecked cast: the resource name's last element is assumed to be a thread annotation
    // element.
    GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement) aElement.getLastElement();
    int annotationIndex = statistic.getAnnotationSlot();
    return annotationIndex;
  }

  /**
   * @return The annotation key that corresponds to
   *         the resource.
   */
  public static String getAnnotationKey(final ResourceName aElement)
  {
    GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement) aElement.getLastElement();
    int annotationIndex = statistic.getAnnotationSlot();
    // The same slot indexes the session's annotation keys, and toString turns the stored key into
    // the display name.
    String annotationKey = aElement.getSession().getAnnotationKey(annotationIndex).toString();
    return annotationKey;
  }

  /**
   * @param aElement
   *          The actual annotation position element.
   * @return The progress report request.
   */
  public static String getReadText (final ResourceName aElement)
  {
    int annotationSlot = getAnnotationSlot(aElement);
    switch(annotationSlot)
    {
      case 0: return I18n._s("Reading the user statistic ... (<%> %)") ;
      case 1: return I18n._s("Reading the session statistic ... (<%> %)") ;
      case 2: return I18n._s("Reading the request statistic ... (<%> %)");
      case 3: return I18n._s("Reading the application statistic ... (<%> %)") ;
      case 5: return I18n._s("Reading the tenant statistic ... (<%> %)") ;
      default:
    }
    // Same fallback as in getWriteText, with the reading text.
    return I18n._s("Reading the {0} statistic ... (<%> %)", getAnnotationKey(aElement));
  }

  /**
   * @return The progress report request.
   */
  public static String getCreateText (final ResourceName aElement)
  {
    int annotationSlot = getAnnotationSlot(aElement);
    switch(annotationSlot)
    {
      case 0: return I18n._s("Creating the user statistic ... (<%> %)") ;
      case 1: return I18n._s("Creating the session statistic ... (<%> %)") ;
      case 2: return I18n._s("Creating the request statistic ... (<%> %)");
      case 3: return I18n._s("Creating the application statistic ... (<%> %)") ;
      case 5: return I18n._s("Creating the tenant statistic ... (<%> %)") ;
      default:
    }
    // Same fallback as in getWriteText, with the creating text.
    return I18n._s("Creating the {0} statistic ... (<%> %)", getAnnotationKey(aElement));
  }
}

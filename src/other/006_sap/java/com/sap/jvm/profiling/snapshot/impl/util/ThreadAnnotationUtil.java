/*
 * Builds localized progress texts for creating, reading and writing a statistic whose resource
 * name ends in a GenericThreadAnnotationElement. Each text method fetches that element's
 * annotation slot. Slots 0, 1, 2, 3 and 5 map to fixed user, session, request, application and
 * tenant wording. Every other slot falls back to the annotation key that the resource's session
 * holds for that slot, inserted at {0}.
 */
package com.sap.jvm.profiling.snapshot.impl.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

public final class ThreadAnnotationUtil {

    public static String getWriteText(final ResourceName resourceName) {
        int annotationSlot = getAnnotationSlot(resourceName);
        switch (annotationSlot) {
        case 0: return I18n.___2("Writing the user statistic ... (<%> %)");
        case 1: return I18n.___2("Writing the session statistic ... (<%> %)");
        case 2: return I18n.___2("Writing the request statistic ... (<%> %)");
        case 3: return I18n.___2("Writing the application statistic ... (<%> %)");
        case 5: return I18n.___2("Writing the tenant statistic ... (<%> %)");
        default:
            // Slot 4, or any slot above 5, lands here, so the session must return a key for it.
            return I18n.___2("Writing the {0} statistic ... (<%> %)", getAnnotationKey(resourceName));
        }
    }

    public static int getAnnotationSlot(final ResourceName resourceName) {
        // The cast fails with ClassCastException if the name's last element is of another element
        // type.
        GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement)resourceName.getLastElement();
        int annotationIndex = statistic.getAnnotationSlot();
        return annotationIndex;
    }

    public static String getAnnotationKey(final ResourceName resourceName) {
        GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement)resourceName.getLastElement();
        int annotationIndex = statistic.getAnnotationSlot();
        // The slot indexes the session's annotation keys, and the key is turned into text with
        // toString().
        String annotationKey = resourceName.getSession().getAnnotationKey(annotationIndex).toString();
        return annotationKey;
    }

    public static String getReadText(final ResourceName resourceName) {
        int annotationSlot = getAnnotationSlot(resourceName);
        // Same slot mapping as getWriteText, with reading wording.
        switch (annotationSlot) {
        case 0: return I18n.___2("Reading the user statistic ... (<%> %)");
        case 1: return I18n.___2("Reading the session statistic ... (<%> %)");
        case 2: return I18n.___2("Reading the request statistic ... (<%> %)");
        case 3: return I18n.___2("Reading the application statistic ... (<%> %)");
        case 5: return I18n.___2("Reading the tenant statistic ... (<%> %)");
        default:
            return I18n.___2("Reading the {0} statistic ... (<%> %)", getAnnotationKey(resourceName));
        }
    }

    public static String getCreateText(final ResourceName resourceName) {
        int annotationSlot = getAnnotationSlot(resourceName);
        // Same slot mapping again, for the creation phase.
        switch (annotationSlot) {
        case 0: return I18n.___2("Creating the user statistic ... (<%> %)");
        case 1: return I18n.___2("Creating the session statistic ... (<%> %)");
        case 2: return I18n.___2("Creating the request statistic ... (<%> %)");
        case 3: return I18n.___2("Creating the application statistic ... (<%> %)");
        case 5: return I18n.___2("Creating the tenant statistic ... (<%> %)");
        default:
            return I18n.___2("Creating the {0} statistic ... (<%> %)", getAnnotationKey(resourceName));
        }
    }

}

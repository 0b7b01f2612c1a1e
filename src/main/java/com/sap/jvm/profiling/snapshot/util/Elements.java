package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

/**
 * Holds the resource name elements that tag the creation of general time series and timestamp to
 * bookmark converters.
 */
public class Elements {
    /** Resource name element for general time series. */
    @ResourceNameElementTag("create general time series")
    public static final class CreateGeneralTimeSeries extends GenericResourceNameElement {
    }

    /** Resource name element for {@link TimestampToBookmarkConverter}. */
    @ResourceNameElementTag("create time stamp to book mark converter")
    public static final class CreateTimestampToBookmarkConverter extends GenericResourceNameElement {
    }
}

package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledEntityBottomTotalRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

/**Class used to create a {@link CalledEntityBottomTotalRootFinder} from a list of {@link FilterEntity filter entities}.
 * 
 */
public class UseCalledFilterCombinerBottomTotalAsRoots extends ElementWithFilterEntities implements CalledRootFinderElement {

    /**
     * Text returned by getTag for every instance of this class.
     */
    private static final String TAG = "create called filter combiner bottom total root finder";
    
    /**Default creation element with an empty list of filters.*/
    public UseCalledFilterCombinerBottomTotalAsRoots() {
        // Starts with zero filter entities, using an empty array rather than null.
        super(new FilterEntity[0]);
    }

    /**Creates a new instance of this class with the given filter entities.
     * 
     * @param entities - the filter entities to consider
     */
    public UseCalledFilterCombinerBottomTotalAsRoots(FilterEntity[] entities) {
        super(entities);
    }

    /**Creates a new instance of this class from the given resource reader.
     * 
     * @param reader - the reader used for creation
     * @throws IOException - if reading fails
     */
    public UseCalledFilterCombinerBottomTotalAsRoots(ResourceReader reader) throws IOException {
        super(reader);
    }

    @Override
    public boolean equals(Object obj) {
        // Only instances of this class or a subclass can be equal. The entity comparison itself is
        // left to the superclass.
        if (obj instanceof UseCalledFilterCombinerBottomTotalAsRoots) {
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0x236439 ^ super.hashCode();
    }

    @Override
    public String toString() {
        return "a called filter entity bottom total root finder for the following " + getEntities().length + " entities:" + getEnititesAsString(true);
    }

    public void write(ResourceWriter writer) throws IOException {
        // Only the entities are stored, and no version is written here. The reader constructor
        // must therefore read exactly what writeEntites writes.
        writeEntites(writer);
    }

    public CalledRootFinder createRootFinder() {
        // A new root finder is built from the current entities on each call.
        return new CalledEntityBottomTotalRootFinder(getEntities());
    }

    public String getTag() {
        return TAG;
    }
}

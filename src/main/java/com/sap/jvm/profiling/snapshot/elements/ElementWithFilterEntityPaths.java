/*
 * Holds a list of paths, each an ordered array of FilterEntity, for subclasses. It gives them a
 * versioned binary form: the reader constructor consumes the version, the path count, and then
 * each path's length and entities, which is exactly what writePaths emits. Equality compares paths
 * position by position. getPathsAsString renders one path per line.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public abstract class ElementWithFilterEntityPaths {

    private static final int VERSION = 0;

    private final FilterEntity[][] paths;

    protected ElementWithFilterEntityPaths(FilterEntity[][] paths) {
        this.paths = paths;
    }

    /**
     * Must read fields in exactly the order writePaths writes them. Each entity reads itself
     * through its own FilterEntity(reader) constructor.
     */
    protected ElementWithFilterEntityPaths(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);

        final int nrOfPaths = reader.readInt32();
        paths = new FilterEntity[nrOfPaths][];
        for (int i = 0; i < nrOfPaths; ++i) {
            final int nrOfEnities = reader.readInt32();
            paths[i] = new FilterEntity[nrOfEnities];
            for (int j = 0; j < nrOfEnities; ++j) {
                paths[i][j] = new FilterEntity(reader);
            }
        }
    }

    public FilterEntity[][] getPaths() {
        return paths;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // XOR ignores path order, so paths {A},{B} and {B},{A} hash alike, and {A},{A} cancels to
        // 0. This stays consistent with equals, which is stricter and compares by position.
        for (int i = 0; i < paths.length; ++i) {
            result = result ^ Arrays.hashCode(paths[i]);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ElementWithFilterEntityPaths) {
            final ElementWithFilterEntityPaths other = (ElementWithFilterEntityPaths)obj;
            // The lengths must match first because the loop indexes other.paths with this object's
            // indices. Arrays.equals then checks each path entity by entity, in order.
            if (paths.length != other.paths.length) {
                return false;
            } else {
                for (int i = 0; i < paths.length; ++i) {
                    if (!Arrays.equals(paths[i], other.paths[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * With two paths this gives two lines in Arrays.toString form, such as "[e1, e2]", plus a
     * leading empty line when startWithNewLine is true.
     */
    protected String getPathsAsString(boolean startWithNewLine) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        if (startWithNewLine) {
            ps.println();
        }
        for (int i = 0; i < paths.length; ++i) {
            ps.println(Arrays.toString(paths[i]));
        }
        ps.close();
        return new String(bos.toByteArray());
    }

    /**
     * Writes the version first, then the path count, then each path's length followed by its
     * entities.
     */
    protected void writePaths(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(paths.length);
        for (FilterEntity[] path : paths) {
            writer.writeInt32(path.length);
            for (FilterEntity entity : path) {
                entity.write(writer);
            }
        }
    }

}

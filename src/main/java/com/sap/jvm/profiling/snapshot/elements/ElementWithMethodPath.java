/*
 * Stores paths of MethodLocation values for subclasses and serializes them with a version, a path
 * count, and a length-prefixed list of locations per path. getPaths wraps each stored row in a new
 * MethodPath on every call. Equality compares rows by position; the hash XORs the row hashes.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.MethodPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public abstract class ElementWithMethodPath {

    private static final int VERSION = 0;

    private final MethodLocation[][] paths;

    protected ElementWithMethodPath(MethodLocation[][] paths) {
        this.paths = paths;
    }
    /**
     * The reverse of writePaths. Each location is read through readMethodLocation, matching
     * writeMethodLocation on the writer side.
     */
    protected ElementWithMethodPath(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);

        final int nrOfPaths = reader.readInt32();
        paths = new MethodLocation[nrOfPaths][];
        for (int i = 0; i < nrOfPaths; ++i) {
            final int nrOfMethods = reader.readInt32();
            paths[i] = new MethodLocation[nrOfMethods];
            for (int j = 0; j < nrOfMethods; ++j) {
                paths[i][j] = reader.readMethodLocation();
            }
        }
    }


    /**
     * Builds a new result array and new MethodPath wrappers on each call. Repeated calls therefore
     * return distinct arrays of equal length.
     */
    public MethodPath[] getPaths() {
        final MethodPath[] result = new MethodPath[paths.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new MethodPath(paths[i]);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // XOR makes the hash independent of row order and cancels identical rows: {A},{A} hashes
        // to 0. It remains consistent with the position-based equals.
        for (int i = 0; i < paths.length; ++i) {
            result = result ^ Arrays.hashCode(paths[i]);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ElementWithMethodPath) {
            final ElementWithMethodPath other = (ElementWithMethodPath)obj;
            // The length check must come first because the loop below indexes other.paths by this
            // object's indices.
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
     * Prints one line per path, each in Arrays.toString form. A leading empty line is added when
     * startWithNewLine is true.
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
     * The version comes first, then the path count, then each path's length followed by its
     * locations.
     */
    protected void writePaths(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(paths.length);
        for (MethodLocation[] path : paths) {
            writer.writeInt32(path.length);
            for (MethodLocation method : path) {
                writer.writeMethodLocation(method);
            }
        }
    }

}

package com.sap.jvm.tools.dumps.impl.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file utils used in the SDK implementations.
 */
public final class FileUtils {

    /**
     * Finds the best matching file in the given <b>dirs</b> that matches the given <b>fileName</b>.
     * First finds all files with the same name as given in fileName
     * and tries to find the one with the longest common suffix.
     * An exact match is returned immediately.
     * In case there are more than one best matches or no file of the same name could be found, 
     * an exception will be thrown.
     * 
     * @param fileName
     *           the fileName to match
     * @param dirs
     *           the dirs to search in
     * @return the best match
     */
    public static String findBestMatch(String fileName, String... dirs) {
        ArrayList<String> matches = new ArrayList<String>();

        // name of fileName without its directories
        final String name = new File(fileName).getName();

        for (String dirName : dirs) {
            File dir = new File(dirName);
            ArrayList<String> possibleMatches = new ArrayList<String>();
            addMatches(possibleMatches, dir, name);
            matches.addAll(possibleMatches);
        }

        // find best match
        int longestMatch = 0;
        String normalizedFile = normalize(fileName);
        ArrayList<String> bestMatches = new ArrayList<String>();
        // matching the suffixes instead of prefixes; this way it checks
        // whether there are matches with longer and longer suffixes of the file name
        int fileLength = normalizedFile.length();

        for (String match : matches) {
            int matchLength = match.length();
            int max = Math.min(matchLength, fileLength);
            // Compares against the path with '/' separators, and the first exact match wins at
            // once.
            if (match.equals(normalizedFile)) {
                // exact match
                return match;
            } else {
                boolean wasMatch = true;
                // compare last characters
                for (int i = 1; i <= max; i++) {
                    // On a mismatch at i, the last i - 1 characters agree, and i is the score.
                    // Example: a/b/x.txt vs c/b/x.txt mismatches at i = 8.
                    if (match.charAt(matchLength - i) != normalizedFile.charAt(fileLength - i)) {
                        wasMatch = false;
                        if (i > longestMatch) {
                            // the single match gives a better match
                            bestMatches = new ArrayList<String>();
                            bestMatches.add(match);
                            longestMatch = i;
                        } else if (i == longestMatch) {
                            // two or more matches of equal length found
                            bestMatches.add(match);
                        }
                        break;
                    }
                }

                // The shorter string is entirely a suffix of the other and is scored with its full
                // length.
                if (wasMatch) {
                    // match of length max found
                    if (max + 1 > longestMatch) {
                        bestMatches = new ArrayList<String>();
                        bestMatches.add(match);
                        longestMatch = max + 1;
                    } else if (max + 1 == longestMatch) {
                        bestMatches.add(match);
                    }
                }
            }
        }

        // Ties and the no-match case both throw instead of returning a guess.
        if (bestMatches.size() > 1) {
            throw new RuntimeException("Found more than one matching file for " + fileName 
                    + " in directories: " + Arrays.toString(dirs) + ": " + bestMatches);
        } else if (bestMatches.isEmpty()) {
            throw new RuntimeException("Found no matching file for " + fileName 
                    + " in directories: " + Arrays.toString(dirs));
        }
        return bestMatches.get(0);
    }

    /**
     * Adds all files found recursively in the given dir
     * to result list with the same name as baseName.
     *
     * @param result
     *           the results to add to
     * @param dir
     *           the dir which is searched
     * @param baseName
     *           the search pattern
     */
    private static void addMatches(final ArrayList<String> result, File dir, final String baseName) {
        // The filter always returns false, so list() keeps nothing. The filter only visits entries
        // and recurses into subdirectories.
        dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File parentDir, String name) {
                File file = new File(parentDir.getPath() + "/" + name);
                if (file.isDirectory()) {
                    addMatches(result, file, baseName);
                } else if (name.equals(baseName)) {
                    result.add(normalize(file.getPath()));
                }
                return false;
            }
        });
    }

    /**
     * Converts a given filename to a normalized path (with '/' as path separator).
     * On windows the file separator is a '\' the on linux and mac the separator is a '/'.
     * 
     * @param rawFileName
     *           - the file name to be normalized
     * @return a normalized filename
     */
    public static String normalize(String rawFileName) {
        if (rawFileName == null) {
            return null;
        }
        // null passes through; only backslashes are changed.
        return rawFileName.replace('\\', '/');
    }

}

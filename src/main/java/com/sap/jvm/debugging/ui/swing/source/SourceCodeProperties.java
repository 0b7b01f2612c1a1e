/*
 * Saves and restores a source-lookup setup as indexed entries in a java.util.Properties object.
 * The setup covers source directories, zip archives, super source directories and open editor
 * tabs. Each list is stored as a count key plus one key per element, named prefix plus zero-based
 * index, and a serializer turns elements into strings and back. updateSourceProperties writes the
 * lists into the shared context properties; propertiesChanged reads them back and reopens tabs
 * through the source code manager. exportProperties and importProperties do the same for the three
 * lookup lists against a standalone file, and setContext must run before any method that touches
 * context properties.
 */
package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.ui.swing.Main;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

public final class SourceCodeProperties {

    // property keys (and prefixes) for reading / updating the properties
    private static final String SOURCE_DIR_COUNT_KEY = "source_dirs";
    /**
     * Element keys are built as prefix plus index, e.g. "source_dir_0" and "source_dir_1" when the
     * count key "source_dirs" holds 2.
     */
    private static final String SOURCE_DIR_PREFIX = "source_dir_";

    private static final String SOURCE_ZIP_COUNT_KEY = "source_zips";
    private static final String SOURCE_ZIP_PREFIX = "source_zip_";

    private static final String SUPER_SOURCE_DIR_COUNT_KEY = "super_source_dirs";
    private static final String SUPER_SOURCE_DIR_PREFIX = "super_source_dir_";

    private static final String SOURCE_TAB_COUNT_KEY = "source_tabs";
    private static final String SOURCE_TAB_PREFIX = "source_tab_";

    private static final String SOURCE_FILE_TAB_COUNT_KEY = "source_file_tabs";
    private static final String SOURCE_FILE_TAB_PREFIX = "source_file_tab_";

    private static final String SOURCE_URL_TAB_COUNT_KEY = "source_url_tabs";
    private static final String SOURCE_URL_TAB_PREFIX = "source_url_tab_";

    /**
     * Held as a single plain string, so it needs no count and prefix pair like the lists above.
     */
    private static final String LAST_USED_DIRECTORY = "last_used_directory";

    // internals, i.e. source code manager
    private final SourceCodeManager.SourceCodeManagerInternal internal;

    // derived things, set by setContext()
    private Main.SwingDebugger context = null;

    /**
     * The manager internal is used here only to reopen tabs while restoring.
     */
    public SourceCodeProperties(SourceCodeManager.SourceCodeManagerInternal internal) {
        this.internal = internal;
    }

    public void setContext(Main.SwingDebugger context) {
        // The context may be set only once and never to null; with assertions disabled, a second
        // call silently replaces it.
        assert this.context == null && context != null;
        this.context = context;
    }

    public List<File> getSourceDirs() {
        return getSourceDirsImpl("com.sap.jvm.debugging.ui.source");
    }

    public List<File> getSuperSourceDirs() {
        return getSourceDirsImpl("com.sap.jvm.debugging.ui.super.source");
    }

    /**
     * The value is split on File.pathSeparator, and entries that don't exist or aren't directories
     * are dropped without a warning. An absent property gives an immutable empty list, so callers
     * must not add to the result.
     */
    private List<File> getSourceDirsImpl(String property){
        String sourceDirs = System.getProperty(property);
        if (sourceDirs == null) {
            return Collections.emptyList();
        }
        List<File> result = new ArrayList<File>();

        String[] dirs = sourceDirs.split(File.pathSeparator);
        for (String d : dirs) {
            File file = new File(d);
            if (file.exists() && file.isDirectory()) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Each existing regular file is opened as a ZipFile, and a file that fails to open is logged
     * and skipped. The returned archives are open, so closing them falls to the caller.
     */
    public List<ZipFile> getSourceZips() {
        String sourceZipFiles = System.getProperty("com.sap.jvm.debugging.ui.source.zip");
        if (sourceZipFiles == null) {
            return Collections.emptyList();
        }
        List<ZipFile> result = new ArrayList<ZipFile>();

        String[] zips = sourceZipFiles.split(File.pathSeparator);
        for (String z : zips) {
            File file = new File(z);
            if (file.exists() && file.isFile()) {
                try {
                    ZipFile zipFile = new ZipFile(file);
                    result.add(zipFile);
                } catch (IOException e) {
                    Trace.warn("Exception while opening zip file '" + z + "'", e);
                }
            }
        }

        return result;
    }

    /**
     * Each list is written independently under its own keys; context must already be set or
     * getProperties fails.
     */
    public void updateSourceProperties(List<File> sourceBase, List<ZipFile> sourceZips, List<File> superSourceBase, List<String> openFiles, List<File> sourceFiles, List<URL> sourceUrls) {
        Properties properties = context.getProperties();
        updateSourcePropertiesImpl(properties, SOURCE_DIR_COUNT_KEY, SOURCE_DIR_PREFIX, sourceBase, new FileSerializer());
        updateSourcePropertiesImpl(properties, SOURCE_ZIP_COUNT_KEY, SOURCE_ZIP_PREFIX, sourceZips, new ZipFileSerializer());
        updateSourcePropertiesImpl(properties, SUPER_SOURCE_DIR_COUNT_KEY, SUPER_SOURCE_DIR_PREFIX, superSourceBase, new FileSerializer());
        updateSourcePropertiesImpl(properties, SOURCE_TAB_COUNT_KEY, SOURCE_TAB_PREFIX, openFiles, new IdentitySerializer());
        updateSourcePropertiesImpl(properties, SOURCE_FILE_TAB_COUNT_KEY, SOURCE_FILE_TAB_PREFIX, sourceFiles, new FileSerializer());
        updateSourcePropertiesImpl(properties, SOURCE_URL_TAB_COUNT_KEY, SOURCE_URL_TAB_PREFIX, sourceUrls, new UrlSerializer());
    }

    /**
     * Worked example: an old count of 5 and a new list of 2 set the count to 2, remove prefix2
     * through prefix4, then overwrite prefix0 and prefix1. Without the removal loop, stale entries
     * would stay behind. A non-numeric stored count throws NumberFormatException.
     */
    private void updateSourcePropertiesImpl(Properties properties, String countKey, String prefix, List<?> sources, Serializer serializer) {
        int oldCount = Integer.parseInt(properties.getProperty(countKey, "0"));
        int newCount = sources.size();
        properties.setProperty(countKey, Integer.toString(newCount));
        for (int i = newCount; i < oldCount; i++) {
            properties.remove(prefix + i);
        }
        for (int i = 0; i < newCount; i++) {
            properties.setProperty(prefix + i, serializer.serialize(sources.get(i)));
        }
    }

    /**
     * The passed lists are appended to, not cleared. Tabs reopen in a fixed order: file tabs
     * first, then URL tabs, then the saved tab paths.
     */
    public void propertiesChanged(List<File> sourceBase, List<ZipFile> sourceZips, List<File> superSourceBase) {
        Properties properties = context.getProperties();
        propertiesChangedImpl(properties, SOURCE_DIR_COUNT_KEY, SOURCE_DIR_PREFIX, sourceBase, new FileSerializer());
        propertiesChangedImpl(properties, SOURCE_ZIP_COUNT_KEY, SOURCE_ZIP_PREFIX, sourceZips, new ZipFileSerializer());
        propertiesChangedImpl(properties, SUPER_SOURCE_DIR_COUNT_KEY, SUPER_SOURCE_DIR_PREFIX, superSourceBase, new FileSerializer());

        // These path strings are collected now but handed to the manager only after the file and
        // URL tabs are open.
        List<String> openTabs = new ArrayList<String>();
        propertiesChangedImpl(properties, SOURCE_TAB_COUNT_KEY, SOURCE_TAB_PREFIX, openTabs, new IdentitySerializer());

        // restore the distinct file tabs
        List<File> openFiles = new ArrayList<File>();
        propertiesChangedImpl(properties, SOURCE_FILE_TAB_COUNT_KEY, SOURCE_FILE_TAB_PREFIX, openFiles, new FileSerializer());
        for (File file : openFiles) {
            // Files deleted since the properties were saved are skipped silently.
            if (file.exists()) {
                internal.openTab(file, null, null, null);
            }
        }

        List<URL> openUrls = new ArrayList<URL>();
        propertiesChangedImpl(properties, SOURCE_URL_TAB_COUNT_KEY, SOURCE_URL_TAB_PREFIX, openUrls, new UrlSerializer());
        for (URL url : openUrls) {
            InputStream is = null;
            BufferedReader reader = null;

            try {
                // Stored URLs are expected to point into archives, since the connection is cast to
                // JarURLConnection.
                JarURLConnection connection = ((JarURLConnection) url.openConnection());

                // Caching is turned off so the entry is read afresh rather than through a shared
                // cached archive.
                connection.setUseCaches(false);
                is = connection.getInputStream();

                // The bytes are decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(is));

                StringBuilder text = new StringBuilder();
                // Every line is re-terminated with the platform separator, so line endings become
                // uniform and a last line without a terminator gains one.
                String lineSeparator = System.getProperty("line.separator");
                String str;
                while ((str =  reader.readLine()) != null) {
                    text.append(str);
                    text.append(lineSeparator);
                }

                // The entry name inside the archive becomes the tab's path, while the URL is kept
                // for later saving.
                String path = connection.getEntryName();

                // open the tab
                internal.openTab(null, text.toString(), path, url);


            } catch (IOException e) {
                Trace.warn("Exception restoring source code from '" + url + "'", e);
            } finally {
                // Closing the reader also closes the wrapped stream, so the stream is closed
                // directly only when no reader was created.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Trace.warn("Exception while closing reader of url '" + url + "'", e);
                    }
                } else if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Trace.warn("Exception while closing stream of url '" + url + "'", e);
                    }
                }
            }

        }

        // Each saved path is passed to the manager, which decides whether a matching source can be
        // opened.
        for (String path : openTabs) {
            internal.openTabIfAvailable(path);
        }
    }

    /**
     * The unchecked cast lets one helper fill lists of any element type. The caller must pass a
     * list whose element type matches what the serializer produces.
     */
    @SuppressWarnings("unchecked")
    private void propertiesChangedImpl(Properties properties, String countKey, String prefix, List<?> sources, Serializer serializer) {
        List<Object> sourceList = (List<Object>) sources;
        int count = Integer.parseInt(properties.getProperty(countKey, "0"));
        for (int i = 0; i < count; i++) {
            String property = properties.getProperty(prefix + i);
            // Missing indexed keys and null deserialization results are skipped, so the list can
            // end up shorter than the count. For example, a count of 3 with source_dir_1 absent
            // adds two entries.
            if (property != null) {
                Object object = serializer.deserialize(property);
                if (object != null) {
                    sourceList.add(object);
                }
            }
        }
    }

    /**
     * Returns null when no directory has been stored yet.
     */
    public String getLastUsedDirectory() {
        return context.getProperties().getProperty(LAST_USED_DIRECTORY);
    }

    /**
     * Properties rejects a null value, so dir must not be null.
     */
    public void setLastUsedDirectory(String dir) {
        context.getProperties().setProperty(LAST_USED_DIRECTORY, dir);
    }

    /**
     * Only the three lookup lists are exported, without tabs. A fresh Properties object is used,
     * so no stale indexed keys from the context reach the file. I/O failures are logged rather
     * than thrown.
     */
    public void exportProperties(File targetFile, List<File> sourceBase, List<File> superSourceBase, List<ZipFile> sourceZips) {
        Properties properties = new Properties();

        updateSourcePropertiesImpl(properties, SOURCE_DIR_COUNT_KEY, SOURCE_DIR_PREFIX, sourceBase, new FileSerializer());
        updateSourcePropertiesImpl(properties, SOURCE_ZIP_COUNT_KEY, SOURCE_ZIP_PREFIX, sourceZips, new ZipFileSerializer());
        updateSourcePropertiesImpl(properties, SUPER_SOURCE_DIR_COUNT_KEY, SUPER_SOURCE_DIR_PREFIX, superSourceBase, new FileSerializer());

        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            properties.store(os, "sap jvm debugger source lookup configuration");
        } catch (IOException e) {
            Trace.warn("Error while storing debugger source lookup configuration.", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Trace.warn("Error while storing debugger source lookup configuration.", e);
                }
            }
        }
    }

    /**
     * A failed load is only logged, and the lists are then filled from whatever was read. A
     * missing count key defaults to 0 and adds nothing, and the passed lists are appended to
     * rather than replaced.
     */
    public void importProperties(File sourceFile, List<File> sourceBase, List<File> superSourceBase, List<ZipFile> sourceZips) {
        Properties properties = new Properties();
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(sourceFile));
            properties.load(is);
        } catch (IOException e) {
            Trace.warn("Error while loading debugger source lookup configuration", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Trace.warn("Error while loading debugger source lookup configuration.", e);
                }
            }
        }

        propertiesChangedImpl(properties, SOURCE_DIR_COUNT_KEY, SOURCE_DIR_PREFIX, sourceBase, new FileSerializer());
        propertiesChangedImpl(properties, SOURCE_ZIP_COUNT_KEY, SOURCE_ZIP_PREFIX, sourceZips, new ZipFileSerializer());
        propertiesChangedImpl(properties, SUPER_SOURCE_DIR_COUNT_KEY, SUPER_SOURCE_DIR_PREFIX, superSourceBase, new FileSerializer());
    }

}

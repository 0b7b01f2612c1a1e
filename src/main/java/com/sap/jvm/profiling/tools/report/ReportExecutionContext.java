/*
 * Holds the state that a report run carries from command to command. That state is the file
 * controller of the opened snapshot, an optional narrower controller object chosen inside it,
 * named saved controllers, named method-filter patterns and output formatting settings. Commands
 * read the active controller through getController and either change this context or get a new
 * instance from openFile or changeContext, which copy the maps and most settings across. Each
 * instance owns its own copies of the maps, so names saved or components defined in a derived
 * context are not seen by the context it came from. Every file controller held here is created
 * through the SessionRegistry.
 */
package com.sap.jvm.profiling.tools.report;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.graph.renderer.Font;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportExecutionContext
{
    private final FileController controller;
    /**
     * Optional active object below the file controller; when null, getController falls back to the
     * file controller.
     */
    private final Object context;
    /**
     * Name to controller entries written by saveController, for example by the cache command, and
     * read back by getSavedController.
     */
    private final Map<String, Object> savedContexts;
    private final SessionRegistry registry;
    private final boolean isInteractive;
    /**
     * Component name to method pattern, kept in insertion order so getComponents returns filters
     * in the order they were defined.
     */
    private final Map<String, String> components;

    /**
     * Number formatting settings; the constructor sets them to '.' and ',' and copyContext carries
     * them into derived contexts.
     */
    private char decimalPoint;
    private String comma;
    private boolean overwrite;
    /**
     * Starts as true in every instance; copyContext does not copy it, so each derived context
     * begins with true again.
     */
    private boolean includeColumnTitles = true;
    private Font font;
    
    private ReportExecutionContext(FileController controller, Object context,
                                   Map<String, Object> savedContexts,
                                   SessionRegistry registry, boolean isInteractive,
                                   Map<String, String> components)
    {
        this.controller = controller;
        this.context = context;
        // Both maps are copied into mutable maps: create passes immutable empty maps, and the copy
        // keeps a derived context's puts and removes out of its parent's maps.
        this.savedContexts = new HashMap<>(savedContexts);
        this.registry = registry;
        this.isInteractive = isInteractive;
        this.components = new LinkedHashMap<>(components);

        decimalPoint = '.';
        comma = ",";
    }

    /**
     * Builds the derived context used by openFile and changeContext, sharing the registry and
     * interactive flag and copying comma, decimal point, overwrite and font.
     */
    private ReportExecutionContext copyContext(FileController inheritedController,
                                               Object inheritedContext)
    {
        ReportExecutionContext newContext =
            new ReportExecutionContext(inheritedController, inheritedContext,
                                       savedContexts, registry, isInteractive,
                                       components);

        newContext.comma = comma;
        newContext.decimalPoint = decimalPoint;
        newContext.overwrite = overwrite;
        newContext.font = font;

        return newContext;
    }

    /**
     * Returns the object set by changeContext if there is one, otherwise the file controller;
     * commands test its runtime type to decide what they can act on.
     */
    public Object getController()
    {
        if (context != null)
        {
            return context;
        }
        else
        {
            return controller;
        }
    }

    public FileController getFileController()
    {
        return controller;
    }
    
    public Object getSavedController(String name)
    {
        return savedContexts.get(name);
    }

    public void saveController(String name, Object savedController)
    {
        savedContexts.put(name, savedController);
    }

    /**
     * Reads a further file through the registry and returns a context on it with no narrowed
     * object, leaving this context unchanged; read failures arrive as JvmProfReportException from
     * the registry.
     */
    public ReportExecutionContext openFile(String file)
        throws JvmProfReportException
    {
        FileController fileController = registry.create(file, isInteractive);
        return copyContext(fileController, null);
    }

    /**
     * Keeps the same file controller and swaps only the active object; passing null returns to the
     * file controller itself.
     */
    public ReportExecutionContext changeContext(Object newContext)
    {
        return copyContext(controller, newContext);
    }

    public boolean isInteractive()
    {
        return isInteractive;
    }

    public void defineComponent(String name, String pattern)
    {
        components.put(name, pattern);
    }

    public void deleteComponent(String name)
    {
        components.remove(name);
    }

    /**
     * Builds one MethodFilter per pattern against the profiling session of the file controller,
     * not of the narrowed object; a pattern that fails to parse aborts the whole call, and no
     * components give an empty array.
     */
    public MethodFilter[] getComponents()
        throws FilterParseException
    {
        List<MethodFilter> result = new ArrayList<>();
        ProfilingSession session = controller.getProfilingSession();

        for (Map.Entry<String, String> entry : components.entrySet())
        {
            result.add(new MethodFilter(session, entry.getKey(),
                                        entry.getValue()));
        }

        return result.toArray(new MethodFilter[result.size()]);
    }

    public int getComponentCount()
    {
        return components.size();
    }

    /**
     * Entry point: reads the first file and starts with no saved controllers and no components.
     */
    public static ReportExecutionContext create(SessionRegistry registry, String file,
                                                boolean isInteractive)
        throws JvmProfReportException
    {
        FileController fileController = registry.create(file, isInteractive);

        return new ReportExecutionContext(fileController, null,
                                          Collections.<String, Object>emptyMap(),
                                          registry, isInteractive,
                                          Collections.<String, String>emptyMap());
    }

    public char getDecimalPoint()
    {
        return decimalPoint;
    }

    public void setDecimalPoint(char decimalPoint)
    {
        this.decimalPoint = decimalPoint;
    }

    public String getComma()
    {
        return comma;
    }

    public void setComma(String comma)
    {
        this.comma = comma;
    }

    public boolean getOverwrite()
    {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    public boolean includeColumnTitles()
    {
        return includeColumnTitles;
    }

    public void setIncludeColumnTitles(boolean includeColumnTitles)
    {
        this.includeColumnTitles = includeColumnTitles;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }
}

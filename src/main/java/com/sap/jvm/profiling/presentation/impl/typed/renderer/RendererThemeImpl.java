/*
 * Loads a text theme, merges in files chosen by the brightness of the OS background colours, and
 * turns the result into per-tag style rules that decorate renderer nodes. The file constructor
 * first flattens the theme and its includes into one string whose lines carry a theme-name and
 * line-number prefix, then parses that string line by line into image, colour, font-size, bold and
 * italic maps plus metric and highlight values. The decorate methods later look a tag up in these
 * maps and wrap a node accordingly; the maps are filled only during construction.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.HighlightSpec;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.pair.ObjectPair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Theme implementation.
 *
 */
public final class RendererThemeImpl implements RendererTheme
{
    /**
     * Either a copy of the spec passed in or a new spec built from the OS theme.
     */
    private final RendererThemeSpec spec;

    private int additionalAscend;

    private int additionalDescend;

    private int additionalLeading;

    private HighlightSpec highlightSpec;

    private final HashMap<String, URI> prependImages;

    private final HashMap<String, URI> appendImages;

    /**
     * Seven colour slots per tag; -1 in a slot is what a "default" modifier stores.
     */
    private final HashMap<String, int[]> colors;

    private final HashMap<String, Integer> fontSizeChanges;

    private final HashMap<String, Boolean> boldnessChanges;

    private final HashMap<String, Boolean> italicsChanges;

    /**
     * Maps a variable name to a pair of the quoted "${name}" pattern and its replacement text.
     */
    private final HashMap<String, ObjectPair<Pattern, String>> variables;

    /**
     * Builds a theme with no tag rules, zero metrics and fixed highlight colours.
     */
    public RendererThemeImpl(OSThemeSpec osTheme)
    {
        this.spec = new RendererThemeSpec(osTheme);
        prependImages = new HashMap<>();
        appendImages = new HashMap<>();
        colors = new HashMap<>();
        fontSizeChanges = new HashMap<>();
        boldnessChanges = new HashMap<>();
        italicsChanges = new HashMap<>();
        variables = new HashMap<>();
        highlightSpec = new HighlightSpec(0xffffc9, 0x000000, 0xffff00);
    }

    /**
     * Parses the flattened theme text; a later line for the same tag and modifier overrides an
     * earlier one, so OS-specific files appended after the base file take precedence.
     */
    public RendererThemeImpl(RendererThemeSpec spec) throws IOException
    {
        this.spec = spec.copy();
        StringBuilder theme = new StringBuilder();
        addThemeFile(theme, spec.getName());
        BufferedReader reader = new BufferedReader(new StringReader(theme.toString()));
        prependImages = new HashMap<>();
        appendImages = new HashMap<>();
        colors = new HashMap<>();
        fontSizeChanges = new HashMap<>();
        boldnessChanges = new HashMap<>();
        italicsChanges = new HashMap<>();
        variables = new HashMap<>();
        String line;
        int highlightBackground = 0;
        int highlightForeground = 0;
        int highlightLine = 0;
        Pattern filePattern = Pattern.compile(":");
        Pattern commentPattern = Pattern.compile("[#]");
        Pattern splitTagPattern = Pattern.compile(":");
        Pattern splitModifierPattern = Pattern.compile("\\s+");
        Pattern assignPattern = Pattern.compile(":=");
        while ((line = reader.readLine()) != null)
        {
            // Each line arrives as "theme:lineNr:payload"; the limit of 3 keeps any further colons
            // inside the payload.
            String[] fileParts = filePattern.split(line, 3);
            String fileName = fileParts[0];
            String lineNr = fileParts[1];
            String payload = fileParts[2];
            // Everything after the first '#' is a comment, and a blank or comment-only line is
            // skipped.
            String[] parts = commentPattern.split(payload.trim());
            if (parts.length == 0 || parts[0].trim().length() == 0)
            {
                continue;
            }
            // A line such as "accent := c=336699" defines a variable: it is stored rather than
            // applied, and later lines may use ${accent}; the limit of 2 keeps any further ":=" in
            // the value.
            String[] variableParts = assignPattern.split(parts[0].trim(), 2);
            if (variableParts.length == 2)
            {
                String variable = variableParts[0].trim();
                String value = variableParts[1].trim();
                Pattern pattern = Pattern.compile(Pattern.quote("${" + variable + "}"));
                variables.put(variable, new ObjectPair<Pattern, String>(pattern, value));
                continue;
            }
            // Only variables defined on earlier lines can be substituted, since the map grows as
            // lines are read.
            if (parts[0].contains("$"))
            {
                for (ObjectPair<Pattern,String> entry : variables.values())
                {
                    parts[0] = entry.getFirst().matcher(parts[0]).replaceAll(entry.getSecond());
                }
            }
            // Splits "tag: modifiers"; only the text between the first and second colon is used as
            // modifiers, and lines with no colon or no modifiers are skipped.
            String[] token = splitTagPattern.split(parts[0].trim());
            if (token.length < 2)
            {
                continue;
            }
            String tag = token[0];
            token[1] = token[1].trim();
            if (token[1].length() == 0)
            {
                continue;
            }
            // Modifiers are whitespace separated, so "nrOfObjects.number: +b c=0000ff" applies two
            // rules to one tag.
            String[] arguments = splitModifierPattern.split(token[1]);
            for (String arg : arguments)
            {
                // The metric and highlight tags take only a value; each argument overwrites the
                // previous one, so the last one on the line is kept.
                if ("ascent.additional".equals(tag))
                {
                    additionalAscend = Integer.parseInt(arg);
                }
                else if ("descent.additional".equals(tag))
                {
                    additionalDescend = Integer.parseInt(arg);
                }
                else if ("leading.additional".equals(tag))
                {
                    additionalLeading = Integer.parseInt(arg);
                }
                else if ("highlight.background".equals(tag))
                {
                    // Highlight colours are hex without a prefix, e.g. ffff00; any that never
                    // appear stay 0.
                    highlightBackground = Integer.valueOf(arg, 16);
                }
                else if ("highlight.foreground".equals(tag))
                {
                    highlightForeground = Integer.valueOf(arg, 16);
                }
                else if ("highlight.line".equals(tag))
                {
                    highlightLine = Integer.valueOf(arg, 16);
                }
                else if (arg.startsWith("<") || arg.startsWith(">") )
                {
                    // "<name" prepends and ">name" appends the image resource named by everything
                    // after the first character.
                    String resource = arg.substring(1, arg.length());
                    URI uri = ImageRepository.getImageURI(resource);
                    if (arg.startsWith("<"))
                    {
                        prependImages.put(tag, uri);
                    }
                    else
                    {
                        appendImages.put(tag, uri);
                    }
                }
                else if (arg.startsWith("c="))
                {
                    // "c=default" resets all seven slots to -1, while "c=rrggbb" is exactly eight
                    // characters and sets every slot to the same colour.
                    if ("c=default".equals(arg))
                    {
                        colors.put(tag, new int[] { -1, -1, -1, -1, -1, -1, -1 });
                    }
                    else if (arg.length() != 8)
                    {
                        Trace.warn("A color must be of the form 'c=rrggbb' and not '%s' in line %s of theme %s", arg,
                            lineNr, fileName);
                    }
                    else
                    {
                        int rgb = Integer.valueOf(arg.substring(2), 16);
                        colors.put(tag, new int[] { rgb, rgb, rgb, rgb, rgb, rgb, rgb });
                    }
                }
                else if (arg.startsWith("c1=") || arg.startsWith("c2=") || arg.startsWith("c3=") || arg.startsWith("c4=") || arg.startsWith("c5=") || arg.startsWith("c6=") || arg.startsWith("c7="))
                {
                    // The digit after 'c' picks the slot, so "c2=ff0000" writes slot 1, and a
                    // five-character form such as "c3=1" copies slot 0 into slot 2.
                    int index = Integer.parseInt(arg.substring(1, 2)) - 1;
                    int[] c = colors.get(tag);
                    if (c == null)
                    {
                        // A tag with no earlier colour starts from all-default slots.
                        c = new int[] { -1, -1, -1, -1, -1, -1, -1 };
                    }
                    if ("default".equals(arg.substring(3)))
                    {
                        c[index] = -1;
                    }
                    else if (arg.length() == 5)
                    {
                        int refIndex = Integer.valueOf(arg.substring(4, 5)) - 1;
                        c[index] = c[refIndex];
                    }
                    else if (arg.length() != 9)
                    {
                        Trace.warn("A color must be of the form 'c?=rrggbb' and not '%s' in line %s of theme %s", arg,
                            lineNr, fileName);
                    }
                    else
                    {
                        c[index] = Integer.valueOf(arg.substring(3, 9), 16);
                        colors.put(tag, c);
                    }
                }
                else if ("+b".equalsIgnoreCase(arg))
                {
                    // These four flags are tested before the generic sign case below, so "+b" or
                    // "-i" is never parsed as a font-size change.
                    boldnessChanges.put(tag, true);
                }
                else if ("-b".equalsIgnoreCase(arg))
                {
                    boldnessChanges.put(tag, false);
                }
                else if ("+i".equalsIgnoreCase(arg))
                {
                    italicsChanges.put(tag, true);
                }
                else if ("-i".equalsIgnoreCase(arg))
                {
                    italicsChanges.put(tag, false);
                }
                else if (arg.startsWith("+") || arg.startsWith("-"))
                {
                    // Any other signed integer, e.g. +2 or -1, is a relative font-size change; a
                    // non-numeric one makes parseInt throw NumberFormatException out of the
                    // constructor.
                    fontSizeChanges.put(tag, Integer.parseInt(arg));
                }
                else
                {
                    Trace.warn("Unknown modifier '%s' in line %s of theme %s", arg, lineNr, fileName);
                }
            }
        }
        // Built after the loop so the last value read for each highlight tag is used.
        highlightSpec = new HighlightSpec(highlightBackground, highlightForeground, highlightLine);
    }

    private void addThemeFile(StringBuilder result, String theme) throws IOException
    {
        // Resolved through the class loader; lines of included files are inserted where the
        // include line stood.
        URL file = RendererThemeImpl.class.getClassLoader().getResource(getThemeFileName(theme));
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(file.openStream()));
        String line;
        while ((line = reader.readLine()) != null)
        {
            if (line.startsWith("include"))
            {
                // "include other" pulls in other.theme at this point, recursively, together with
                // its own OS-specific files.
                addThemeFile(result, line.split(" ")[1].trim());
            }
            else
            {
                // Each line is prefixed with this theme's name and line number so parse warnings
                // can point back to it.
                result.append(theme + ":" + reader.getLineNumber() + ":" + line + "\n");
            }
        }
        // OS-specific files for the four selection states are appended after the base lines, so
        // their rules override it.
        OSThemeSpec osTheme = spec.getOsTheme();
        addOSThemeSpecificFile(result, theme, "active-selected", osTheme.getActiveSelectedBackgroundColor());
        addOSThemeSpecificFile(result, theme, "active-unselected", osTheme.getActiveNonSelectedBackgroundColor());
        addOSThemeSpecificFile(result, theme, "inactive-selected", osTheme.getInactiveSelectedBackgroundColor());
        addOSThemeSpecificFile(result, theme, "inactive-unselected", osTheme.getInactiveNonSelectedBackgroundColor());
        reader.close();
    }

    /**
     * Appends the optional files for one state, general suffix before specific: a white background
     * reads "<theme>-<state>-light" and then "<theme>-<state>-light-light", so the finer file
     * wins. Missing files are skipped.
     */
    private void addOSThemeSpecificFile(StringBuilder result, String theme, String state, int rgb) throws IOException
    {
        String[] suffices = getBrightnessSuffices(rgb);
        for (int i = suffices.length - 1; i >= 0; --i)
        {
            String fileName = getThemeFileName(theme + "-" + state + "-" + suffices[i]);
            URL file = RendererThemeImpl.class.getClassLoader().getResource(fileName);
            if (file != null)
            {
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(file.openStream()));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("include"))
                    {
                        addThemeFile(result, line.split(" ")[1].trim());
                    }
                    else
                    {
                        // These lines carry the base theme's name, not the state file's name.
                        result.append(theme + ":" + reader.getLineNumber() + ":" + line + "\n");
                    }
                }
            }
        }
    }

    /**
     * Maps a theme name to a resource beside this class, e.g. "name" to
     * ".../impl/typed/renderer/themes/name.theme".
     */
    private static String getThemeFileName(String theme)
    {
        String dir = RendererThemeImpl.class.getName().replace('.', '/');
        dir = dir.substring(0, dir.lastIndexOf('/'));
        return dir + "/themes/" + theme + ".theme";
    }

    public RendererNode decorate(final String tag, final ModelViewer viewer, final RendererNode node)
    {
        return decorate(tag, viewer, node, null);
    }

    /**
     * Wraps the node from the inside out: prepended and appended images first, then colour, font
     * size, bold and italics, so italics is the outermost node. A tag with no rules returns the
     * node unchanged, and a null alternative text becomes "".
     */
    public RendererNode decorate(final String tag, final ModelViewer viewer, final RendererNode node,
        final String altImageText)
    {
        RendererNode result = node;
        String alText = altImageText == null ? "" : altImageText;
        if (prependImages.containsKey(tag))
        {
            result =
                viewer.newMultiChildNode(viewer.newImageNode(prependImages.get(tag), alText), result);
        }
        if (appendImages.containsKey(tag))
        {
            result =
                viewer.newMultiChildNode(result, viewer.newImageNode(appendImages.get(tag), alText));
        }
        if (colors.containsKey(tag))
        {
            int[] rgb = colors.get(tag);
            result = viewer.newColorNode(rgb[0], rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6], result);
        }
        if (fontSizeChanges.containsKey(tag))
        {
            result = viewer.newFontSizeChangeNode(fontSizeChanges.get(tag), result);
        }
        if (boldnessChanges.containsKey(tag))
        {
            result = viewer.newChangeBoldNode(boldnessChanges.get(tag), result);
        }
        if (italicsChanges.containsKey(tag))
        {
            result = viewer.newChangeItalicsNode(italicsChanges.get(tag), result);
        }
        return result;
    }

    public RendererThemeSpec getSpec()
    {
        return spec;
    }

    public int getAdditionalLeading()
    {
        return additionalLeading;
    }

    public int getAdditionalAscent()
    {
        return additionalAscend;
    }

    public int getAdditionalDescent()
    {
        return additionalDescend;
    }

    public HighlightSpec getHighlightSpec()
    {
        return highlightSpec;
    }

    /**
     * Returns slot 0 of the tag's colours, or 0xff0000 when the tag has none.
     */
    public int getColor(final String tag)
    {
        if (colors.containsKey(tag))
        {
            int[] rgb = colors.get(tag);
            return rgb[0];
        }
        return 0xff0000;
    }

    /**
     * Returns the stored array itself, so a caller that changes it alters the theme; unknown tags
     * give null.
     */
    public int[] getColors(final String tag)
    {
        if (colors.containsKey(tag))
        {
            return colors.get(tag);
        }
        return null;
    }

    /**
     * Weighted channel sum whose weights add up to 1, so a 24-bit colour yields roughly 0 to 255;
     * black gives 0.
     */
    private int getBrightness(int rgb)
    {
        int red = rgb >>> 16;
        int green = (rgb >> 8) & 0xff;
        int blue = rgb & 0xff;
        return (int) (0.212671 * red + 0.715160 * green + 0.072169 * blue);
    }

    /**
     * Maps brightness to a fine and a coarse suffix in 32-wide bands: 0 to 31 gives "dark-dark"
     * and "dark", while 224 and above gives "light-light" and "light".
     */
    private String[] getBrightnessSuffices(int rgb)
    {
        int brightness = getBrightness(rgb);
        if (brightness < 32)
        {
            return new String[] { "dark-dark", "dark" };
        }
        if (brightness < 64)
        {
            return new String[] { "medium-dark", "dark" };
        }
        if (brightness < 96)
        {
            return new String[] { "light-dark", "dark" };
        }
        if (brightness < 128)
        {
            return new String[] { "dark-medium", "medium" };
        }
        if (brightness < 160)
        {
            return new String[] { "light-medium", "medium" };
        }
        if (brightness < 192)
        {
            return new String[] { "dark-light", "light" };
        }
        if (brightness < 224)
        {
            return new String[] { "medium-light", "light" };
        }
        return new String[] { "light-light", "light" };
    }

}

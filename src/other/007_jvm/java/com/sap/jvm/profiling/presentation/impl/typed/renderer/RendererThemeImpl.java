/*
 * Builds a per-tag styling table from theme text resources on the classpath and applies it to
 * renderer nodes. The spec-taking constructor gathers the named theme, its include lines and the
 * OS-state variant files chosen by background brightness into one prefixed text buffer. It then
 * parses that buffer line by line into maps keyed by tag, plus a few global metrics, a number
 * locale and highlight colors. decorate later looks a tag up in these maps and wraps the given
 * node to match, while the OS-theme constructor leaves every map empty, so decorate then returns
 * the node unchanged.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.HighlightSpec;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.util.pair.ObjectPair;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The theme used to control the layout of some detailed aspects
 * when renderer nodes are decorated.
 *
 */
public final class RendererThemeImpl implements RendererTheme
{
  /**
   * Private copy of the spec; addThemeFile reads its OS theme, so it must be set before any theme
   * file is read.
   */
  private final RendererThemeSpec          spec;
  private int                              additionalAscend;
  private int                              additionalDescend;
  private int                              additionalLeading;
  private Locale                           numberLocale;
  private HighlightSpec                    highlightSpec;

  private final HashMap<String, URI>       prependImages;
  private final HashMap<String, URI>       appendImages;
  /**
   * Seven color slots per tag, handed in order to newColorNode; -1 in a slot stands for the
   * default color.
   */
  private final HashMap<String, int[]>     colors;
  private final HashMap<String, Integer>   fontSizeChanges;
  private final HashMap<String, Boolean>   boldnessChanges;
  private final HashMap<String, Boolean>   italicsChanges;

  /**
   * Maps a variable name to a quoted pattern matching the literal text "${name}" and the value
   * that replaces it.
   */
  private final HashMap<String, ObjectPair<Pattern, String>> 
                                           variables; 

  /**
   * Constructor that initializes all fields with their defaults.
   * @param osTheme the OSSpec that supplies OS specific information
   */
  public RendererThemeImpl(OSThemeSpec osTheme) {
    // No theme file is read here: every map stays empty, the three metrics stay 0, and the locale
    // and highlight get fixed defaults.
    this.spec = new RendererThemeSpec(osTheme);
    this.prependImages = new HashMap<String, URI>();
    this.appendImages = new HashMap<String, URI>();
    this.colors = new HashMap<String, int[]>();
    this.fontSizeChanges = new HashMap<String, Integer>();
    this.boldnessChanges = new HashMap<String, Boolean>();
    this.italicsChanges = new HashMap<String, Boolean>();
    this.variables = new HashMap<String, ObjectPair<Pattern, String>>();
    this.numberLocale = Locale.US;
    this.highlightSpec = new HighlightSpec(0xfffec9, 0, 0xffff00);
  }

  /**
   * Reads the stylesheet file related to the name of a spec.
   *
   * @param spec the spec whose name denotes the style sheet in the themes directory.
   * @throws IOException in case of a reading error.
   */
  public RendererThemeImpl(RendererThemeSpec spec) throws IOException {
    // Copied before addThemeFile runs, because that method reads this.spec.getOsTheme().
    this.spec = spec.copy();

    StringBuilder theme = new StringBuilder();
    // Every buffered line has the form "theme:lineNumber:text", so warnings below can name where a
    // modifier came from.
    addThemeFile(theme, spec.getName());

    BufferedReader reader = new BufferedReader(new StringReader(theme.toString()));

    this.prependImages = new HashMap<String, URI>();
    this.appendImages = new HashMap<String, URI>();
    this.colors = new HashMap<String, int[]>();
    this.fontSizeChanges = new HashMap<String, Integer>();
    this.boldnessChanges = new HashMap<String, Boolean>();
    this.italicsChanges = new HashMap<String, Boolean>();
    this.variables = new HashMap<String, ObjectPair<Pattern, String>>();


    String line;
    // These stay 0 when the theme has no highlight.* lines, and they are combined only after the
    // whole buffer is read.
    int highlightBackground = 0;
    int highlightForeground = 0;
    int highlightLine = 0;
    // we create the most common patterns here that
    // are often used to split strings ...
    Pattern filePattern = Pattern.compile(":");
    Pattern commentPattern =  Pattern.compile("[#]");
    Pattern splitTagPattern = Pattern.compile(":");
    Pattern splitModifierPattern = Pattern.compile("\\s+");
    Pattern assignPattern = Pattern.compile(":=");
    while ((line = reader.readLine()) != null) {
      // Limit 3 keeps further colons inside the payload: "base:12:label: c=ff0000" gives "base",
      // "12" and "label: c=ff0000".
      String [] fileParts = filePattern.split(line, 3);
      String fileName = fileParts[0];
      String lineNr = fileParts[1];
      String payload = fileParts[2];
      // Only text before the first '#' counts; a line that is blank or starts with '#' yields no
      // usable first token and is skipped.
      String tokens[] = commentPattern.split(payload.trim());
      if (tokens.length == 0 || tokens[0].trim().length() == 0) {
        continue;
      }
      // "name := value" defines a variable and produces no styling; a later definition with the
      // same name replaces the earlier one.
      String [] variableParts = assignPattern.split(tokens[0].trim(), 2);
      if (variableParts.length == 2) {
        String variable = variableParts[0].trim();
        String value    = variableParts[1].trim();
        Pattern pattern = Pattern.compile(Pattern.quote("${" + variable + '}'));
        this.variables.put(variable, new ObjectPair<Pattern, String>(pattern, value));
        continue;
      }
      // Only variables defined on earlier lines can be substituted, since the map is filled while
      // reading.
      if (tokens[0].contains("$")) {
        for(ObjectPair<Pattern, String> entry:this.variables.values()) {
          tokens[0] = entry.getFirst().matcher(tokens[0]).replaceAll(entry.getSecond());
        }
      }

      // Unlimited split, so any part after a second colon is dropped; lines without a colon or
      // with nothing after it carry no modifiers.
      String[] token = splitTagPattern.split(tokens[0].trim());
      if (token.length < 2) {
        continue;
      }
      String tag = token[0];
      token[1] = token[1].trim();
      if (token[1].length() == 0) {
        continue;
      }
      // Each whitespace-separated word is one modifier; for the single-valued tags below each word
      // overwrites the previous one, so the last wins.
      String args[] = splitModifierPattern.split(token[1]);
      for (String arg:args) {
        if ("ascent.additional".equals(tag)) {
          additionalAscend = Integer.parseInt(arg);
        } else if ("descent.additional".equals(tag)) {
          additionalDescend = Integer.parseInt(arg);
        } else if ("leading.additional".equals(tag)) {
          additionalLeading = Integer.parseInt(arg);
        } else if ("locale.number".equals(tag)) {
          numberLocale = new Locale(arg);
        } else if ("highlight.background".equals(tag)) {
          // Highlight values are plain hex without a prefix, such as "a0b0c0".
          highlightBackground = Integer.valueOf(arg, 16);
        } else if ("highlight.foreground".equals(tag)) {
          highlightForeground = Integer.valueOf(arg, 16);
        } else if ("highlight.line".equals(tag)) {
          highlightLine = Integer.valueOf(arg, 16);
        } else if  (arg.startsWith("<") || arg.startsWith(">"))  {
          String resource = arg.substring(1, arg.length());
          URI uri = ImageRepository.getImageURI(resource);
          if (arg.startsWith("<")) {
            this.prependImages.put(tag, uri);
          } else {
            this.appendImages.put(tag, uri);
          }
        } else if (arg.startsWith("c=")) {
          // "c=default" resets all seven slots, and "c=rrggbb" must be exactly eight characters
          // and fills every slot with one color.
          if ("c=default".equals(arg)) {
            this.colors.put(tag, new int[]{-1, -1, -1, -1, -1, -1, -1});
          } else if (arg.length() != 8) {
            Trace.warn("A color must be of the form 'c=rrggbb' and not '%s' in line %s of theme %s", arg, lineNr, fileName);
          } else {
            int rgb = Integer.valueOf(arg.substring(2), 16);
            this.colors.put(tag, new int[] {rgb, rgb, rgb, rgb, rgb, rgb, rgb} );
          }     
        } else if (arg.startsWith("c1=") || arg.startsWith("c2=") || arg.startsWith("c3=") ||
            arg.startsWith("c4=") || arg.startsWith("c5=") || arg.startsWith("c6=") || arg.startsWith("c7=")) {
          // The slot digit sits at position 1: "c2=00ff00" gives index 1 and, being nine
          // characters, stores 0x00ff00 there, while "c4=2" is five characters and copies slot 1
          // into slot 3. Slots start from the tag's existing array or from all -1.
          int index = Integer.parseInt(arg.substring(1, 2)) - 1;
          int[] c = this.colors.get(tag);
          if (c == null) {
            c = new int[] { -1, -1, -1, -1, -1, -1, -1 }; 
          }
          if ("default".equals(arg.substring(3))) {
            c[index] = -1;
          } else if (arg.length() == 5) {
            // "c?=n" copies the color of slot n
            int refIndex = Integer.valueOf(arg.substring(4, 5)).intValue() - 1; 
            c[index] = c[refIndex];
          } else if (arg.length() != 9) {
            Trace.warn("A color must be of the form 'c?=rrggbb' and not '%s' in line %s of theme %s", arg, lineNr, fileName);
          } else {
            c[index] = Integer.valueOf(arg.substring(3, 9), 16);
            this.colors.put(tag, c);
          }
        } else if ("+b".equalsIgnoreCase(arg)) {
          this.boldnessChanges.put(tag, true);
        } else if ("-b".equalsIgnoreCase(arg)) {
          this.boldnessChanges.put(tag, false);
        } else if ("+i".equalsIgnoreCase(arg)) {
          this.italicsChanges.put(tag, true);
        } else if ("-i".equalsIgnoreCase(arg)) {
          this.italicsChanges.put(tag, false);
        } else if (arg.startsWith("+") || arg.startsWith("-")) {
          // Any other signed word is a font size delta; a non-numeric one such as "+x" makes
          // parseInt throw NumberFormatException out of the constructor.
          this.fontSizeChanges.put(tag, Integer.parseInt(arg));
        } else {
          Trace.warn("Unknown modifier '%s' in line %s of theme %s", arg, lineNr, fileName);
        }
      }
    }
    // Built once after all lines, so the last highlight.* value of each kind wins.
    this.highlightSpec = new HighlightSpec(highlightBackground, highlightForeground, highlightLine);
  }

  /**
   * Appends each line of the named theme resource as "theme:lineNumber:text", expanding a line
   * that starts with "include" in place by recursing on the word after the first space. The
   * OS-state variant files follow the theme's own lines, so their settings are parsed later and
   * override the base file; each included theme gets its own variants too.
   */
  private void addThemeFile(StringBuilder result, String theme) throws IOException {
    URL file = RendererThemeImpl.class.getClassLoader().getResource(RendererThemeImpl.getThemeFileName(theme));
    LineNumberReader reader = new LineNumberReader(new InputStreamReader(file.openStream()));
    String line;
    while ((line = reader.readLine()) != null) {
      if (line.startsWith("include")) {
        addThemeFile(result, line.split(" ")[1].trim());
      } else {
        result.append(theme + ':' + reader.getLineNumber() + ':' + line + '\n');
      }
    }
    
    // Four background states, each choosing variant files by the brightness of that state's
    // background color.
    OSThemeSpec osTheme = this.spec.getOsTheme();
    addOSThemeSpecificFile(result, theme, "active-selected", osTheme.getActiveSelectedBackgroundColor());
    addOSThemeSpecificFile(result, theme, "active-unselected", osTheme.getActiveNonSelectedBackgroundColor());
    addOSThemeSpecificFile(result, theme, "inactive-selected", osTheme.getInactiveSelectedBackgroundColor());
    addOSThemeSpecificFile(result, theme, "inactive-unselected", osTheme.getInactiveNonSelectedBackgroundColor());
    reader.close();
  }

  /**
   * Appends variant files named "theme-state-suffix.theme" for the suffixes of rgb's brightness
   * band, skipping absent ones. Their lines carry the base theme name, so warnings name that theme
   * rather than the variant.
   */
  private void addOSThemeSpecificFile(StringBuilder result,
                                      String theme,
                                      String state,
                                      int rgb) throws IOException {
    String[] suffices = getBrightnessSuffices(rgb);

    // Walks backwards so the general file (such as "dark") is read before the specific one
    // ("dark-dark"), and the specific one wins.
    for (int i = suffices.length - 1; i >= 0; i--) {
      String fileName = getThemeFileName(theme + '-' + state + '-' + suffices[i]);
      URL file = RendererThemeImpl.class.getClassLoader().getResource(fileName);
      if (file != null) {
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(file.openStream()));
        
        String line;
        while ((line = reader.readLine()) != null) {
          if (line.startsWith("include")) {
            addThemeFile(result, line.split(" ")[1].trim());
          } else {
            result.append(theme + ':' + reader.getLineNumber() + ':' + line + '\n');  
          }
        }
      }
    }
  }
  
  /**
   * Resolves to a classpath resource under this class's package: theme "foo" becomes the package
   * path with slashes, then "/themes/foo.theme".
   */
  private static String getThemeFileName(String theme) {
    String dir = RendererThemeImpl.class.getName().replace('.', '/');
    dir = dir.substring(0, dir.lastIndexOf('/'));
    return dir + "/themes/" + theme + ".theme";
  }

  /**
   * Decorates a renderer node with all the modifications that
   * have been described for this tag.
   * (If there aren't any, than the node itself is returned.)
   *
   * @param tag the tag name that is used in the style sheet
   * @param viewer the model viewer that provides methods for
   *               creating renderer nodes for different purposes
   * @param node the renderer node to be decorated
   * @return decorated node
   */
  public RendererNode decorate(String tag, 
                               ModelViewer viewer,
                               RendererNode node) {
    return decorate(tag, viewer, node, null);
  }


  /**
   * Decorates a renderer node with all the modifications that
   * have been described for this tag.
   * (If there aren't any, than the node itself is returned.)
   *
   * @param tag the tag name that is used in the style sheet
   * @param viewer the model viewer that provides methods for
   *               creating renderer nodes for different purposes
   * @param node the renderer node to be decorated
   * @param altImageText alternative text for the decorating images
   * @return decorated node
   */
  public RendererNode decorate(String tag, ModelViewer viewer, RendererNode node, String altImageText) {
    // Order matters: images go innermost, then color, font size and bold, with italics as the
    // outermost node. Each step applies only if the tag is in that map, so an unknown tag returns
    // the node itself.
    RendererNode result = node;
    // Null alternative text becomes the empty string before it reaches newImageNode.
    String alText = (altImageText == null) ? "" : altImageText;

    if (this.prependImages.containsKey(tag)) {
      result = viewer.newMultiChildNode(new RendererNode[] { viewer.newImageNode(this.prependImages.get(tag), alText),
                                                             result } );
    }
    if (this.appendImages.containsKey(tag)) {
      result = viewer.newMultiChildNode(new RendererNode[] { result,
          viewer.newImageNode(this.appendImages.get(tag), alText) });
    }
    if (this.colors.containsKey(tag)) {
      int [] rgb = this.colors.get(tag); 
      result = viewer.newColorNode(rgb[0], rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6], result);
    }
    if (this.fontSizeChanges.containsKey(tag)) {
      result = viewer.newFontSizeChangeNode(this.fontSizeChanges.get(tag), result);
    }
    if (this.boldnessChanges.containsKey(tag)) {
      result = viewer.newChangeBoldNode(this.boldnessChanges.get(tag), result);
    }
    if (this.italicsChanges.containsKey(tag)) {
      result = viewer.newChangeItalicsNode(this.italicsChanges.get(tag), result);
    }
    return result;
  }


  /**
   * @see com.sap.jvm.profiling.presentation.typed.RendererTheme#getSpec()
   */
  public RendererThemeSpec getSpec() {
    return this.spec;
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.RendererTheme#getAdditionalLeading()
   */
  public int getAdditionalLeading() {
    return this.additionalLeading;
  }
  
  /**
   * @see com.sap.jvm.profiling.presentation.typed.RendererTheme#getAdditionalAscent()
   */
  public int getAdditionalAscent() {
    return this.additionalAscend;
  }
  
  /**
   * @see com.sap.jvm.profiling.presentation.typed.RendererTheme#getAdditionalDescent()
   */
  public int getAdditionalDescent() {
    return this.additionalDescend;
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.RendererTheme#getNumberLocale()
   */
  public Locale getNumberLocale() {
    return numberLocale;
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.RendererTheme#getHighlightSpec()
   */
  public HighlightSpec getHighlightSpec() {
    return this.highlightSpec;
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.RendererTheme#getColor(java.lang.String)
   */
  public int getColor(String tag) {
    // Returns only the first of the seven slots, which may be -1 after a "default" modifier;
    // unknown tags fall back to red.
    if (this.colors.containsKey(tag)) {
      int[] rgb = this.colors.get(tag);
      return rgb[0];
    } else {
      return 0xff0000; // red
    }
  }

  /**
   * Weighted luminance from 0 to 255 for a 24-bit color; red is shifted without masking, so the
   * input is expected to carry no alpha bits. For example, 0x0000ff gives 255*.072169 ≈ 18.4,
   * truncated to 18.
   */
  private int getBrightness(int rgb) {
    int red = (rgb >>> 16);
    int green = (rgb >> 8) & 0xff;
    int blue = rgb & 0xff;
    return (int) (.212671*red + .715160*green + .072169*blue);
  }
  
  /**
   * Eight bands 32 wide, each listing the specific suffix first and the general one second; 18
   * from 0x0000ff falls below 32 and yields "dark-dark" and "dark".
   */
  private String[] getBrightnessSuffices(int rgb) {
    int brightness = getBrightness(rgb);
    
    if (brightness < 32) {
      return new String[] { "dark-dark", "dark" };
    } else if (brightness < 64) {
      return new String[] { "medium-dark", "dark" };
    } else if (brightness < 96) {
      return new String[] { "light-dark", "dark" };
    } else if (brightness < 128) {
      return new String[] { "dark-medium", "medium" };
    } else if (brightness < 160) {
      return new String[] { "light-medium", "medium" };
    } else if (brightness < 192) {
      return new String[] { "dark-light", "light" };
    } else if (brightness < 224) {
      return new String[] { "medium-light", "light" };
    } else {
      return new String[] { "light-light", "light" };
    }
  }
}

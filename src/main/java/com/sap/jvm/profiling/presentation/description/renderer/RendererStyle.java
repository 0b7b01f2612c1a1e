/*
 * Builds one CSS rule per enum constant from its name and attribute strings, then joins them into
 * HTML style markup. The constructor picks the selector from the name prefix: HTML_ gives a bare
 * element selector, ID_ an id selector, IE_ a rule meant for old Internet Explorer, and any other
 * name a class selector. getStyle writes the non-IE rules into one style element and, only when
 * IE_ constants exist, writes the IE_ rules into a second style element inside a conditional
 * comment that only Internet Explorer below version 10 reads.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderer styles which can be applied to a {@link StyleNode}.
 * <p>
 * The naming convention is <tt>[ID_]<i>nodeName</i></tt>, e.g.:
 * <ul>
 * <li>the <i>title</i> renderer style will create a <tt>.title</tt> style</li>
 * <li>the <i>id title</i> renderer style will create a <tt>#title</tt> style</li>
 * </ul>
 *
 */
public enum RendererStyle {
  /**
   * Default body style.
   */
  HTML_BODY(
      "font-family: Verdana, Tahoma, Arial, sans-serif;",
      "font-size: 9pt;"),

  /**
   * Default table style.
   */
  HTML_TABLE(
      "font-size: 9pt;"),

  /**
   * Graph renderer style, an overflowing element.
   */
  GRAPH(
      "width: 1000px;",
      "overflow: overlay;",
      "display:block;",
      "text-align: left;"),

  /**
   * Note style, an overflowing element.
   */
  NOTE(
      "font-family: verdana, 'lucida grande', tahoma, arial, sans-serif;",
      "background-color: #FFFFEF;",
      "padding: 10px 20px;",
      "width: 90%;",
      "overflow: visible;",
      "display: block;",
      "text-align: left;",
      "font-size: 90%;",
      "box-shadow: 3px 4px 5px -1px #D5D4C8;",
      "border: 1px solid #D3D3A1;",
      "border-radius: 4px;"),

  /**
   * Wide note style, an overflowing element.
   */
  NOTE_WIDE(
      "font-family: verdana, 'lucida grande', tahoma, arial, sans-serif;",
      "background-color: #FFFFEF;",
      "padding: 10px 20px;",
      "overflow: visible;",
      "display: block;",
      "text-align: left;",
      "font-size: 90%;",
      "box-shadow: 3px 4px 5px -1px #D5D4C8;",
      "border: 1px solid #D3D3A1;",
      "border-radius: 4px;"),

  /**
   * The "float: left;" and "width: 100%;" strings are concatenated into one attribute, so both
   * declarations come out on a single output line.
   */
  TITLE(
      "font-family: verdana, 'lucida grande', tahoma, arial, sans-serif;",
      "font-size: 141%;",
      "font-weight: bold;",
      "float: left;"
          + "width: 100%;",
      "padding: 7px 20px;",
      "margin-top: 1.5em;",
      "margin-bottom: 1.2em;",
      "color: #194c7f;",
      "cursor: pointer;",
      "text-decoration: none;",
      "background: #f1f7fa;",
      "border-top: 1px solid #bec4cc;",
      "border-bottom: 4px solid #d6dde6;"),

  TITLE_PASSIVE(
      "font-family: verdana, 'lucida grande', tahoma, arial, sans-serif;",
      "font-size: 141%;",
      "font-weight: bold;",
      "float: left;"
          + "width: 100%;",
      "padding: 7px 20px;",
      "margin-top: 1.5em;",
      "margin-bottom: 1.2em;",
      "color: #c8e1f5;",
      "text-decoration: none;",
      "background: #f1f7fa;",
      "cursor: pointer;",
      "border-top: 1px solid #bec4cc;",
      "border-bottom: 4px solid #d6dde6;"),

  /**
   * Same as TITLE except there is no margin-top, so the first title sits flush with the content
   * above it.
   */
  FIRST_TITLE(
      "font-family: verdana, 'lucida grande', tahoma, arial, sans-serif;",
      "font-size: 141%;",
      "font-weight: bold;",
      "float: left;"
          + "width: 100%;",
      "padding: 7px 20px;",
      "margin-bottom: 1.2em;",
      "color: #194c7f;",
      "text-decoration: none;",
      "background: #f1f7fa;",
      "cursor: pointer;",
      "border-top: 1px solid #bec4cc;",
      "border-bottom: 4px solid #d6dde6;"),

  FIRST_TITLE_PASSIVE(
      "font-family: verdana, 'lucida grande', tahoma, arial, sans-serif;",
      "font-size: 141%;",
      "font-weight: bold;",
      "float: left;"
          + "width: 100%;",
      "padding: 7px 20px;",
      "margin-bottom: 1.2em;",
      "text-decoration: none;",
      "color: #c8e1f5;",
      "background: #f1f7fa;",
      "cursor: pointer;",
      "border-top: 1px solid #bec4cc;",
      "border-bottom: 4px solid #d6dde6;"),

  NO_DECORATION_LINK(
      "cursor: pointer;",
      "text-decoration: none;"),

  IMG(
      "border: 0;",
      "vertical-align: middle;"),

  IMG_RIGHT(
      "border: 0;",
      "float: right;",
      "vertical-align: middle;"),

  POST_ALIGN_NODE(
      "display: inline-block;",
      "text-align: right;"),

  /**
   * Produces the selector ".post_align_node", the same one as POST_ALIGN_NODE, so inside the
   * IE-only block it overrides that rule for old Internet Explorer.
   */
  IE_POST_ALIGN_NODE(
      "display: inline;",
      "text-align: right")

  ;

  /**
   * The complete CSS rule text, computed once when the constant is created.
   */
  private final String styleDefinition;

  private RendererStyle(final String... attrs) {
    final StringBuilder styleDef = new StringBuilder();

    // Twelve spaces line the declarations up under the eight-space prefix that getStyle puts
    // before each rule. IE rules are nested one level deeper there, so they get four more spaces.
    String indent = "            ";
    if (name().startsWith("HTML_")) {
      // substring(5) drops "html_", so HTML_BODY yields the bare selector "body", which styles the
      // element itself.
      styleDef.append(name().toLowerCase().substring(5));
    } else if (name().startsWith("ID_")) {
      styleDef.append('#');
      styleDef.append(name().toLowerCase().substring(3));
    } else if (name().startsWith("IE_")) {
      // After "ie_" is dropped, an optional "id_" prefix is also checked. For example, a constant
      // named IE_ID_X would yield "#x".
      String name = name().toLowerCase().substring(3);
      if (name.startsWith("id_")) {
        styleDef.append('#');
        name = name.substring(3);
      } else {
        styleDef.append('.');
      }
      styleDef.append(name);
      indent += "    ";
    } else {
      // Example: NOTE_WIDE yields ".note_wide".
      styleDef.append('.');
      styleDef.append(name().toLowerCase());
    }
    styleDef.append(" { ");

    // Each declaration goes on its own indented line. With no attributes the rule is just the
    // selector, "{", and the closing brace on the next line.
    for (final String attr : attrs) {
      styleDef.append('\n');
      styleDef.append(indent);
      styleDef.append(attr);
    }
    styleDef.append('\n');
    styleDef.append(indent);
    styleDef.append('}');

    this.styleDefinition = styleDef.toString();
  }

  /**
   * Gets the style definition in CSS.
   *
   * @return the style in CSS
   */
  public String getStyleDefinition() {
    return this.styleDefinition;
  }

  /**
   * Gets a string with <tt>&lt;style&gt;</tt> ... <tt>&lt;/style&gt;</tt> definition containing all available
   * {@link #getStyleDefinition() styles}.
   *
   * @return the style definition
   */
  public static String getStyle() {
    final List<RendererStyle> ieStyles = new ArrayList<RendererStyle>();

    final StringBuilder styleDef = new StringBuilder("\n    <style type=\"text/css\">");
    // values() returns the constants in declaration order. When two rules are equally specific,
    // the one declared later takes precedence in the browser.
    for (final RendererStyle style : values()) {
      if (style.name().startsWith("IE_")) {
        ieStyles.add(style);
      } else {
        styleDef.append("\n\n        ");
        styleDef.append(style.getStyleDefinition());
      }
    }
    styleDef.append("\n    </style>\n");
    // The conditional-comment block is written only when at least one IE_ constant exists.
    // Otherwise the output ends right after the first style element.
    if (!ieStyles.isEmpty()) {
      styleDef.append("\n    <!--[if lt IE 10]>");
      styleDef.append("\n        <style type=\"text/css\">");
      for (final RendererStyle style : ieStyles) {
        styleDef.append("\n\n            ");
        styleDef.append(style.getStyleDefinition());
      }
      styleDef.append("\n        </style>");
      styleDef.append("\n    <![endif]-->\n\n");
    }
    return styleDef.toString();
  }
}

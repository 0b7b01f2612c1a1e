package com.sap.jvm.profiling.ui.viewer.models.impl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Substitutes characters the font cannot render, judged through equivalent AWT fonts.
 */
public class SWTFontUtils {
  /**
   * Cached per Font; entries are never removed.
   */
  private static HashMap<Font, Map<Character, String>> fontSpecificSubstitutions =
  new HashMap<Font, Map<Character, String>>();

  /**
   * Returns character substitutions for all characters in the given 
   * font that are missing in the current platform-font combination.
   * 
   * @param font the font to investigate.
   * @return all character substitutions for this font, as a map from char->string.
   */
  public static Map<Character, String> getCharacterSubstitutions(Font font) {
    Map<Character, String> result = fontSpecificSubstitutions.get(font);
    if (result != null) {
      return result;
    }
    result = new HashMap<Character, String>();

    /*
     * We describe the fonts as AWT fonts ...
     */
    FontData[] fontData = font.getFontData();
    // Each FontData becomes an AWT font with the same name, height and bold/italic style. A
    // character counts as displayable if any of these fonts can show it.
    java.awt.Font[] awtFonts = new java.awt.Font[fontData.length];
    for (int i = 0; i < fontData.length; i++) {
      FontData fd = fontData[i];
      int style = 0;
      if ((fd.getStyle() & SWT.BOLD) != 0) {
        style |= java.awt.Font.BOLD;
      }
      if ((fd.getStyle() & SWT.ITALIC) != 0) {
        style |= java.awt.Font.ITALIC;
      }
      awtFonts[i] = new java.awt.Font(fd.getName(), style, fd.getHeight());
    }

    // The two thin spaces stand in for each other, and both fall back to a plain space when
    // neither is available.
    if (!canDisplay('\u2009', awtFonts)) {
      if (canDisplay('\u200a', awtFonts)) {
        result.put(Character.valueOf('\u2009'), "\u200a");
      } else {
        result.put(Character.valueOf('\u2009'), " ");
      }
    }
    if (!canDisplay('\u200a', awtFonts)) {
      if (canDisplay('\u2009', awtFonts)) {
        result.put(Character.valueOf('\u200a'), "\u2009");
      } else {
        result.put(Character.valueOf('\u200a'), " ");
      }
    }
    if (!canDisplay('\u2002', awtFonts)) {
      result.put(Character.valueOf('\u2002'), " ");
    }
    if (!canDisplay('\u00b5', awtFonts)) {
      result.put(Character.valueOf('\u00b5'), "u");
    }
    if (!canDisplay('\u00b9', awtFonts)) {
      result.put(Character.valueOf('\u00b9'), " 1");
    }
    if (!canDisplay('\u207e', awtFonts)) {
      result.put(Character.valueOf('\u207e'), ")");
    }
    
    if (!canDisplay('\u23a5', awtFonts)) {
      result.put(Character.valueOf('\u23a5'), "|");
    }
    if (!canDisplay('\u23a6', awtFonts)) {
      result.put(Character.valueOf('\u23a6'), "-");
    }
    if (!canDisplay('\u2192', awtFonts)) {
      result.put(Character.valueOf('\u2192'), "->");
    }
    // An empty map is cached too, so the checks run only once per font.
    fontSpecificSubstitutions.put(font, result);
    return result;
  }

  private static boolean canDisplay(char c, java.awt.Font[] fonts) {
    for (int i = 0; i < fonts.length; i++) {
      if (fonts[i].canDisplay(c)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces all characters that are unavailable in the given font with the standard
   * substituions that we specify for this character. (This can have the effect of shortening
   * or lengthening the text.) 
   * 
   * @param str the string to sanitize.
   * @param font the font (this is the font for which the text is intended.
   * @return the sanitized string.
   */
  public static String sanitize(String str, Font font) {
    // Null passes through unchanged.
    if (str == null) {
      return str;
    }
    Map<Character, String> substitutions = getCharacterSubstitutions(font);
    // With no substitutions, the same string instance is returned without copying.
    if (substitutions.isEmpty()) {
      return str;
    }
    return sanitize(str, substitutions);
  }

  /**
   * Replaces all characters that are unavailable in the given font with the standard
   * substituions that we specify for this character. This can have the effect of shortening
   * or lengthening the text.
   * 
   * @param str the string to sanitize.
   * @param substitutions all substitutions for the font in which the string is shown.
   * @return the sanitized string.
   */
  public static String sanitize(String str, Map<Character, String> substitutions) {
    StringBuilder result = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c > '~') {
        String replacement = substitutions.get(c);
        if (replacement != null) {
          result.append(replacement);
        } else {
          result.append(c);
        }
      } else {
        result.append(c);
      }
    }
    return result.toString();
  }
}

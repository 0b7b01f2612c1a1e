/*
 * Null-tolerant string helpers used across the analyzer: counting, substring cutting, prefix and
 * suffix removal, number parsing into Optional values, percentage and plural labels, padding, HTML
 * escaping and bold or quote wrapping. Most methods turn null input into an empty string or empty
 * result instead of throwing. The parse methods that call trim on their argument first are the
 * exception. The WithDefault and WithException variants build on parseInt and parseDouble, and the
 * percentage and bold helpers format through the shared DecimalFormat constants declared near the
 * end.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class StringUtil {
  public static int countStr(String str, char c) {
    if (str == null)
      return 0;

    int result = 0;
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == c)
        result++;
    }
    return result;
  }

  /**
   * Counts regex matches as pieces minus one. The -1 limit keeps trailing empty pieces, so 'a,b,'
   * with ',' splits into [a, b, ''] and gives 2. The argument is a regular expression, so '.'
   * would match every character.
   */
  public static int countStr(String str, String regex) {
    if (str == null)
      return 0;
    return (str.split(regex, -1).length - 1);
  }

  /**
   * Returns the text after the first occurrence of target: 'key=value' with '=' gives 'value'. A
   * target that is not found or is null gives an empty string, while an empty target returns str
   * whole.
   */
  public static String substringAfter(String str, String target) {
    if (str != null && !str.isEmpty()) {

      if (target == null)
        return "";
      else if (target.isEmpty())
        return str;

      int pos = str.indexOf(target);
      if (pos < 0) {
        return "";
      } else {
        return str.substring(pos + target.length());
      }
    } else {
      return "";
    }
  }

  /**
   * Same rules as substringAfter but cuts at the last occurrence: 'a.b.c' with '.' gives 'c'.
   */
  public static String substringAfterLastMatch(String str, String target) {
    if (str != null && !str.isEmpty()) {

      if (target == null)
        return "";
      else if (target.isEmpty())
        return str;

      int pos = str.lastIndexOf(target);
      if (pos < 0) {
        return "";
      } else {
        return str.substring(pos + target.length());
      }
    } else {
      return "";
    }
  }

  /**
   * Returns the text before the first occurrence: 'a:b' with ':' gives 'a'. Unlike substringAfter,
   * a target that is not found returns str unchanged.
   */
  public static String substringTo(String str, String target) {
    if (str != null && !str.isEmpty()) {

      if (target == null)
        return "";
      else if (target.isEmpty())
        return str;

      int pos = str.indexOf(target);
      if (pos < 0) {
        return str;
      } else {
        return str.substring(0, pos);
      }
    } else {
      return "";
    }
  }
  
  public static boolean isNullOrEmpty(String str) {
    return  str == null || str.isEmpty();
  }
  
  public static String replaceToEmptyIfNull(String str) {
    if (str == null)
      return "";
    else
      return str;
  }
  
  /**
   * Strips one copy of ending if present, so 'a.txt.txt' minus '.txt' gives 'a.txt'. Null or empty
   * input becomes an empty string.
   */
  public static String removeEnding(String input, String ending) {
    if(isNullOrEmpty(input))
      return "";
    
    if(isNullOrEmpty(ending))
      return input;
    
    if(input.endsWith(ending)) {
      return input.substring(0, input.length()-ending.length());
    }else {
      return input;
    }
  }
  
  /**
   * Mirror of removeEnding for the start of the string, also removing only one copy.
   */
  public static String removeStarting(String input, String starting) {
    if(isNullOrEmpty(input))
      return "";
    
    if(isNullOrEmpty(starting))
      return input;
    
    if(input.startsWith(starting)) {
      return input.substring(starting.length(), input.length());
    }else {
      return input;
    }
  }
  /**
   * The pattern is anchored to the end and matches only the space character, so trailing tabs and
   * other whitespace stay.
   */
  public static String removeTrailingSpaces(String input) {
    if(isNullOrEmpty(input))
      return "";
    
    String regex = " +$";
    return input.replaceAll(regex, "");
  }
  
  /**
   * Trims before parsing, so ' 42 ' gives 42. Only NumberFormatException is caught, so a null
   * argument throws NullPointerException from trim.
   */
  public static OptionalInt parseInt(String longStr) { 
    try {
      return OptionalInt.of(Integer.parseInt(longStr.trim()));
    } catch (NumberFormatException e) {
      return OptionalInt.empty();
    }
  }
  
  public static int parseIntWithException(String str) throws Exception {
    OptionalInt optInt = parseInt(str.trim());
    if(!optInt.isPresent()) {
      throw new Exception("The input string is not a valid int.");
    }else {
      return optInt.getAsInt();
    }   
  }
  
  /**
   * Falls back to defaultValue for text that is not an int, including out-of-range values such as
   * '3000000000'.
   */
  public static int parseIntWithDefault(String str, int defaultValue) {
    OptionalInt optInt = parseInt(str);
    if(optInt.isPresent()) {
      return optInt.getAsInt();
    }else {
      return defaultValue;
    }
  }
  
  /**
   * A null argument is treated as empty text and gives an empty result. Every comma becomes a dot,
   * so '1,5' parses as 1.5, but '1,234.5' becomes '1.234.5' and gives an empty result.
   */
  public static OptionalDouble parseDouble(String str) { 
    if(str == null)
      str = "";

    str = str.replace(',', '.'); // accept a comma as decimal separator
    
    try {
      return OptionalDouble.of(Double.parseDouble(str.trim()));
    } catch (NumberFormatException e) {
      return OptionalDouble.empty();
    }
  }
  
  /**
   * Trims before calling parseDouble, so the argument must be non-null; invalid text throws a
   * plain Exception.
   */
  public static double parseDoubleWithException(String str) throws Exception {
    OptionalDouble optDouble = parseDouble(str.trim());
    if(!optDouble.isPresent()) {
      throw new Exception("The input string is not a valid double.");
    }else {
      return optDouble.getAsDouble();
    }   
  }
  
  public static double parseDoubleWithDefault(String str, double defaultValue) {
    OptionalDouble optDouble = parseDouble(str);
    if(optDouble.isPresent()) {
      return optDouble.getAsDouble();
    }else {
      return defaultValue;
    }
  }
  
  public static OptionalLong parseLong(String longStr) { 
    try {
      return OptionalLong.of(Long.parseLong(longStr.trim()));
    } catch (NumberFormatException e) {
      return OptionalLong.empty();
    }
  }

  /**
   * Example: 25 of 200 gives '12.5%( 25 of 200)', with the two counts rounded to whole numbers by
   * DF_0_DIGIT.
   */
  public static String toFullPercentageLabel(double d, double total) {
    return toPercentageLabel(d, total, DF_AUTO) + "( " + DF_0_DIGIT.format(d) + " of " + DF_0_DIGIT.format(total) + ")";
  }

  /**
   * Treats d as a fraction of 1, so 0.5 gives '50%'.
   */
  public static String toPercentageLabel(double d) {
    return toPercentageLabel(d, 1);
  }

  public static String toPercentageLabel(double d, double total) {
    return toPercentageLabel(d, total, DF_AUTO);
  }

  /**
   * A zero total gives '--%' instead of dividing. d equal to total returns the fixed text
   * '100.0%', which DF_AUTO alone would print as '100%'. Otherwise the ratio times 100 is
   * formatted, so 1 of 3 gives '33.33%' with DF_AUTO.
   */
  public static String toPercentageLabel(double d, double total, DecimalFormat df) {
    if (total == 0) {
      return "--%";
    } else if (d == total) {
      return "100.0%";
    } else {
      return df.format(d * 100 / total) + "%";
    }
  }

  /**
   * Replaces & first so the & of the entities added afterwards is not escaped again; quotes are
   * left as they are, unlike escapeToHtml.
   */
  public static String plainTextToHtml(String str) {
    if (str == null || str.isEmpty())
      return "";
    
    return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

  }
  
  public static String escapeToHtml(String str) {
    if (str == null)
      return "";

    return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Appends htmlChar once per missing character, so a multi-character filler such as an entity
   * still counts as one position. A string already at or over lengthToPad is returned unchanged.
   */
  public static String rightPad(String str, int lengthToPad, String htmlChar) {
    if (str == null)
      str = "";

    int originalLengh = str.length();
    if (lengthToPad > originalLengh) {
      return str + repeat(htmlChar, lengthToPad - originalLengh);
    } else
      return str;
  }

  /**
   * Same rule on the left: leftPad('7', 3, ' ') gives '  7', as used for the counts printed by
   * StackUtil.printStacks.
   */
  public static String leftPad(String str, int lengthToPad, String htmlChar) {
    if (str == null)
      str = "";

    int originalLengh = str.length();
    if (lengthToPad > originalLengh) {
      return repeat(htmlChar, lengthToPad - originalLengh) + str;
    } else
      return str;
  }

  public static String repeat(String str, int times) {
    if (str == null || times <= 0)
      return "";

    return IntStream.range(0, times).mapToObj(i -> str).collect(Collectors.joining(""));
  }

  /**
   * Matches an optional sign, digits with an optional decimal point, and an optional exponent.
   * Example: 'x=1.5, y=-2e3' yields 1.5 and -2000.0, while '5.' yields only 5 because digits are
   * required after a point.
   */
  private static final Pattern MULTIPLE_DOUBLES_PATTERN = Pattern.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");

  public static List<Double> parseDoubles(String input) {
    List<Double> result = new ArrayList<>();

    if (input != null) {
      Matcher matcher = MULTIPLE_DOUBLES_PATTERN.matcher(input);
      double element;
      while (matcher.find()) {
        element = Double.parseDouble(matcher.group());
        result.add(element);
      }
    }
    return result;
  }

  public static String wrapBrackets(String str) {
    return "(" + str + ")";
  }

  public static String wrapBold(String str) {
    return "<b>" + str + "</b>";
  }

  public static String wrapBold(int i) {
    return "<b>" + i + "</b>";
  }

  /**
   * DF_0_DIGIT rounds to a whole number using DecimalFormat's default half-even rounding, so 2.5
   * is shown as 2.
   */
  public static String wrapBold(double d) {
    return "<b>" + DF_0_DIGIT.format(d) + "</b>";
  }

  public static String wrapQuotation(String str) {
    if (str == null) {
      str = "";
    }
    return "\"" + str + "\"";
  }
  
  public static String wrapSingleQuotation(String str) {
    if (str == null) {
      str = "";
    }
    return "'" + str + "'";
  }

  /**
   * Trims first, then removes at most one leading and one trailing double quote; single quotes are
   * kept.
   */
  public static String removeQuotation(String str) {
    if (str == null)
      return "";

    String result = str.trim();
    result = removeStarting(result, "\"");
    result = removeEnding(result, "\"");
    return result;
  }

  /**
   * Examples: DF gives '3.14' for 3.14159. DF_COMMA gives '1,234.50' for 1234.5 but '.50' for 0.5,
   * since its integer part is optional. DF_AUTO gives '2' for 2.0 and '12.5' for 12.5.
   */
  final public static DecimalFormat DF = new DecimalFormat("0.00");
  final public static DecimalFormat DF_COMMA = new DecimalFormat("#,###.00");
  final public static DecimalFormat DF_1_DIGIT = new DecimalFormat("0.0");
  final public static DecimalFormat DF_0_COMMA = new DecimalFormat("#,###");
  final public static DecimalFormat DF_0_DIGIT = new DecimalFormat("0");
  final public static DecimalFormat DF_AUTO = new DecimalFormat("#.##");

  /**
   * The pipe is escaped because split takes a regular expression; null becomes an empty string,
   * which splits into one empty element.
   */
  public static String[] splitByPipe(String str) {
    return replaceToEmptyIfNull(str).split("\\|");
  }

  /**
   * 'is' becomes 'are' only in lower case, 'process' in any case takes 'es' ('Process' gives
   * 'Processes'), and every other word just gets 's'.
   */
  public static String toPlural(String word) {
    
    if (isNullOrEmpty(word))
      return "";

    if (word.equals("is")) {
      return "are";
    } else if (word.toLowerCase().equals("process")) {
      return word + "es";
    } else {
      return word + "s";
    }
  }

  /**
   * Only counts above 1 pluralize, so 0 and 1 keep the singular word.
   */
  public static String toPlural(String word, int count) {
    if (isNullOrEmpty(word))
      return "";

    if (count > 1) {
      return toPlural(word);
    } else {
      return word;
    }

  }

  /**
   * Maps d onto the int overload: 1.5 counts as plural, while 1.0 and below stay singular.
   */
  public static String toPlural(String word, double d) {
    if (d > 1) {
      return toPlural(word, 2);
    } else {
      return toPlural(word, 1);
    }
  }

  /**
   * True when any keyword is a substring of str; a null or empty str or keyword list gives false.
   */
  public static boolean containKeywords(String str, List<String> keyworkds) {
    if (str == null || str.isEmpty() || keyworkds == null || keyworkds.isEmpty()) {
      return false;
    }
    for (String keyword : keyworkds) {
      if (str.contains(keyword))
        return true;
    }
    return false;
  }
}

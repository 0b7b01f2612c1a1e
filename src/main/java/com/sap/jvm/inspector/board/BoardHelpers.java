package com.sap.jvm.inspector.board;

public class BoardHelpers {

  /*******************************************************************************************************************************************************
   * UTILITY-METHODS (public)
   *
   ******************************************************************************************************************************************************/

  /**
   * Gets the value of the attribute of the given board identified by the
   * specified knownAttr, as a string.
   *
   * @param board
   *          the board to read from.
   * @param knownAttr
   *          the attribute identifier.
   * @return the value of the attribute as a string; null if the board has no
   *         such attribute or its format is invalid
   */
  public static String getBoardAttributeAsString(final Board board, final KnownAttribute knownAttr) {
    String result;
    try {
      // Lookup uses the enum constant's name, so KnownAttribute constant names must match the
      // attribute names on the board exactly.
      final Attribute attr = board.get(knownAttr.name());
      if (attr == null) {
        return null;
      }
      result = attr.getValue().getAsString();

    } catch (MonitorBoardFormatException ex) {
      // A format error while looking up or reading gives the same null as a missing attribute, so
      // callers cannot tell the two apart.
      result = null;
    }
    return result;
  }

  /**
   * Gets the value of the attribute of the given board identified by the
   * specified knownAttr, as a long.
   *
   * @param board
   *          the board to read from.
   * @param knownAttr
   *          the attribute identifier.
   * @return the value of the attribute as a long; null if the board has no
   *         such attribute, its format is invalid or the value is not a number
   */
  public static Long getBoardAttributeAsLong(final Board board, final KnownAttribute knownAttr) {
    Long result;
    try {
      final Attribute attr = board.get(knownAttr.name());
      if (attr == null) {
        return null;
      }
      // Non-numeric content surfaces as NumberFormatException and is folded into null, as a format
      // error is.
      result = attr.getValue().getLongValue();
    } catch (MonitorBoardFormatException ex) {
      result = null;
    } catch (NumberFormatException ex2) {
      result = null;
    }
    return result;
  }

}

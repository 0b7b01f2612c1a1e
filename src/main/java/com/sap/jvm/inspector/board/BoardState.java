/*
 * Lists the five board states, each with a textual id, and converts between a state and the
 * integer stored in a board, which is its ordinal. getGroupType(getIndexFor(s)) therefore returns
 * s for every state.
 */
package com.sap.jvm.inspector.board;

/**
 * State of a monitored VM as its board shows it.
 * The declaration order is the encoding: getGroupType maps the index stored in a board to the
 * constant at that position, so reordering or inserting constants changes how boards decode.
 */
public enum BoardState {

  TYPE_ALIVE("ALIVE"),
  TYPE_DEAD("DEAD"),
  TYPE_ALIVE_UNREADABLE_BOARD("ALIVE_UNREADABLE_BOARD"),
  TYPE_DEAD_UNREADABLE_BOARD("DEAD_UNREADABLE_BOARD"),
  TYPE_CONNECTION_LOST("CONNECTION_LOST");

  private final String id;

  private BoardState(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * An index out of range yields the first constant.
   */
  public static BoardState getGroupType(int index) {
    BoardState[] values = BoardState.values();
    // So an unknown index such as 5 reads as TYPE_ALIVE.
    return index >= 0 && index < values.length ? values[index] : values[0];
  }

  public static int getIndexFor(BoardState type) {
    return type.ordinal();
  }
}

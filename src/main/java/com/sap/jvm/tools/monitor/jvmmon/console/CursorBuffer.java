/*
 * Both write overloads insert into one StringBuilder at the cursor, so text right of the cursor
 * shifts along instead of being overwritten.
 */
package com.sap.jvm.tools.monitor.jvmmon.console;

/**
 * The line being edited by ConsoleReader, with the cursor position in it. Writing inserts at the
 * cursor and moves the cursor past the inserted text.
 */
class CursorBuffer
{
  int cursor = 0;

  final StringBuilder buffer = new StringBuilder();

  int length()
  {
    return buffer.length();
  }

  void write(char c)
  {
    // With "ab" and cursor 1, writing 'x' gives "axb" with cursor 2.
    buffer.insert(cursor++, c);
  }

  void write(String str)
  {
    buffer.insert(cursor, str);
    cursor += str.length();
  }

  @Override
  public String toString()
  {
    return buffer.toString();
  }
}

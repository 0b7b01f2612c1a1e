package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;

/**
 * A generic filter parser.
 * <p>
 * A filter resembles a boolean expression in the C language, using <b>&&</b> and <b>||</b> as binary operators and
 * <b>!</b> for negation, so the terminology of parsing such expressions is used in this documentation.
 */
public abstract class AbstractFilterParser {

  /**
   * Order is: without parameter, with expression (including "!"), with parameter. Obsolete
   * keywords are left out, so they still parse but are never offered as completions.
   */
  private final String[]  keywords;

  private final String[]  unaryWithExpression;
  private final String[]  unaryWithParameter;
  private final String[]  unaryWithoutParameter;
  private final String[]  obsoleteUnaryWithoutParameter;
  /**
   * These characters always form a token of their own, even without blanks around them.
   */
  private final char[]    autoSepChar = new char[] { '(', ')', '!', '|', '&' };

  /**
   * The tables below belong to this pattern. Each pattern-taking method rebuilds them only when
   * the pattern changes, so one instance must not serve two patterns at once.
   */
  private String          origPattern;

  /**
   * condensed holds the tokens separated by single blanks, with a blank at index 0. origPos maps
   * each condensed index to an index in origPattern. rangePos maps a token start to its end, a
   * token's other characters to its start, and a bracket to its partner; unpaired entries point to
   * themselves. isComment has one slot per original character plus one for the end.
   */
  private char[]          condensed;
  private int             condensedLength;
  private int[]           origPos;
  private int[]           rangePos;
  private boolean[]       isComment;

  protected AbstractFilterParser() {
      // The subclass getters run before the subclass's field initializers, so their arrays must
      // not depend on instance fields. "!" is appended so that negation parses like any keyword
      // followed by an expression.
      String[] tmp = new String[getKeywordsWithExpression().length + 1];
      System.arraycopy(getKeywordsWithExpression(), 0, tmp, 0, tmp.length - 1);
      tmp[tmp.length - 1] = "!";
      unaryWithExpression = tmp;
      unaryWithParameter = getKeywordsWithParameter();
      unaryWithoutParameter = this.getKeywordsWithoutParameters();
      this.obsoleteUnaryWithoutParameter = this.getObsoleteKeywordsWithoutParameters();

      this.keywords = new String[this.unaryWithoutParameter.length + this.unaryWithExpression.length + this.unaryWithParameter.length];
      System.arraycopy(this.unaryWithoutParameter, 0, this.keywords, 0, this.unaryWithoutParameter.length);
      System.arraycopy(this.unaryWithExpression, 0, this.keywords, this.unaryWithoutParameter.length, this.unaryWithExpression.length);
      System.arraycopy(this.unaryWithParameter, 0, this.keywords, this.unaryWithoutParameter.length + this.unaryWithExpression.length, this.unaryWithParameter.length);
  }

  /**
   * An array with keywords that must be followed by a parameter in brackets, after the brackets the next keyword or
   * binary operator is expected.
   */
  protected abstract String[] getKeywordsWithParameter();

  /**
   * An array with keywords that must not take a parameter.
   *
   * @see #getObsoleteKeywordsWithoutParameters()
   */
  protected abstract String[] getKeywordsWithoutParameters();

  /**
   * An array with keywords that must be followed by a boolean expression.
   */
  protected abstract String[] getKeywordsWithExpression();

  /**
   * An array with deprecated keywords that must not take a parameter.
   *
   * @see #getKeywordsWithoutParameters()
   */
  protected String[] getObsoleteKeywordsWithoutParameters() {
      return new String[0];
  }

  /**
   * Checks whether the parameter of a keyword with parameters is valid and returns an error record describing a
   * possible sub range that generates an error (or <code>null</code>). The positions of the error are given in relation
   * to the parameter's start index, not the index of the whole pattern.
   *
   * @param keyword   The keyword
   * @param parameter The parameter given to the keyword
   * @return Returns an error object or <code>null</code>.
   */
  protected abstract ErrorSpec checkParameter(String keyword, String parameter);

  /**
   * Defines whether a keyword requires internal parameters; such keywords are not offered as completions.
   *
   * @return Returns <code>true</code> if the keyword needs internal parameters.
   */
  protected abstract boolean needsInternalParameters(String keyword);

  /**
   * Checks whether the sub-expression of a keyword that has subexpressions is correct.
   *
   * @param keyword The keyword.
   * @param expr    A valid parsed expression. Can have an arbitrary depth.
   * @return Returns an error message that describes the problem, or <code>null</code>.
   */
  protected abstract String checkExpression(final String keyword, final Node expr);

  /**
   * An expression that is no keyword can only be a pattern. This method returns an error if one should be raised
   * concerning this pattern, or <code>null</code>.
   */
  protected abstract ErrorSpec checkPattern(String pattern);

  private boolean isAutoSepChar(char testChar) {
    for (int i = 0; i < this.autoSepChar.length; i++) {
      if (this.autoSepChar[i] == testChar) {
        return true;
      }
    }
    return false;
  }

  private String tokenEndingAt(int end) {
    // A paired '(' points forward to its partner, so it is taken as a token of its own.
    int start = Math.min(this.rangePos[end], end);
    return new String(this.condensed, start, end - start + 1);
  }

  private void setPattern(String pattern) {
    // The first call always condenses because origPattern starts as null. A null pattern throws
    // NullPointerException.
    if (!pattern.equals(this.origPattern)) {
      this.condense(pattern);
    }
    this.origPattern = pattern;
  }

  /**
   * Returns an array with the defined tokens.
   */
  public final String[] getKeywords() {
    // A copy, so callers cannot alter the parser's table.
    return this.keywords.clone();
  }

  /**
   * Returns a corresponding parenthesis to the bracket that is either to the right or the left of <i>pos</i>, or
   * returns <code>-1</code> if no parenthesis could be found at position <i>pos</i> or its lateral neighbors.
   *
   * @param pattern(in) The pattern of the editor.
   * @param pos(in)     An index within the pattern
   * @return The index of a corresponding parenthesis (opening or closing) to the one at position <i>pos</i> or one of
   *  its lateral neighbors, is between <code>0</code> (inclusive) and <code>pattern().length()</code> (exclusive).
   *  Returns <code>-1</code> if no parenthesis was found at <i>pos</i>, or if its correspondent was not found.
   */
  public final int getCorrespondingParenthesis(String pattern, int pos) {
    // For "(a)", a caret at 3 (after ')') returns 0, and a caret at 0 (before '(') returns 3: the
    // caret position on the far side of the pair.
    this.setPattern(pattern);

    for (int i = this.condensedLength - 1; i >= 0; i--) {
      // A ')' is looked for left of the caret (pos - 1) and a '(' right of it (pos); an unpaired
      // bracket gives -1.
      if (this.origPos[i] == pos - 1 && this.condensed[i] == ')') {
        if (this.rangePos[i] == i) {
          return -1;
        }
        return this.origPos[this.rangePos[i]];
      } else if (this.origPos[i] == pos && this.condensed[i] == '(') {
        if (this.rangePos[i] == i) {
          return -1;
        }
        return this.origPos[this.rangePos[i]] + 1;
      }
    }

    return -1;
  }

  public final boolean isInComment(String pattern, int pos) {
	this.setPattern(pattern);
	// pos may equal pattern.length(), because isComment has an extra slot, set when the pattern
	// ends inside a comment.
	return this.isComment[pos];
  }

  /**
   * Returns Object with a description of the token surround position <i>pos</i>.
   *
   * @param pattern(int) The pattern of the editor.
   * @param pos(in)      An index within the pattern
   * @return Returns the object describing the range of the token, ie the substring from the last whitespace (exclusive)
   *  to the next whitespace or other auto-separator in the filter.
   */
  public final Token getTokenAt(String pattern, int pos) {
    this.setPattern(pattern);

    // Step back to the last condensed character that comes from left of the caret; at pos 0 the
    // leading blank is used.
    int condensedPos = this.condensedLength - 1;
    if (pos > 0) {
      while (this.origPos[condensedPos] > pos - 1) {
        --condensedPos;
      }
    } else {
      condensedPos = 0;
    }

    String curr = "";
    String prev = "";
    String realCurr = "";
      char c;
    // Index 0 is the leading blank, so there prev and curr stay empty.
    if (condensedPos > 0) {
        c = this.condensed[condensedPos];
        // The caret follows whitespace, so no token is being typed; prev is the whole token ending
        // just before the blank.
        if (c == ' ') {
            if (condensedPos > 0) {
              prev = tokenEndingAt(condensedPos - 1);
            }
        } else if (this.rangePos[condensedPos] > condensedPos) {
            curr = new String(this.condensed, condensedPos, 1);
            if (condensedPos > 1) {
              // condensedPos - 2 skips the separating blank to reach the end of the previous
              // token.
              prev = tokenEndingAt(condensedPos - 2);
            }
        } else {
            // The caret is inside or at the end of a token: curr runs from the token start to the
            // caret. realCurr is the same span in the original text and can differ, e.g. "&&"
            // condenses to "&".
            curr = new String(this.condensed, this.rangePos[condensedPos], condensedPos - this.rangePos[condensedPos] + 1);
            realCurr = pattern.substring(this.origPos[this.rangePos[condensedPos]], this.origPos[condensedPos] + 1);
            condensedPos = this.rangePos[condensedPos];
            if (condensedPos > 1) {
              prev = tokenEndingAt(condensedPos - 2);
            }
        }
    }

    if (condensedPos + 1 < this.condensedLength && this.condensed[condensedPos] == ' '
                    && this.origPos[condensedPos + 1] == this.origPos[condensedPos])
    {
        ++condensedPos;
    }

    boolean isBinary = false;

    // After ')', a parameterless keyword or a plain pattern, only a binary operator may follow.
    if (")".equals(prev)) {
        isBinary = true;
    }

    boolean isParameter = false;
    for (int i = 0; i < this.unaryWithParameter.length; i++) {
     if (this.unaryWithParameter[i].equals(prev)) {
        isParameter = true;
    }
    }
    for (int i = 0; i < this.unaryWithoutParameter.length; i++) {
       if (this.unaryWithoutParameter[i].equals(prev)) {
        isBinary = true;
        break;
    }
    }

    boolean prevIsKeyword = false;
    for (int i = 0; i < this.keywords.length; i++) {
       if (prev.equals(this.keywords[i])) {
          prevIsKeyword = true;
          break;
      }
    }
    // Operators, '(' and the pattern start act like keywords here: an operand comes next, not an
    // operator.
    if ("&".equals(prev) || "|".equals(prev) || "(".equals(prev) || "".equals(prev)) {
        prevIsKeyword = true;
    }
    if (!prevIsKeyword) {
        isBinary = true;
    }

    ArrayList<String> possibleKeywords = new ArrayList<String>();

    // At an operand position, offer the keywords that start with the typed text, except those
    // needing internal parameters; inside a parameter nothing is offered.
    if (!isBinary && !isParameter) {
      for (int i = 0; i < this.keywords.length; i++) {
        if (this.keywords[i].startsWith(curr) && !this.needsInternalParameters(this.keywords[i])) {
          possibleKeywords.add(this.keywords[i]);
        }
      }
    } else if (isBinary) {
      if (curr.length() == 0) {
        possibleKeywords.add("&&");
        possibleKeywords.add("||");
      } else if ("&".equals(curr) || "|".equals(curr)) {
        possibleKeywords.add(curr + curr);
      } else if ("&&".equals(curr) || "||".equals(curr)) {
        possibleKeywords.add(curr);
      }
    }

    return new Token(prev, curr, realCurr, possibleKeywords.toArray(new String[possibleKeywords.size()]), isParameter);
  }

  /**
   * Tests if the given pattern is in a valid state, returns true if the pattern is coded properly.
   *
   * @param pattern   The problem pattern.
   * @return Returns <code>true</code> if the syntax is valid.
   * @see #parse(String)
   */
  public final boolean isValid(String pattern) {
      try {
          parse(pattern);
      } catch (FilterParseException e) {
          return false;
      }
      return true;
  }

  /**
   * Parses the given pattern and returns an object that describes the expression.
   *
   * @throws FilterParseException Thrown in case the parameter does not exhibit a correct filter syntax.
   * @param pattern   The problem pattern.
   * @see #isValid(String)
   */
  public final Node parse(String pattern)
  throws FilterParseException
  {
    // Unpaired brackets are rejected first because parseImpl relies on each bracket's rangePos
    // pointing to its partner; the leftmost unpaired one is reported.
    this.setPattern(pattern);

    for (int i = 0; i < this.condensedLength; i++) {
        if (this.condensed[i] == '(' && this.rangePos[i] == i) {
            throwException(i, i + 1, I18n.___2("Missing closing ')'"));
        } else if (this.condensed[i] == ')' && this.rangePos[i] == i) {
            throwException(i, i + 1, I18n.___2("Missing opening '('"));
        }
    }

    // Every range passed to parseImpl starts at a blank and ends, exclusive, just past a blank, so
    // the whole pattern is 0 to condensedLength.
    return parseImpl(0, this.condensedLength);
  }

  /** Describes a sub-expression of a pattern */
  public static final class Node {
    private final String keyword;
    private final String param;
    private final Node[] children;

    private Node(final String keyword, final String param, final Node[] children) {
      this.keyword = keyword;
      this.param = param;
      this.children = children;
    }

    /**
     * Returns the keyword or binary operator of this sub-expression. <i>"pattern"</i> indicates that the node is a
     * plain pattern.
     */
    public String getKeyword() {
      return this.keyword;
    }

    /**
     * Returns the string parameter of this sub-expression. For a keyword with parameter the parameter is returned, for
     * a plain pattern the pattern string. For other sub-expressions the value is <i>null</i>.
     */
    public String getParameter() {
      return this.param;
    }

    /**
     * Returns <code>0</code> for an expression without children, else the number of this expression's children.
     */
    public int getNrOfChildren() {
      return this.children != null ? this.children.length : 0;
    }

    /** Retrieves a child node */
    public Node getChild(int index) {
      return this.children[index];
    }
  }

  /** A token that describes the pattern that is left and right from the current auto-separated keyword */
  public static final class Token {

    private final String   prev;
    private final String   curr;
    private final String   realCurr;
    private final String[] possibleKeywords;
    private final boolean  isParameter;

    private Token(String prev, String curr, String realCurr, String[] possibleKeywords, boolean isParameter) {
      this.prev = prev;
      this.curr = curr;
      this.realCurr = realCurr;
      this.possibleKeywords = possibleKeywords;
      this.isParameter = isParameter;
    }

    /**
     * Returns <code>true</code> if the current position of the filter is a parameter-keyword (at the parameter).
     */
    public boolean isParameter() {
      return this.isParameter;
    }

    /**
     * Returns an array of possible follow-up keywords for the current position.
     */
    public String[] getPossibleKeywords() {
      return this.possibleKeywords;
    }

    /**
     * The string represented by this token in its condensed form.
     */
    public String getString() {
      return this.curr;
    }

    /**
     * The string represented by this token as it originally appeared in the pattern. This may differ from
     * <code>getString()</code>.
     *
     * @return The original string represented by this token.
     */
    public String getRealString() {
      return this.realCurr;
    }

    /**
     * The keyword preceding this token. May be empty.
     */
    public String getKeyword() {
      return this.prev;
    }
  }

  /**
   * An error specification.
   *
   * @see AbstractFilterParser#checkParameter(String, String)
   */
  protected static final class ErrorSpec {
    private final int startIndex;
    private final int endIndex;
    private final String message;

    /**
     * Creates a new error specification.
     *
     * @param startIndex The start index of the error in relation to the keyword start index.
     * @param endIndex   The end of the error marks the index just behind the final character of the weak spot.
     * @param message    The error message.
     */
    public ErrorSpec(int startIndex, int endIndex, String message) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.message = message;
    }

    /**
     * The start index of the error in relation to the keyword start index.
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * The end of the error marks the index just behind the final character of the weak spot.
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * The error message.
     */
    public String getMessage() {
        return message;
    }
  }

  /** Throws a parse exception for the given range of the condensed pattern */
  private void throwException(int start, int end, String reason)
  throws FilterParseException
  {
    // end may equal condensedLength; origPos holds origLen at that index for this case.
    throw new FilterParseException(reason, origPattern, origPos[start], origPos[end]);
  }

  private Node parseImpl(int start, int end)
  throws FilterParseException
  {
    // A range holding only its separating blanks has no operand, e.g. the inside of "()" or an
    // empty pattern.
    if (start + 1 >= end) {
        throwException(start, end, I18n.___2("Empty expression"));
    }

    // '&' is split first, so "&&" binds looser than "||": "a || b && c" parses as "(a || b) && c".
    // The first top-level operator is taken, so "a && b && c" becomes "a && (b && c)".
    int binaryPos = this.getBinaryOpPosition('&', start, end);
    if (binaryPos == -1) {
        binaryPos = this.getBinaryOpPosition('|', start, end);
    }

    if (binaryPos != -1) {
        final Node[] children = { parseImpl(start, binaryPos),
                                  parseImpl(binaryPos + 1, end)};
        // The node keyword is the single character "&" or "|", because condense merged the doubled
        // operator.
        return new Node("" + this.condensed[binaryPos], null, children);
    } else {
        // This is the blank after the first token, or after the ')' closing a leading group.
        final int expr1End = this.rangePos[start + 1] + 1;
        if (this.condensed[start + 1] == '(') {
            // Only an operator may follow a bracketed group, so "(a) b" fails here.
            if (expr1End + 1 != end) {
              throwException(expr1End + 1, end - 1, I18n.___2("Expected '&&' or '||'"));
            }
            // Strips the brackets: start + 2 is the blank after '(', and expr1End - 1, the ')'
            // itself, is the exclusive end.
            return parseImpl(start + 2, expr1End - 1);
        }

        // there must be single expression ...
        final String keyword = new String(this.condensed, start + 1, expr1End - start - 1);
        for (int i = 0; i < this.unaryWithoutParameter.length; i++) {
            if (keyword.equals(this.unaryWithoutParameter[i])) {
                if (expr1End + 1 != end) {
                  throwException(expr1End + 1, end - 1, I18n.___2("Unexpected parameter"));
                }
                return new Node(keyword, null, null);
            }
        }

        for (int i = 0; i < this.obsoleteUnaryWithoutParameter.length; i++) {
            if (keyword.equals(this.obsoleteUnaryWithoutParameter[i])) {
                if (expr1End + 1 != end) {
                  throwException(expr1End + 1, end - 1, I18n.___2("Unexpected parameter"));
                }
                return new Node(keyword, null, null);
            }
        }

        for (int i = 0; i < this.unaryWithParameter.length; i++) {
            if (keyword.equals(this.unaryWithParameter[i])) {
                if (expr1End + 1 >= end) {
                  throwException(start, expr1End, I18n.___2("Missing parameter"));
                }
                // The parameter runs from here to the blank before end, in condensed form and with
                // its brackets: "kw(x)" gives "( x )". checkParameter offsets use these condensed
                // positions.
                int paramStart = expr1End + 1;
                final String parameter = new String(this.condensed, paramStart, end - paramStart - 1);

                ErrorSpec error = checkParameter(keyword, parameter);
                if (error != null) {
                  throwException(paramStart + error.getStartIndex(), paramStart + error.getEndIndex(), error.getMessage());
                }

                return new Node(keyword, parameter, null);
            }
        }

        for (int i = 0; i < this.unaryWithExpression.length; i++) {
            if (keyword.equals(this.unaryWithExpression[i])) {
                // The keyword takes the rest of the range, which has no top-level operator at this
                // point, so "! a && b" parses as "(! a) && b".
                final Node expr = parseImpl(expr1End, end);
                final String message = checkExpression(keyword, expr);
                if (message != null) {
                  throwException(expr1End, end, message);
                }
                return new Node(keyword, null, new Node[] { expr });
            }
        }

        // Anything else is a plain pattern covering the whole range without its outer blanks; it
        // may hold several blank-separated tokens.
        final String pattern = new String(this.condensed, start + 1, end - start - 2);
        ErrorSpec decl = checkPattern(pattern);
        if (decl != null) {
          throwException(start + decl.getStartIndex(), start + decl.getEndIndex(), decl.getMessage());
        }
        return new Node("pattern", pattern, null);
    }
  }

  private int getBinaryOpPosition(char op, int start, int end) {
    // Walks token by token and jumps from a '(' to its matching ')', so operators inside brackets
    // are never found.
    for (int pos = start; pos < end; pos = this.rangePos[pos] + 1) {
        char c = this.condensed[pos];
        if (c == op) {
            return pos;
        }
    }

    return -1;
  }

  /**
   * Reduces a string to a more homogeneous form to simplify parsing it. It removes comments, collapses whitespace,
   * separates brackets and operators by single blanks, and records the position in the original string of each
   * condensed character. <br>
   * <br>
   * The range table maps the start of each token to its end position, an opening bracket to its matching closing
   * bracket and vice versa.
   */
  private void condense(String p) {
    // Example: "a && (b || !c)" condenses to " a & ( b | ! c ) ".
    boolean inComment = false;
    // Starts as true because index 0 already holds a blank, so leading whitespace adds nothing.
    boolean inWhiteSpace = true;
    int pos = 1;
    int lastStart = -1;
    int origLen = p.length();

    this.isComment = new boolean[origLen + 1];
    // Each original character yields at most three condensed ones (blank, bracket or operator,
    // blank), plus the leading blank. origPos and rangePos need one more slot for the end entry
    // set at the bottom.
    this.condensed = new char[3 * origLen + 1];
    this.origPos = new int[3 * origLen + 2];
    this.rangePos = new int[3 * origLen + 2];
    for (int i = 0; i <= 3 * origLen; i++) {
        this.origPos[i] = -1;
        this.rangePos[i] = -1;
    }

    this.origPos[0] = 0;
    this.condensed[0] = ' ';

    int[] stack = new int[origLen];
    int  tos = 0;
    for (int i = 0; i < origLen; i++) {
        char c = p.charAt(i);

        // A comment runs to the end of the line. The line break is skipped, which is enough
        // because the comment start already emitted a blank.
        if (inComment) {
            if (c != '\r' && c != '\n') {
                this.isComment[i] = true;
            } else {
                inComment = false;
            }
            continue;
        }

        // "//" ends the current token the way whitespace does.
        if (c == '/' && i < origLen - 1 && p.charAt(i + 1) == '/') {
            if (!inWhiteSpace) {
                if (lastStart != -1) {
                    this.rangePos[lastStart] = pos - 1;
                    lastStart = -1;
                }
                this.origPos[pos] = i;
                this.condensed[pos] = ' ';
                inWhiteSpace = true;
                ++pos;
            }
            inComment = true;
            this.isComment[i] = true;

        } else if (Character.isWhitespace(c)) {
            if (!inWhiteSpace) {
                if (lastStart != -1) {
                    this.rangePos[lastStart] = pos - 1;
                    lastStart = -1;
                }
                this.condensed[pos] = ' ';
                this.origPos[pos] = i;
                inWhiteSpace = true;
                ++pos;
            }

        } else if (c == '(') {
            if (lastStart != -1) {
                this.rangePos[lastStart] = pos - 1;
                lastStart = -1;
            }
            if (!inWhiteSpace) {
                this.condensed[pos] = ' ';
                this.origPos[pos] = i;
                ++pos;
            }

            // Records where the '(' lands so that the matching ')' can link back to it.
            stack[tos] = pos;
            ++tos;

            this.condensed[pos] = c;
            this.origPos[pos] = i;
            ++pos;

            this.condensed[pos] = ' ';
            this.origPos[pos] = i + 1;
            inWhiteSpace = true;
            ++pos;

        } else if (c == ')') {
            if (lastStart != -1) {
                this.rangePos[lastStart] = pos - 1;
                lastStart = -1;
            }
            if (!inWhiteSpace) {
                this.condensed[pos] = ' ';
                this.origPos[pos] = i;
                ++pos;
            }

            // A ')' with no open '(' stays unlinked; it later points to itself and parse reports
            // it.
            if (tos > 0) {
                --tos;
                this.rangePos[pos] = stack[tos];
                this.rangePos[stack[tos]] = pos;
                stack[tos] = pos;
            }

            this.condensed[pos] = c;
            this.origPos[pos] = i;
            ++pos;

            this.condensed[pos] = ' ';
            this.origPos[pos] = i + 1;
            inWhiteSpace = true;
            ++pos;

        } else {
            // a doubled '&' or '|' is merged into the previous operator
            if ((c == '&' || c == '|') && pos > 1) {
                // Each operator is followed by exactly one blank, so pos - 2 holds the previous
                // operator if one was just emitted. The second character is dropped and the
                // trailing blank is remapped past it, so ranges cover both original characters.
                char lc = this.condensed[pos - 2];
                if (c == lc) {
                    this.origPos[pos - 1] = i + 1;
                    continue;
                }
            }

            if (isAutoSepChar(c)) {
                if (lastStart != -1) {
                    this.rangePos[lastStart] = pos - 1;
                    lastStart = -1;
                }

                if (!inWhiteSpace) {
                    this.condensed[pos] = ' ';
                    this.origPos[pos] = i;
                    ++pos;
                }

                // An operator is a one-character token that points to itself.
                this.rangePos[pos] = pos;
                lastStart = -1;

                this.condensed[pos] = c;
                this.origPos[pos] = i;
                ++pos;

                this.condensed[pos] = ' ';
                this.origPos[pos] = i + 1;
                inWhiteSpace = true;
                ++pos;

            } else {
                inWhiteSpace = false;
                if (lastStart == -1) {
                    lastStart = pos;
                }

                // Inner characters point back to the token start; the start entry is overwritten
                // with the end once the token closes.
                this.rangePos[pos] = lastStart;
                this.condensed[pos] = c;
                this.origPos[pos] = i;
                ++pos;
            }
        }
    }

    if (lastStart != -1) {
        this.rangePos[lastStart] = pos - 1;
    }
    if (!inWhiteSpace) {
        this.condensed[pos] = ' ';
        this.origPos[pos] = origLen;
        ++pos;
    }

    // Entries never assigned, such as blanks and unpaired brackets, point to themselves; parse
    // uses this to find unpaired brackets.
    for (int i = 0; i <= pos; i++) {
        if (this.rangePos[i] == -1) {
            this.rangePos[i] = i;
        }
    }

    if (inComment) {
        // Lets isInComment answer for a caret at the very end of the pattern.
        this.isComment[origLen] = true;  /* avoid out of range check */
    }

    // Second pass: a non-keyword token followed directly by '(', such as "name(args)", becomes one
    // token reaching to the matching ')', so blanks and operators inside stay part of the pattern.
    // With an unpaired '(' the token reaches to the end. Keywords are skipped, so their bracketed
    // parameter stays a separate group.
    for (int i = 1; i < pos;) {
      { char ch = this.condensed[i];
        if ( ch  != '(' && ch != ')' && ch != ' ' && ch!= '&' && ch!= '|') {
            String token = new String(this.condensed, i, this.rangePos[i] - i + 1);

            boolean isKeyword = false;
            for (int j = 0; j < this.keywords.length; j++) {
                if (this.keywords[j].equals(token)) {
                    // Token end + 1 is the blank, and + 2 is the start of the next token.
                    i = this.rangePos[i] + 2;
                    isKeyword = true;
                    break;
                }
            }
            if (isKeyword) {
                continue;
            }

            if (this.rangePos[i] + 2 < pos && this.condensed[this.rangePos[i] + 2] == '(') {
                int end = this.rangePos[this.rangePos[i] + 2];
                if (end == this.rangePos[i] + 2) {
                    end = pos - 1;
                }
                // In a merged token every position points to its start, and the start points to
                // the end.
                for (int j = i; j <= end; j++) {
                    this.rangePos[j] = i;
                }
                this.rangePos[i] = end;
                i = end + 2;
                continue;
            }

            i = this.rangePos[i] + 2;
            continue;
        }

        i = this.rangePos[i] + 2;
      }
    }

    this.condensedLength = pos;
    // End entry, so that origPos[condensedLength] can serve as an exclusive end.
    this.origPos[pos] = origLen;
  }

}

package com.sap.jvm.testframework.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helper class to simplify parsing of simple flat text files. 
 * Lines begining with a '#' are considered to be comments and not processed.
 * <p>
 * Throws IOExceptions.
 * <p>
 * if a number of lines have to processed into a memory based restore repository use: 
 * read(Reader reader) or read(File file)
 * <p>
 * See Variables for replacements of defined substrings with user defined values.
 */
public class ScriptFileParser {
    
    public static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Standard maximum line length
     */
    public static final int DEFAULT_LINEWIDTH = 80;
    public static final char ESCAPE_CHAR = '\\';
    public static final char COMMENT_CHAR = '#';
    
    private ScriptFileParser(){
    }
    
    /**
     * Read in a file into a String array.
     *  
     * @param file file to read
     * @return String[]
     * @throws IOException
     */
    public static String[] read(File file) throws IOException {
        FileReader reader = new FileReader(file);
        String[] result = read(reader);
        reader.close();
        return result;
    }
    /**
     * Read a file into a String array.
     * 
     * @param reader
     * @return String[]
     * @throws IOException
     */
    public static String[] read(Reader reader) throws IOException {
        final List result = new ArrayList();
        
        class MyHandler implements LineHandler {
            List myResult;
            MyHandler(List myResult) {
                this.myResult = myResult;
            }
            public boolean handleLine(String line, int lineNumber, Variables vars) {
                myResult.add(line);
                return true;
            }
        } 
        
        // No Variables are passed, so lines are returned after joining and comment removal only.
        // The handler never stops the parse.
        parse(reader, new MyHandler(result), null); 
        return (String[])result.toArray(new String[result.size()]);
    }

    /**
     * Parse a file line by line.
     *  
     * @param file file to read
     * @param handler LineHandler
     * @param vars Variables
     * @throws IOException
     */
    public static void parse(File file, LineHandler handler, Variables vars) throws IOException {
        FileReader reader = new FileReader(file);
        parse(reader, handler, vars);
        reader.close();
    }

    private static int countEscapes(final StringBuffer text) {
        final int length = text.length();
        int number=0;
        for (int i=length-1;i>=0;i--) {
            // This counts only the run of backslashes at the end, so "ab" followed by three
            // backslashes gives 3.
            char c = text.charAt(i);
			if (c!=ESCAPE_CHAR) break;
            else number++;
        }
        return number;
    }
    /**
     * Parse the text of a reader line by line.
     * 
     * @param reader instance of Reader
     * @param handler instance of LineHandler
     * @param vars Instance of Variables
     * @throws IOException
     */
    public static void parse(Reader reader, LineHandler handler, Variables vars) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        boolean cont = true;
        int lineNumber=1;
        int lineOffset=1;
        String line;
        String commentChar = new String(new char[]{COMMENT_CHAR});
        while(cont && (line=br.readLine()) != null) {
        	//accept escaped newlines
            StringBuffer currentLine = new StringBuffer(line);
            int count;
            // An odd number of trailing backslashes means the last one escapes the line break. It
            // is removed and the next physical line is appended, so "a \" followed by "b" gives "a
            // b". An even number are literal backslashes and end the line. At end of input the
            // backslash is only removed; the count then becomes even, so the loop stops.
            while ((count=countEscapes(currentLine))>0 && count%2==1) {
                currentLine.setLength(currentLine.length()-1);
                String nextLine = br.readLine();
                if (nextLine != null) {
                    currentLine.append(nextLine);
                    lineOffset++;
                }
            }
            line = currentLine.toString();
            // Trimming first means an indented "#" still marks the whole line as a comment.
            line = line.trim();
			if (!line.startsWith(commentChar) && line.length()>0) {
            	// Trailing comments are removed before variables are replaced, so a '#' coming
            	// from a variable value does not cut the line.
            	line = removeTrainlingComments(line);
                if (vars != null)
					line = vars.replaceVars(line);
                // A handler returning false ends parsing after this line, and nothing later is
                // read.
                cont = handler.handleLine(line, lineNumber, vars);
                if (! cont) {
                	System.err.println("ScriptFileParser: Did not recognize this line: "); 
                	System.err.println(line);
                }
            }
            // The handler gets the number of the first physical line of a joined line, and
            // lineOffset skips the appended lines. If line 3 is continued onto 4, the next line is
            // reported as 5. Blank and comment lines are counted too.
            lineNumber+=lineOffset;
            lineOffset=1;
        }
    }
    
    public static String[] split(String line) {
        // The default separators are space and tab.
        return split(line, " \t");
    }
    
    public static List splitToList(String line, char sep) {
        List result = new ArrayList();
        // A null line gives an empty list; split itself needs a non-null line.
        if (line ==null) 
            return result;
        String[] elements = split(line, new String(new char[]{sep}));
        for (int i=0;i<elements.length;i++) 
            result.add(elements[i]);
        return result;
    }
    
    public static String[] split(String line, char sep) {
        return split(line, new String(new char[]{sep}));
    }
    
    
    private static final int STATE_NORMAL = 0;
    private static final int STATE_INSIDE_QUOTE = 1;
    private static final int STATE_ESCAPE = 2;
    private static final int STATE_ESCAPE_QUOTE = 3;
    
    /**
     * Split string by seperator characters. Double Quotes for substrings can be used to escape seperator characters or
     * make substrings longer than one word.
     * Escaping with \ is allowed even inside double quotes.
     * @param lineToSplit String to split up
     * @param seps Seperator characters
     * @return String[]
     */
    public static String[] split(final String lineToSplit, String seps) {
        String line = lineToSplit;
        if (seps == null || seps.length() == 0) {
            throw new IllegalArgumentException("At least one separation character needs to be provided.");
        }
        // Appending the first separator lets the separator branch below flush the last token.
        line = line + seps.charAt(0);
        //ensure last word is also added to result
        char[] chars = line.toCharArray();
        int state=STATE_NORMAL;
        List arguments = new ArrayList();
        StringBuffer arg = new StringBuffer();
        for (int i=0;i<chars.length;i++) {
            if (chars[i]=='\"' && state==STATE_NORMAL) {
                state=STATE_INSIDE_QUOTE;
            }
            else if (chars[i]=='\"' && state==STATE_INSIDE_QUOTE) {
                state=STATE_NORMAL;
            }
            else if (seps.indexOf(chars[i])!=-1 && state==STATE_NORMAL) {
                // Tokens are trimmed and empty ones dropped, so blanks at the ends of a quoted
                // token are lost and an empty quote yields no token. Quote characters are never
                // copied, and a quote may open mid-token: a"b c"d gives "ab cd".
                String s = arg.toString().trim();
                if (s.length() > 0)
                    arguments.add(s);
                arg = new StringBuffer();
            }
            else if (chars[i]=='\\' && state==STATE_NORMAL) {
                // A backslash makes the next character literal, including a separator or a quote;
                // charToEscape turns n, r, t and f into control characters.
                state = STATE_ESCAPE;
            }
            else if (chars[i]=='\\' && state==STATE_INSIDE_QUOTE) {
                state = STATE_ESCAPE_QUOTE;
            }
            else if (state==STATE_ESCAPE) {
                arg.append(charToEscape(chars[i]));
                state = STATE_NORMAL;
            }
            else if (state==STATE_ESCAPE_QUOTE) {
                arg.append(charToEscape(chars[i]));
                state = STATE_INSIDE_QUOTE;
            }
            else {
                arg.append(chars[i]);
            }
        }        
        return (String[])arguments.
                toArray(new String[arguments.size()]);
    }


    private static char charToEscape(char c) {
        char result;
        
        // Any other character is returned as it is, so a backslash, a quote or '#' after the
        // escape char yields just that character.
        switch (c) {
            case 'f':
                result = '\f';
                break;
            case 'n':
                result = '\n';
                break;
            case 'r':
                result = '\r';
                break;
            case 't':
                result = '\t';
                break;
            default: 
                result = c;
                break;
        }
        return result;
    }



    /**
     * Take a string and split it to a multi line string regarding the length of each line. To break lines after a 
     * word a maximum length of DEFAULT_LINEWIDTH ist used.
     *  
     * @param line Line to split up.
     * @return String
     */
    public static String splitLine(String line, String nl) {
        return splitLine(line, DEFAULT_LINEWIDTH, DEFAULT_LINEWIDTH, 0, 0, nl);
    }
 /**
     * Take a string and split it to a multi line string regarding the length of each line. To break lines after a 
     * word a maximum length of variabled ist used.
     *  
     * @param line Line to split up.
     * @return String
     */
   public static String splitLine(String line, int maxWidth, String nl) {
        return splitLine(line, maxWidth, maxWidth, 0, 0, nl);
    }
    
    /**
     * Take a string and split it to a multi line string regarding the length of each line. To break lines after a 
     * word a maximum length of variabled ist used.
     *  
     * @param line Line to split up.
     * @return String
     */
   public static String splitLine(String line, int maxWidth, int minWidth, String nl) {
        return splitLine(line, maxWidth, maxWidth, minWidth, minWidth, nl);
    }
    


   /**
    * Take a string and split it to a multi line string regarding the length of each line. 
    * @param lineToSplit Line to split up.
    * @return String
    */
  public static String splitLine(final String lineToSplit, int firstMaxWidth, int maxWidth, int firstMinWidth, int minWidth, String nl) {
        String line = lineToSplit;
        int max = firstMaxWidth;
        int min = firstMinWidth;
        StringBuffer result = new StringBuffer(line.length()+10);
        // A line that fits is returned unchanged, with no nl added.
        if (line.length()<=max) return line;
        boolean cut=false;
        while (line.length()> max) {
            char[] chars = line.toCharArray();
            // Breaks are searched from max down to min. A break after the space at k keeps the
            // space and adds the escape char and nl, which is the form parse joins back. With max
            // 10, "aaaa bbbb cccc" gives "aaaa bbbb \" then nl then "cccc".
            for (int k = max;k >= min; k--) {
                char c = chars[k];
                if (c == ' ') {
                    result.append(line.substring(0,k+1));
                    result.append(ESCAPE_CHAR);
                    result.append(nl);
                    line = line.substring(k+1);
                    cut = true;
                    break;
                }
            }
            if (!cut) {
                // With no space in range, a hard cut at max-1 is moved left until neither the last
                // kept character nor the first moved one is a backslash. A piece ending in a
                // backslash would give parse an even count, and it would not join the lines. If
                // the cut reaches 0, the rest stays unbroken.
                int pos = max-1;
                while (pos>=1 && (chars[pos]==ESCAPE_CHAR || chars[pos-1]==ESCAPE_CHAR)) pos--;
                if (pos==0) break;
                result.append(line.substring(0,pos));
                result.append(ESCAPE_CHAR);
                result.append(nl);
                line = line.substring(pos);
            }
            cut = false;
            // Only the first output line uses the first widths; all later lines use maxWidth and
            // minWidth.
            max = maxWidth;
            min = minWidth;
        }
        result.append(line);
        return result.toString();
    }
    
    public static String unescapeSpecialChars(String text) {
    	 char[] chars = text.toCharArray();
         StringBuffer result = new StringBuffer(chars.length);
        int state=STATE_NORMAL;
        for (int i=0;i<chars.length;i++)	{
            // This reverses escapeSpecialChars. After a backslash, r, n, f and t become control
            // characters, and any other character, including a backslash or '#', is kept without
            // the backslash. A lone trailing backslash is dropped.
            if (chars[i]=='\\' && state==STATE_NORMAL) {
                state = STATE_ESCAPE;
            }
            else if (chars[i]=='\\' && state==STATE_ESCAPE) {
                result.append('\\');
				state = STATE_NORMAL;
            }
            else if (chars[i]=='r' && state==STATE_ESCAPE) {
                result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
            }
            else if (chars[i]=='n' && state==STATE_ESCAPE) {
                result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
            }
            else if (chars[i]=='f' && state==STATE_ESCAPE) {
                result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
            }
            else if (chars[i]=='t' && state==STATE_ESCAPE) {
                result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
            }
            else if (chars[i]=='#' && state==STATE_ESCAPE) {
                result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
            } else {
                result.append(chars[i]);
				state = STATE_NORMAL;
            }
        }  
        return result.toString();
    }
    
    public static String escapeSpecialChars(String text) {
    	return escapeSpecialChars(text, null);
    }
    /**
     * @param text text to modify
     * @param filterChars additional characters to escape. Can be null to escape only the standard escapable characters
     * @return The escaped String.
     */
    public static String escapeSpecialChars(String text, String filterChars) {
        char[] chars = text.toCharArray();
        // The capacity allows 20% growth for escapes, and the buffer grows further if needed.
        StringBuffer result = new StringBuffer(chars.length*120/100);
        for (int i=0;i<chars.length;i++)	{
            if (chars[i]=='\r') {
            	result.append(ESCAPE_CHAR);
            	result.append('r');
            }
            else if (chars[i]=='\n') {
            	result.append(ESCAPE_CHAR);
            	result.append('n');
            }
            else if (chars[i]=='\f') {
            	result.append(ESCAPE_CHAR);
            	result.append('f');
            }
            else if (chars[i]=='\t') {
            	result.append(ESCAPE_CHAR);
            	result.append('t');
            }
            else if (chars[i]==COMMENT_CHAR) {
            	result.append(ESCAPE_CHAR);
            	result.append(COMMENT_CHAR);
            }
            else if (chars[i]==ESCAPE_CHAR) {
            	result.append(ESCAPE_CHAR);
            	result.append(ESCAPE_CHAR);
            }
            else if (filterChars != null && filterChars.indexOf(chars[i])>=0) {
            	result.append(ESCAPE_CHAR); result.append(chars[i]);
            } else {
                result.append(chars[i]);
            }
        }
        return result.toString();
    }
    private static String removeTrainlingComments(String input) {
        char[] chars = input.toCharArray();
        StringBuffer result = new StringBuffer(chars.length);
        int state=STATE_NORMAL;
        for (int j=0;j<chars.length;j++){
            // Escape state is tracked only to find the first unescaped '#', and backslashes stay
            // in the output. "a \# b # c" gives "a \# b". In "a \\# b" the pair is a literal
            // backslash, so the '#' starts a comment.
            if (chars[j]==ESCAPE_CHAR && state==STATE_NORMAL) {
                state = STATE_ESCAPE;
            } else if (chars[j]==ESCAPE_CHAR && state==STATE_ESCAPE) {
                state = STATE_NORMAL;
            } else if (chars[j]==COMMENT_CHAR && state==STATE_NORMAL) {
                 break;				
            } else {
                 state = STATE_NORMAL;
            }
            result.append(chars[j]);
        }
        return result.toString().trim();
    }
    
    /**
     * 
     * Handler interface for line based processing of a text file.
     *
     */
    public static interface LineHandler {
        /**
         * Passes a line to implementing classes.
         * 
         * @param line a line of the parsed text
         * @param lineNumber the number of the line in the parsed text
         * @param vars an instance of Variables
         * @throws IOException
         * @return boolean indicating whether to continue or not
         */
        public boolean handleLine(String line, int lineNumber, Variables vars) throws IOException;
    }
}

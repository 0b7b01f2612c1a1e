/*
 * Shows text output in a read-only styled text pane below a caller-supplied toolbar, with a size
 * cap, regular-expression search highlighting and saving to a file. Each print call appends text
 * to the document, keeping at most the last MAX_TEXT_LEN characters and prefixing a truncation
 * notice when text was cut. While a search pattern is set, matches are inserted highlighted and
 * their document offsets are recorded in searchPositions, and each trim or notice insert shifts
 * those offsets to stay on the same characters. setSearchPattern prints the whole current text
 * again under the new pattern, and the next and previous methods step currentSearchIndex through
 * the recorded matches and select them.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class VmPrintOutputPanel extends JPanel {
   
   private final static String COM_SAP_JVMMONGUI_MAXTEXTSIZE = "com.sap.jvmmongui.maximumtextsize";
   /**
    * Read from the system property named above, with a default of 3000000 characters; zero or a
    * negative value turns off every truncation check in print.
    */
   private final static int MAX_TEXT_LEN = Integer.getInteger(COM_SAP_JVMMONGUI_MAXTEXTSIZE, 3000000);
   /**
    * The first number is the input length before cutting, e.g. "output of 3500000 bytes truncated
    * to 3000000".
    */
   private final static String JVMMON_OUTPUT_TRUNCATED_FORMAT = 
      "jvmmon: output of %d bytes truncated to %d ....\n"
      + "        could be extended using -Dcom.sap.jvmmongui.maximumtextsize=<new size>\n\n";
   /**
    * Installed in the pane while print edits the real document, so the pane is not attached to it
    * during the inserts and removals; as a static field it is shared by all panels of this class.
    */
   private final static Document BLANK = new DefaultStyledDocument();
   
   /**
    * Half-open range [startPos, endPos) of a match, relative to one printed text, or to the whole
    * document once stored in searchPositions.
    */
   private final class TextPart {
      TextPart(int start, int end) {
         startPos = start;
         endPos   = end;
      }
      
      int startPos = 0;
      int endPos   = -1;
   }
   
   private JToolBar outputToolBar;
   private JTextPane textOutput;
   
   /**
    * Null means no highlighting; otherwise a case-insensitive regular expression applied to each
    * printed text.
    */
   private String searchPattern = null;
   /**
    * Index into searchPositions of the selected match, or -1 when there is none; it can be 0 while
    * searchPositions is empty, if the pattern matched only empty strings.
    */
   private int currentSearchIndex = -1;
   /**
    * Document offsets of all highlighted matches still in the document, in print order.
    */
   private ArrayList<TextPart> searchPositions = new ArrayList<TextPart>();

   private SimpleAttributeSet highlightAttr = new SimpleAttributeSet();
   
   public VmPrintOutputPanel(JToolBar toolbar) {
      super(new BorderLayout());
      setLocale(Locale.US);
      
      outputToolBar = toolbar;

      textOutput = new JTextPane();
      textOutput.setPreferredSize(new Dimension(100, 100));
      textOutput.setEditable(false);
      textOutput.setCaretPosition(0);
      textOutput.setMargin(new Insets(5, 5, 5, 5));
      // Caret and selection are forced visible so that matches selected by focusCurrentSearchPos
      // show in the non-editable pane.
      textOutput.getCaret().setSelectionVisible(true);
      textOutput.getCaret().setVisible(true);
      textOutput.setFont(new Font("Monospaced", textOutput.getFont().getStyle(), textOutput.getFont().getSize()));
      textOutput.setBorder(BorderFactory.createEmptyBorder());
      JScrollPane paneScrollPane = new JScrollPane(textOutput);
      paneScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      paneScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      paneScrollPane.setMinimumSize(new Dimension(10, 10));
      
      add(outputToolBar, BorderLayout.NORTH);
      add(paneScrollPane);

      StyleConstants.setBold(highlightAttr, true);
      StyleConstants.setForeground(highlightAttr, Color.red);
      StyleConstants.setBackground(highlightAttr, Color.yellow);
      
      setBorder(BorderFactory.createEmptyBorder());
   }
   
   /**
    * When outText is longer than MAX_TEXT_LEN, only its last MAX_TEXT_LEN characters are kept;
    * with a limit of 10, a 15-character text keeps characters 5 to 14. Without a pattern, a
    * newline is appended after the text. With a pattern, the text goes in as alternating plain and
    * highlighted runs.
    */
   public void print(String outText) {
      boolean truncated = false;

      String text = outText;
      int length = text.length();
      if (MAX_TEXT_LEN > 0 && length > MAX_TEXT_LEN) {
         text = outText.substring(length - MAX_TEXT_LEN, length);
         truncated = true;
      }

      Document doc = textOutput.getDocument();
      // The finally block always reattaches doc, even after a BadLocationException.
      textOutput.setDocument(BLANK);
      try {
         if (searchPattern == null) {
            doc.insertString(doc.getLength(), text + "\n", null);
         } else {
            ArrayList<TextPart> textSearchParts = calculateSearchParts(text, searchPattern);
            // Match offsets are relative to text; adding the document length before appending
            // turns them into document offsets, e.g. a match at 3..6 appended to a 100-character
            // document is stored as 103..106.
            int docPosOffset = doc.getLength();

            int lastEndPos = 0;
            for (TextPart part : textSearchParts) {
               int start = part.startPos;
               int end   = part.endPos;

               if (start > lastEndPos) {
                  String regularPart = text.substring(lastEndPos, start);
                  doc.insertString(doc.getLength(), regularPart, null);
               }
               
               // Empty matches produce no highlighted run and no stored position, but they still
               // advance lastEndPos.
               if (end > start) {
                  String matchPart = text.substring(start, end);
                  doc.insertString(doc.getLength(), matchPart, highlightAttr);
                  searchPositions.add(new TextPart(start + docPosOffset, end + docPosOffset));
               }
                  
               lastEndPos = end;
            }
            
            if (lastEndPos < text.length()) { 
               String regularPart = text.substring(lastEndPos);  
               doc.insertString(doc.getLength(), regularPart, null);
            }
               
            // Only the first print after a pattern is set selects the first match; later prints
            // keep the current position.
            if (currentSearchIndex < 0 && !textSearchParts.isEmpty()) {
               currentSearchIndex = 0;
            }
         }

         // The limit applies to the whole document, so old output is dropped from the front; e.g.
         // 2500000 existing plus 800000 new characters removes 300000.
         if (MAX_TEXT_LEN > 0 && doc.getLength() > MAX_TEXT_LEN) {
            int oversize = doc.getLength() - MAX_TEXT_LEN;
            doc.remove(0, oversize);
            shiftSearchPositions(-oversize);
            truncated = true;
         }
         
         if (truncated) {
            String notice = String.format(JVMMON_OUTPUT_TRUNCATED_FORMAT, length, MAX_TEXT_LEN);
            // The notice is inserted at offset 0 after trimming, so it is not counted against the
            // limit, and every stored offset moves right by its length.
            doc.insertString(0, notice, null);
            shiftSearchPositions(notice.length());
         }
      } catch (BadLocationException e) {
         e.printStackTrace();
         return;
      } finally {
         textOutput.setDocument(doc);
         // An empty selection at the document end puts the caret after the newest output.
         textOutput.select(doc.getLength(), doc.getLength());
         textOutput.getCaret().setVisible(true);
         textOutput.requestFocus();
      }
   }

   // moves stored search positions by delta and drops those that start before the document
   private void shiftSearchPositions(int delta) {
      ArrayList<TextPart> kept = new ArrayList<TextPart>();
      for (TextPart part : searchPositions) {
         if (part.startPos + delta >= 0) {
            kept.add(new TextPart(part.startPos + delta, part.endPos + delta));
         }
      }
      // Example: positions (2,5) and (8,11) shifted by -6 drop the first (start -4) and turn the
      // second into (2,5); removed is 1, so a current index of 1 becomes 0 and still points at the
      // same match.
      int removed = searchPositions.size() - kept.size();
      searchPositions = kept;
      if (currentSearchIndex >= 0) {
         // If the current match itself was dropped, the clamp to 0 makes the earliest surviving
         // match current.
         currentSearchIndex = kept.isEmpty() ? -1 : Math.max(0, currentSearchIndex - removed);
      }
   }

   /**
    * Returns non-overlapping, case-insensitive matches in text order; an invalid pattern gives an
    * empty list, so printing continues without highlighting.
    */
   private ArrayList<TextPart> calculateSearchParts(String text, String patternStr) {
      ArrayList<TextPart> parts = new ArrayList<TextPart>();
      
      Pattern pattern;
      try {
         pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
      }
      catch (Exception e) {
         return parts;
      }
      
      Matcher matcher = pattern.matcher(text);
      int lastMatchEnd = 0;
      
      // find(int) resets the matcher and searches from lastMatchEnd, so each search starts where
      // the previous match ended.
      while (matcher.find(lastMatchEnd)) {
         int currentMatch = matcher.start();
         
         if (currentMatch >= lastMatchEnd) {
            lastMatchEnd = matcher.end();
            parts.add(new TextPart(currentMatch, lastMatchEnd));
         }
         // An empty match does not move the search position, so step past it.
         if (matcher.end() == currentMatch) {
            // Example: pattern "x*" on "ab" gives empty parts at 0, 1 and 2, then stops here
            // because 2 equals the text length.
            if (lastMatchEnd >= text.length()) {
               break;
            }
            lastMatchEnd++;
         }
      }
      
      return parts;
   }
   
   /**
    * Also forgets the pattern, the current match and all stored positions.
    */
   public void clear()  {
      Document doc = textOutput.getDocument();
      try {
         doc.remove(0, doc.getLength());
      } catch (BadLocationException e) {
         e.printStackTrace();
      }

      currentSearchIndex = -1;
      searchPattern = null;
      searchPositions.clear();
   }
   
   /**
    * The text is printed again unless both old and new patterns are non-null and equal; the first
    * two checks ensure equals is reached only with a non-null argument.
    */
   public void setSearchPattern(String searchPattern) {
      boolean updateNeeded = (searchPattern == null && this.searchPattern != null);
      updateNeeded = updateNeeded || this.searchPattern == null;
      updateNeeded = updateNeeded || !searchPattern.equals(this.searchPattern);
      
      if (updateNeeded) {
         Document doc = textOutput.getDocument();      
         try {
            // The full document text, including any truncation notice, is printed again under the
            // new pattern, which rebuilds highlights and positions from scratch.
            String oldText = doc.getText(0, doc.getLength());
            clear();
            this.searchPattern = searchPattern;
            print(oldText);
         } catch (BadLocationException e) {
            e.printStackTrace();
         }
      }
      // Runs even when nothing changed, selecting the current match again.
      focusCurrentSearchPos();
   }

   public boolean hasSearchPos() {
      return currentSearchIndex >= 0;
   }
   
   public void focusCurrentSearchPos() {
      // nothing to select when the pattern has no match
      if (!hasSearchPos() || currentSearchIndex >= searchPositions.size()) {
         return;
      }
      TextPart currentMatch = searchPositions.get(currentSearchIndex);

      try {
         textOutput.getCaret().setSelectionVisible(true);
         textOutput.getCaret().setVisible(true);
         textOutput.select(currentMatch.startPos, currentMatch.endPos);
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      }
   }

   public boolean hasNextSearchPos() {
      return hasSearchPos() && currentSearchIndex + 1 < searchPositions.size();
   }
   
   public void nextSearchPos() {
      if (hasNextSearchPos()) {
         currentSearchIndex += 1;
         
         focusCurrentSearchPos();
      }
   }

   public boolean hasPreviousSearchPos() {
      // Does not call hasSearchPos; an index of -1 or 0 both give false.
      return currentSearchIndex > 0;
   }

   public void previousSearchPos() {
      if (hasPreviousSearchPos()) {
         currentSearchIndex -= 1;
         
         focusCurrentSearchPos();
      }
   }

   /**
    * If the file exists, the user chooses: Yes appends, Cancel returns without writing, and any
    * other answer writes from the start of the file. A write failure is shown in a warning dialog
    * instead of being thrown.
    */
   public void write(File file) {
      boolean append = false;

      if (file.exists()) {
         int result = JOptionPane.showConfirmDialog(this,
               "File " + file.getName() + " "
                     + Resources.getText("is already existing. Should the file be appended?"),
               Resources.getText("Question"), JOptionPane.YES_NO_CANCEL_OPTION);
         if (result == JOptionPane.YES_OPTION) {
            append = true;
         } else if (result == JOptionPane.CANCEL_OPTION) {
            return;
         }
      }

      try {
         FileWriter fw = new FileWriter(file, append);
         // The pane writes its document content through its editor kit.
         textOutput.write(fw);
         fw.close();
      } catch (IOException e) {
         JOptionPane.showMessageDialog(this, 
               Resources.getText("Saving print output failed for following reason:")
               + " " + e.getMessage(), 
               Resources.getText("Not saved"), 
               JOptionPane.WARNING_MESSAGE);
      }
   }
   
   public JTextPane getTextOutput() {
      return textOutput;
   }
}

package com.sap.jvm.tools.monitor.jvmmon2.gui;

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

/**
 * This panel shows the output of the selected VM
 * 
 */
public class VmPrintOutputPanel extends JPanel {
    /** property for maximal text length of the output */
    private static final String COM_SAP_JVMMONGUI_MAXTEXTSIZE = "com.sap.jvmmongui.maximumtextsize";
    /**
     * The limit is in characters, with a default of 3000000, and can be set by the system
     * property. Zero or a negative value turns truncation off.
     */
    private static final int MAX_TEXT_LEN = Integer.getInteger(COM_SAP_JVMMONGUI_MAXTEXTSIZE, 3000000);
    /**
     * The arguments are the incoming text length and the limit.
     */
    private static final String JVMMON_OUTPUT_TRUNCATED_FORMAT = "jvmmon: output of %d bytes truncated to %d ....\n        could be extended using -D" + COM_SAP_JVMMONGUI_MAXTEXTSIZE + "=<new size>\n\n";
    /**
     * This shared empty document is shown while the real one is edited, so the pane does not react
     * to each insert.
     */
    private static final Document BLANK = new DefaultStyledDocument();
    /** toolbar for this editor */
    private JToolBar outputToolBar;

    /** container for the text */
    private JTextPane textOutput;
    private String searchPattern = null;
    private int currentSearchIndex = -1;
    private ArrayList<TextPart> searchPositions = new ArrayList<TextPart>();

    private SimpleAttributeSet highlightAttr = new SimpleAttributeSet();

    /**
     * Holds offsets into the document; endPos is exclusive.
     */
    private final class TextPart {
        TextPart(int start, int end) {
            startPos = start;
            endPos = end;
        }

        int startPos = 0;
        int endPos = -1;
    }

    public VmPrintOutputPanel(JToolBar toolbar) {
        super(new BorderLayout());
        setLocale(Locale.US);

        outputToolBar = toolbar;

        textOutput = new JTextPane();
        textOutput.setPreferredSize(new Dimension(100, 100));
        textOutput.setEditable(false);
        textOutput.setCaretPosition(0);
        textOutput.setMargin(new Insets(5, 5, 5, 5));
        textOutput.getCaret().setSelectionVisible(true);
        textOutput.getCaret().setVisible(true);
        textOutput.setFont(new Font(Font.MONOSPACED, textOutput.getFont().getStyle(), textOutput.getFont().getSize()));
        textOutput.setBorder(BorderFactory.createEmptyBorder());

        // Show the scroll pane scrollbars as needed
        JScrollPane paneScrollPane = new JScrollPane(textOutput);
        paneScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        paneScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        paneScrollPane.setMinimumSize(new Dimension(10, 10));

        add(outputToolBar, BorderLayout.NORTH);
        add(paneScrollPane);

        // create font attributes to highlight search positions
        StyleConstants.setBold(highlightAttr, true);
        StyleConstants.setForeground(highlightAttr, Color.red);
        StyleConstants.setBackground(highlightAttr, Color.yellow);

        setBorder(BorderFactory.createEmptyBorder());
    }
    

    /**
     * Prints text to the text component
     * 
     * @param outText
     *            text
     */
    public void print(String outText) {
        boolean truncated = false;
        String text = outText;
        int length = text.length();
        if ((MAX_TEXT_LEN > 0) && (length > MAX_TEXT_LEN)) {
            // Only the last MAX_TEXT_LEN characters are kept; for example, 3000100 characters lose
            // the first 100.
            text = outText.substring(length - MAX_TEXT_LEN, length);
            truncated = true;
        }
        Document doc = textOutput.getDocument();
        // set blank document while the document is manipulated
        textOutput.setDocument(BLANK);
        try {
            if (searchPattern == null) {
                doc.insertString(doc.getLength(), text + "\n", null);
            } else {
                // Quoting makes the search text match literally, and calculateSearchParts compiles
                // it case-insensitively.
                ArrayList<TextPart> textSearchParts = calculateSearchParts(
                        text, Pattern.quote(searchPattern));
                // align with currently processed text
                int docPosOffset = doc.getLength();
                int lastEndPos = 0;
                for (TextPart part : textSearchParts) {
                    int start = part.startPos;
                    int end = part.endPos;
                    if (start > lastEndPos) {
                        // append regular part
                        String regularPart = text.substring(lastEndPos, start);
                        doc.insertString(doc.getLength(), regularPart, null);
                    }
                    // Empty matches add neither a highlight nor a search position.
                    if (end > start) {
                        // append match part
                        String matchPart = text.substring(start, end);
                        doc.insertString(doc.getLength(), matchPart,
                                highlightAttr);
                        searchPositions.add(
                                new TextPart(start + docPosOffset, end + docPosOffset));
                    }
                    lastEndPos = end;
                }
                if (lastEndPos < text.length()) {
                    // append regular text at the end
                    String regularPart = text.substring(lastEndPos);
                    doc.insertString(doc.getLength(), regularPart, null);
                }
                // The first match of a new pattern becomes current, and later prints keep the
                // current position.
                if ((currentSearchIndex < 0) && !searchPositions.isEmpty()) {
                    // set current search position to first entry in list
                    currentSearchIndex = 0;
                }
            }
            if ((MAX_TEXT_LEN > 0) && (doc.getLength() > MAX_TEXT_LEN)) {
                int oversize = doc.getLength() - MAX_TEXT_LEN;
                // Removes the oldest characters, so the document again holds at most MAX_TEXT_LEN
                // characters of output.
                doc.remove(0, oversize);
                shiftSearchPositions(-oversize);
                truncated = true;
            }
            if (truncated) {
                // The notice is inserted in front after trimming, so it is kept in addition to the
                // limit.
                String notice = String.format(JVMMON_OUTPUT_TRUNCATED_FORMAT, length,
                                MAX_TEXT_LEN);
                doc.insertString(0, notice, null);
                shiftSearchPositions(notice.length());
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
            // The finally block still restores the real document on this path.
            return;
        } finally {
            // reactivate document
            textOutput.setDocument(doc);
            // set caret position at end and programatically set focus to print
            // panel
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
        int removed = searchPositions.size() - kept.size();
        searchPositions = kept;
        if (currentSearchIndex >= 0) {
            currentSearchIndex = kept.isEmpty() ? -1 : Math.max(0, currentSearchIndex - removed);
        }
    }

    // search for all occurrences of searchStr in text
    // -> textToSearch will be copied into result parts
    // -> searchStr will be highlighted in result parts
    private ArrayList<TextPart> calculateSearchParts(String text, String patternStr) {
        // Each find restarts at the end of the previous match, so parts never overlap and come in
        // ascending order. A pattern that fails to compile gives no parts.
        ArrayList<TextPart> parts = new ArrayList<TextPart>();

        Pattern pattern;
        try {
            pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            // ignore invalid text
            return parts;
        }
        Matcher matcher = pattern.matcher(text);
        int lastMatchEnd = 0;
        while (matcher.find()) {
            int currentMatch = matcher.start();
            if (currentMatch >= lastMatchEnd) {
                lastMatchEnd = matcher.end();
                parts.add(new TextPart(currentMatch, lastMatchEnd));
            }
        }
        return parts;
    }

    /**
     * Clears the text component
     */
    public void clear() {
        Document doc = textOutput.getDocument();
        try {
            doc.remove(0, doc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // Search state is reset together with the text, because searchPositions hold offsets into
        // the removed text.
        currentSearchIndex = -1;
        searchPattern = null;
        searchPositions.clear();
    }

    /**
     * Sets the text to search within this text component.
     * Each time the search text changes, the whole text will be rewritten 
     * @param searchPattern string to search for
     */
    public void setSearchPattern(String searchPattern) {
        // The equals call below is reached only when both the new and the current pattern are
        // non-null. A changed pattern clears the pane and prints the saved text again, so
        // highlights and positions are rebuilt from offset 0.
        boolean updateNeeded = (searchPattern == null) && (this.searchPattern != null);
        updateNeeded = updateNeeded || this.searchPattern == null;
        updateNeeded = updateNeeded || !searchPattern.equals(this.searchPattern);
        if (updateNeeded) {
            // save current text
            Document doc = textOutput.getDocument();
            try {
                String oldText = doc.getText(0, doc.getLength());
                clear();
                // Set only after clear, which resets the pattern to null.
                this.searchPattern = searchPattern;
                // restore text
                print(oldText);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        focusCurrentSearchPos();
    }

    /**
     * Indicates if a search position could be used for the text component
     * @return true if a search position could be used
     */
    public boolean hasSearchPos() {
        return currentSearchIndex >= 0;
    }
    
    /**
     * Focus to current position
     */
    public void focusCurrentSearchPos() {

        // Without a current match, the caret and the selection are hidden.
        if (currentSearchIndex == -1) {
            textOutput.getCaret().setSelectionVisible(false);
            textOutput.getCaret().setVisible(false);
            return;
        }
        
        // get current position
        TextPart currentMatch = this.searchPositions.get(currentSearchIndex);

        // set focus for text component and select occurence
        try {
            textOutput.getCaret().setSelectionVisible(true);
            textOutput.getCaret().setVisible(true);
            textOutput.select(currentMatch.startPos, currentMatch.endPos);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Indicates if next search position could be used for the text component
     * @return true if a next search position could be used
     */
    public boolean hasNextSearchPos() {
        // True only while a current position exists and another one follows it.
        return hasSearchPos() && (currentSearchIndex + 1 < searchPositions.size());
    }

    /**
     * Proceeds to the next search position
     */
    public void nextSearchPos() {
        if (hasNextSearchPos()) {
        	// increase current position
        	++currentSearchIndex;
            focusCurrentSearchPos();
        }
    }
    
    /**
     * Indicates if previous search position could be used for the text component
     * @return true if a previous search position could be used
     */
    public boolean hasPreviousSearchPos() {
        return currentSearchIndex > 0;
    }

    /**
     * Proceeds to the previous search position
     */
    public void previousSearchPos() {
        if (hasPreviousSearchPos()) {
            --currentSearchIndex;
            focusCurrentSearchPos();
        }
    }
    
    /**
     * Writes the text of the text editor to a file
     * 
     * @param file file to write contents to
     */
    public void write(File file) {
        boolean append = false;
        if (file.exists()) {
            int result = JOptionPane.showConfirmDialog(this,
                    "File " + file.getName() + " "
                            + Resources.getText("is already existing. Should the file be appended?"),
                    Resources.getText("Question"), JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes appends and Cancel aborts. Any other answer overwrites the file, including No or
            // closing the dialog.
            if (result == JOptionPane.YES_OPTION) {
                append = true;
            }
            else {
                if (result == JOptionPane.CANCEL_OPTION) {
                    return;
                }
            }
        }

        try {
            FileWriter fw = new FileWriter(file, append);
            // Writes the pane's text as shown, including any truncation notice.
            textOutput.write(fw);
            fw.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                    Resources.getText("Saving print output failed for following reason:") + " "+ e.getMessage(),
                    Resources.getText("Not saved"), JOptionPane.WARNING_MESSAGE);
        }
    }

    public JTextPane getTextOutput() {
        return textOutput;
    }
}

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

/**
 *         This class represents a panel with all informations stored in the
 *         print output file.
 */
public class VmPrintOutputPanel extends JPanel {

	private static final String COM_SAP_JVMMONGUI_MAXTEXTSIZE = "com.sap.jvmmongui.maximumtextsize";
	/**
	 * System property value is in characters. Zero or a negative value disables both truncation
	 * steps below.
	 */
	private final static int MAX_TEXT_LEN = Integer.getInteger(COM_SAP_JVMMONGUI_MAXTEXTSIZE, 800 * 1000);
	private final static String JVMMON_OUTPUT_TRUNCATED = "jvmmon: output truncated ....\n\n";

	/**
	 * Shared empty document swapped in so the pane is detached from doc while it is edited. The
	 * finally block always reattaches doc.
	 */
	private final static Document BLANK = new DefaultStyledDocument();

	/**
	 * The toolbar related to the output.
	 */
	private JToolBar outputToolBar;

	/**
	 * The text pane for the output.
	 */
	private JTextPane textOutput;

	/**
	 * value of the search text field
	 */
	private String searchPattern = null;

	/**
	 * Index of the current match for the search pattern
	 */
	private int currentSearchIndex = -1;

	/**
	 * The positions of all matches of the search pattern in the document
	 */
	private ArrayList<TextPart> searchPositions = new ArrayList<TextPart>();

	/**
	 * Attributes for highlighting the matches of the search pattern
	 */
	private SimpleAttributeSet highlightAttr = new SimpleAttributeSet();

	/**
	 * Represents (part of) a document with start and end-position
	 */
	private final class TextPart {
		/**
		 * Positions are document offsets, with end exclusive.
		 */
		TextPart(int start, int end) {
			startPos = start;
			endPos = end;
		}

		int startPos = 0;
		int endPos = -1;
	}

	/**
	 * Constructs new panel at the bottom of JVM Monitor for print output.
	 * 
	 * @param toolbar
	 *            the toolbar
	 */
	public VmPrintOutputPanel( final JToolBar toolbar ) {
		super( new BorderLayout() );
		setLocale( Locale.US );

		outputToolBar = toolbar;

		textOutput = new JTextPane();
		textOutput.setPreferredSize( new Dimension( 100, 100 ) );
		textOutput.setEditable( false );
		textOutput.setCaretPosition( 0 );
		textOutput.setMargin( new Insets( 5, 5, 5, 5 ) );
		textOutput.getCaret().setSelectionVisible( true );
		textOutput.getCaret().setVisible( true );
		textOutput.setFont( new Font( Font.MONOSPACED, textOutput.getFont()
				.getStyle(), textOutput.getFont().getSize() ) );
		textOutput.setBorder( BorderFactory.createEmptyBorder() );
		JScrollPane paneScrollPane = new JScrollPane( textOutput );
		paneScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		paneScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		paneScrollPane.setMinimumSize( new Dimension( 10, 10 ) );
		add( outputToolBar, BorderLayout.NORTH );
		add( paneScrollPane );

		StyleConstants.setBold( highlightAttr, true );
		StyleConstants.setForeground( highlightAttr, Color.red );
		StyleConstants.setBackground( highlightAttr, Color.yellow );

		setBorder( BorderFactory.createEmptyBorder() );
	}

	/**
	 * Appends the specified text to the output text area.
	 * 
	 * @param outText
	 *            text to show
	 */
	public void print( String outText ) {
		boolean truncated = false;
		String text = outText;
		int length = text.length();
		if ( MAX_TEXT_LEN > 0 ) {
			if ( length > MAX_TEXT_LEN ) {
				// Keeps the newest MAX_TEXT_LEN characters. For example, a cap of 10 on 25
				// characters keeps characters 15 to 24.
				text = outText.substring( length - MAX_TEXT_LEN, length );
				truncated = true;
			}
		}
		Document doc = textOutput.getDocument();
		textOutput.setDocument( BLANK );

		try {
			if ( searchPattern == null ) {
				doc.insertString( doc.getLength(), text + "\n", null );
			} else {
				ArrayList<TextPart> textSearchParts = calculateSearchParts( text, searchPattern );
				// Match offsets within text are shifted by the prior document length to become
				// document offsets.
				int docPosOffset = doc.getLength();
				int lastEndPos = 0;
				for ( TextPart part : textSearchParts ) {
					int start = part.startPos;
					int end = part.endPos;
					if ( start > lastEndPos ) {
						String regularPart = text.substring( lastEndPos, start );
						doc.insertString( doc.getLength(), regularPart, null );
					}
					if ( end > start ) {
						String matchPart = text.substring( start, end );
						doc.insertString( doc.getLength(), matchPart, highlightAttr );
						// searchPositions grows across print calls; truncation drops the cut-off ones.
						searchPositions.add( new TextPart( start + docPosOffset, end + docPosOffset ) );
					}
					lastEndPos = end;
				}
				if ( lastEndPos < text.length() ) {
					String regularPart = text.substring( lastEndPos );
					doc.insertString( doc.getLength(), regularPart, null );
				}

				// If there are search matches and no current one yet,
				// then set current index to the first search position
				if ( currentSearchIndex < 0 && !searchPositions.isEmpty() ) {
					currentSearchIndex = 0;
					focusCurrentSearchPos();
				}
			}

			if ( MAX_TEXT_LEN > 0 ) {
				// Oldest output is removed from the front. For example, a length of 800050 with
				// the default cap removes the first 50 characters.
				if ( doc.getLength() > MAX_TEXT_LEN ) {
					int oversize = doc.getLength() - MAX_TEXT_LEN;
					doc.remove( 0, oversize );
					shiftSearchPositions( -oversize );
					truncated = true;
				}
			}
			if ( truncated ) {
				// The notice is inserted after trimming, so the document can exceed the cap by the
				// notice's length.
				doc.insertString( 0, JVMMON_OUTPUT_TRUNCATED, null );
				shiftSearchPositions( JVMMON_OUTPUT_TRUNCATED.length() );
			}
		} catch ( BadLocationException e ) {
			e.printStackTrace();
		} finally {
			textOutput.setDocument( doc );
		}
	}

	// moves stored search positions by delta and drops those that start before the document
	private void shiftSearchPositions( int delta ) {
		ArrayList<TextPart> kept = new ArrayList<TextPart>();
		for ( TextPart part : searchPositions ) {
			if ( part.startPos + delta >= 0 ) {
				kept.add( new TextPart( part.startPos + delta, part.endPos + delta ) );
			}
		}
		int removed = searchPositions.size() - kept.size();
		searchPositions = kept;
		if ( currentSearchIndex >= 0 ) {
			currentSearchIndex = kept.isEmpty() ? -1 : Math.max( 0, currentSearchIndex - removed );
		}
	}

	/**
	 * Calculate all parts of the text matching the search pattern
	 * 
	 * @param text
	 *            text to search
	 * @param patternStr
	 *            search pattern
	 * @return array-list containing all matching parts of the text
	 */
	private ArrayList<TextPart> calculateSearchParts( String text, String patternStr ) {
		ArrayList<TextPart> parts = new ArrayList<TextPart>();
		Pattern pattern;
		try {
			// An invalid pattern yields no matches, so the text is printed unhighlighted. Matching
			// is case-insensitive.
			pattern = Pattern.compile( patternStr, Pattern.CASE_INSENSITIVE );
		} catch ( Exception e ) {
			return parts;
		}
		Matcher matcher = pattern.matcher( text );
		int lastMatchEnd = 0;
		// find(int) throws past the text length, hence the bound. An empty match at the end pushes
		// lastMatchEnd past the length and ends the loop.
		while ( lastMatchEnd <= text.length() && matcher.find( lastMatchEnd ) ) {
			int currentMatch = matcher.start();
			if ( currentMatch >= lastMatchEnd ) {
				lastMatchEnd = matcher.end();
				parts.add( new TextPart( currentMatch, lastMatchEnd ) );
				// step past an empty match so the search moves on
				if ( lastMatchEnd == currentMatch ) {
					lastMatchEnd++;
				}
			}
		}
		return parts;
	}

	/**
	 * Clear the Monitor Output
	 */
	public void clear() {
		Document doc = textOutput.getDocument();
		try {
			doc.remove( 0, doc.getLength() );
		} catch ( BadLocationException e ) {
			e.printStackTrace();
		}
		currentSearchIndex = -1;
		searchPattern = null;
		searchPositions.clear();
	}

	/**
	 * Set a new search pattern and search in the current output
	 * 
	 * @param searchPattern
	 *            New search pattern or null to remove selection
	 */
	public void setSearchPattern( String searchPattern ) {
		// Updates when the pattern is removed, when none was set, or when it changed. Setting the
		// same pattern again does nothing.
		boolean updateNeeded = searchPattern == null && this.searchPattern != null;
		updateNeeded = updateNeeded || this.searchPattern == null;
		updateNeeded = updateNeeded || !searchPattern.equals( this.searchPattern );
		if ( updateNeeded ) {
			Document doc = textOutput.getDocument();
			try {
				String oldText = doc.getText( 0, doc.getLength() );

				// clear() resets searchPattern to null, so the new pattern must be assigned after
				// it and before reprinting.
				clear();

				this.searchPattern = searchPattern;

				print( oldText );
			} catch ( BadLocationException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return true if current search position is set
	 */
	public boolean hasSearchPos() {
		return currentSearchIndex >= 0;
	}

	/**
	 * Make current search position visible (selected)
	 */
	public void focusCurrentSearchPos() {
		// Precondition: currentSearchIndex must be a valid index. Callers check it before calling.
		TextPart currentMatch = searchPositions.get( currentSearchIndex );
		try {
			this.textOutput.getCaret().setSelectionVisible( true );
			this.textOutput.getCaret().setVisible( true );
			this.textOutput.select( currentMatch.startPos, currentMatch.endPos );
		} catch ( IllegalArgumentException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * @return true if a following search position is set = {@link #hasSearchPos()} && further search positions exist
	 *         below
	 */
	public boolean hasNextSearchPos() {
		return hasSearchPos() && currentSearchIndex + 1 < searchPositions.size();
	}

	/**
	 * Try to focus the next search position in the output
	 */
	public void nextSearchPos() {
		if ( hasNextSearchPos() ) {
			currentSearchIndex++;
			focusCurrentSearchPos();
		}
	}

	/**
	 * @return true if an above search position is set = {@link #hasSearchPos()} && further search positions exist above
	 *         this one
	 */
	public boolean hasPreviousSearchPos() {
		// An index above 0 also implies hasSearchPos().
		return currentSearchIndex > 0;
	}

	/**
	 * Try to focus the previous search position in the output
	 */
	public void previousSearchPos() {
		if ( hasPreviousSearchPos() ) {
			currentSearchIndex--;
			focusCurrentSearchPos();
		}
	}

	/**
	 * Write the content of the text pane to the specified file.
	 * 
	 * @param file
	 *            the file to use
	 */
	public void write( File file ) {
		boolean append = false;

		/*
		 * If file exists, ask whether to append to it.
		 */
		if ( file.exists() ) {

			int result =
				JOptionPane.showConfirmDialog( this, "File " + file.getName() + " "
					+ Resources.getText( "is already existing. Should the file be appended?" ),
					Resources.getText( "Question" ), JOptionPane.YES_NO_CANCEL_OPTION );

			if ( result == JOptionPane.CANCEL_OPTION ) {
				return;
			}

			// Yes appends, while No rewrites the file from the start.
			append = result == JOptionPane.YES_OPTION;

		}

		try {

			FileWriter fw = new FileWriter( file, append );
			textOutput.write( fw );
			fw.close();

		} catch ( IOException e ) {

			JOptionPane.showMessageDialog( this, Resources.getText( "Saving print output failed for following reason:" )
				+ " " + e.getMessage(), Resources.getText( "Not saved" ), JOptionPane.WARNING_MESSAGE );
		}
	}

	/**
	 * Get the text output panel as a JTextComponent.
	 * 
	 * @return a JTextComponent with the text output
	 */
	public JTextPane getTextOutput() {
		return textOutput;
	}
}

package com.sap.jvm.profiling.ui.viewer;

import com.sap.jvm.profiling.ui.swt.CursorCache;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class is used for text output with styles. Allowed styles
 * - text with different font sizes
 * - headers
 * - buttons etc with tooltip
 */
public class StyledViewer extends StyledText implements PaintObjectListener {

	/**
	 * This interface is used to process action of Link or Control enteties inside Builder.
	 */
	public interface ControlListener {
		/** 
		 * Return true if the control is stretched to the full client width.
		 * @return
		 */
		boolean strechedWidth();

		/**
	     * Return non-empty string if this item processed by "Copy to clipboard" action.
	     * @return
	     */
	    String getClipBoardText();

		/**
		 * Change selection of current item
		 */
		void setSelection(boolean selected);
	}
	
	/**
	 * Font for building application complex description(header)
	 */
	private final Font MAIN_HEADER_FONT;

	/**
	 * Font for building application section description
	 */
	private final Font HEADER_FONT;

	/**
	 * U+FFFC, the object replacement character. Each image, link, control, space or separator
	 * takes exactly one of these in the text.
	 */
	private final String CMP = "\uFFFC";
	private final char CMP_char = CMP.charAt(0);

	/**
	 * Map caret position to additional object (Image, Controls or separator string)
	 */
	private Map<Integer /* caretPos */, Object> styledData = new LinkedHashMap<Integer, Object>();

	/**
	 * Control listeners
	 */
	private Map<Control, ControlListener> listeners = new LinkedHashMap<Control, ControlListener>();

	public StyledViewer(Composite parent) {
		// The style bits are distinct, so + gives the same value as |.
		super(parent, SWT.MULTI + SWT.READ_ONLY + SWT.WRAP + SWT.H_SCROLL + SWT.V_SCROLL);
		FontData data = getFont().getFontData()[0];
		MAIN_HEADER_FONT = new Font(parent.getDisplay(), new FontData(data.getName(), data.getHeight() + 3, SWT.BOLD));
		HEADER_FONT = new Font(parent.getDisplay(), new FontData(data.getName(), data.getHeight() + 2, SWT.BOLD));
		// No caret is shown, but its offset still serves as the insertion point.
		setCaret(null);
		addPaintObjectListener(this);
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Repainting moves in-place widgets and resizes separators and stretched controls
				// to the new width.
				redraw();
			}
		});
		final Menu popupMenu = new Menu(this);
		final MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
		copyItem.setText("Copy");
		copyItem.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// copy() puts the plain selection on the clipboard. copyToClipBoard then replaces
				// it with the placeholders expanded, unless the selection is empty.
				copy();
				copyToClipBoard();
			}
		});
		this.setMenu(popupMenu);
		Listener copyListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Ctrl+C arrives as character 0x03.
				if (event.character == 0x03)
					copyToClipBoard();
			}
		};
		addListener(SWT.KeyDown, copyListener);
		addListener(SWT.Selection, new Listener() {
			private Color selColor = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);

			@Override
			public void handleEvent(Event event) {
				Point sel = getSelection();
				for (Map.Entry<Integer, Object> e : styledData.entrySet()) {
					boolean selected = (e.getKey() >= sel.x && e.getKey() <= sel.y);
					if (e.getValue() instanceof Link) {
						Link link = (Link) e.getValue();
						link.setBackground(selected ? selColor : getBackground());
					} else if (e.getValue() instanceof Control) {
						// Links are Controls too but have no listener entry, so the Link test must
						// come first. Every other Control must have been registered through
						// addControl.
						listeners.get(e.getValue()).setSelection(selected);
					}
				}
			}
		});
		setLineSpacing(1);
	}

	/**
	 * Hides all in place controls and forces a relayout by briefly resizing the viewer.
	 */
	public void refresh() {
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<Integer, Object> e : styledData.entrySet()) {
					if (e.getValue() instanceof Control) {
						Control cnt = (Control) e.getValue();
						// A control shows again only when paintObject paints its placeholder.
						cnt.setVisible(false);
					}
				}
				// Growing by one pixel and shrinking back on a later event forces a relayout. The
				// shrink is skipped if the size changed in between, so a real resize is not
				// undone.
				final Point pSync = getSize();
				final int x = pSync.x + 1;
				final int y = pSync.y + 1;
				setSize(x, y);
				getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						Point pAsync = getSize();
						if (pAsync.x == x && pAsync.y == y) {
							setSize(x - 1, y - 1);
						}
					}
				});
			}
		});
	}

	/**
	 * Removes all content and disposes in place controls.
	 */
	public void clearContents() {
		// Images are not disposed; only widgets held in styledData are.
		for (Object val : styledData.values()) {
			if (val instanceof Control) {
				((Control) val).dispose();
			} else if (val instanceof Control) {
				((Control) val).dispose();
			}
		}
		listeners.clear();
		styledData.clear();
		// Offsets restart at zero, so both maps are emptied first, or old entries would match new
		// placeholders.
		super.setText("");
	}

	
	/**
	 * Starts a new line.
	 */
	public void newLine() {
		append("\n");
		shiftCaret(1);
	}

	/**
	 * Add horizontal space of the given width.
	 * @param width
	 */
	public void addSpace(int width) {
		append(CMP);
		StyleRange style = new StyleRange();
		style.start = getCaretOffset();
		style.length = 1;
		int height = 0;
		style.metrics = new GlyphMetrics(height, 0, width);
		setStyleRange(style);
		shiftCaret(1);
	}

	/**
	 * Add text with the default font and colors.
	 * 
	 * @param text
	 * @param rise indicate hight offset of text. if rise==0 text is drawn exactly to center of inserted image.
	 */
	public void addText(String text, int rise) {
		append(text);
		StyleRange style = new StyleRange(getCaretOffset(), text.length(), getForeground(), getBackground());
		// Rise is lowered by half the font height in points. For example, a 9 pt font with rise 0
		// gives -4 after truncation.
		style.rise = rise - (int) (getFont().getFontData()[0].height / 2f); 
		setStyleRange(style);
		shiftCaret(text.length());
	}

	/**
	 * Add simple image.
	 * @param image
	 * @return half of the height of added image
	 */
	public int addImage(Image image) {
		int offset = getCaretOffset();
		append(CMP);
		StyleRange style = new StyleRange();
		style.start = offset;
		style.length = 1;
		Rectangle rect = image.getBounds();
		style.metrics = new GlyphMetrics(rect.height, 0, rect.width);
		this.styledData.put(getCaretOffset(), image);
		setStyleRange(style);
		shiftCaret(1);
		// For example, a 16 pixel high image returns 8, for use as the rise of text next to it.
		return rect.height / 2; 
	}

	/**
	 * Add construnted control.
	 * @param control
	 * @param listener
	 * @param newLine if true than control is aligned left, if false it is after text. 
	 */
	public void addControl(Control control, ControlListener listener, boolean newLine) {
		if (newLine) {
			append("\n");
			shiftCaret(1);
		}
		append(CMP);
		StyleRange style = new StyleRange();
		style.start = getCaretOffset();
		style.length = 1;
		// Zero metrics are only a placeholder, and paintObject sets the real size on each paint.
		// The control stays hidden until then.
		style.metrics = new GlyphMetrics(0, 0, 0);
		this.styledData.put(getCaretOffset(), control);
		this.listeners.put(control, listener);
		control.setVisible(false);
		setStyleRange(style);
		shiftCaret(1);
		if (newLine) {
			append("\n");
			shiftCaret(1);
		}
	}


	public int addMainHeaderLink(String text, String tooltip, final Runnable action, int rise) {
		return addLink(text, tooltip, action, MAIN_HEADER_FONT, rise);
	}
	
	public int addLink(String text, String tooltip, final Runnable action, int rise) {
		return addLink(text, tooltip, action, this.getFont(), rise);
	}

	private int addLink(String text, String tooltip, final Runnable action, Font font, int rise) {
		Link link = new Link(this, 0);
		link.setCursor(CursorCache.getCursor(getDisplay(), SWT.CURSOR_HAND));
		link.setText(" <A>" + text + "</A> ");
		link.setToolTipText(tooltip);
		link.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				action.run();
			}
		});
		int offset = getCaretOffset();
		append(CMP);
		StyleRange style = new StyleRange();
		style.start = offset;
		style.length = 1;
		style.rise = rise; 
		link.setFont(font);
		// The range font lets the line height follow the link font.
		style.font = font;
		// Packing first makes the bounds, and so the reserved glyph, match the link text in its
		// font.
		link.pack();
		link.setBackground(getBackground());
		Rectangle rect = link.getBounds();
		style.metrics = new GlyphMetrics(rect.height, 0, rect.width);
		this.styledData.put(getCaretOffset(), link);
		setStyleRange(style);
		shiftCaret(1);
		return rect.height / 2;
	}	
	
	/**
	 * Add start special text with font=MAIN_HEADER_FONT.
	 * @param text
	 */
	public void addMainHeaderText(String text, int rise) {
		int offset = getCaretOffset();
		append(text);
		StyleRange headerStyle = new StyleRange(offset, text.length(), getForeground(), getBackground());
		headerStyle.font = MAIN_HEADER_FONT;
		headerStyle.rise = rise - (int) (headerStyle.font.getFontData()[0].height / 2f); 
		shiftCaret(text.length());
		setStyleRange(headerStyle);
	}

	/**
	 * Add start special text with font=HEADER_FONT.
	 * @param text : sting to add
	 * @param withSeparator : if true addd horizontal line after text 
	 */
	public void addHeaderText(String text, boolean withSeparator, int rise) {
		/* Create header font style */
		int offset = getCaretOffset();
		append(text);
		StyleRange headerStyle = new StyleRange(offset, text.length(), getForeground(), getBackground());
		headerStyle.font = HEADER_FONT;
		headerStyle.rise = rise - (int) (headerStyle.font.getFontData()[0].height / 2f); 
		shiftCaret(text.length());
		setStyleRange(headerStyle);

		/* Add separator after header font */
		if (withSeparator) {
			append(CMP);
			StyleRange underlineStyle = new StyleRange();
			underlineStyle.start = getCaretOffset();
			underlineStyle.length = 1;
			// Any String value is painted as a separator line; the header text only marks the
			// entry.
			styledData.put(getCaretOffset(), text);
			underlineStyle.metrics = new GlyphMetrics(1, 1, 1);
			setStyleRange(underlineStyle);
			shiftCaret(1);
		}
	}
	
	/**
	 * Implements inplace components drawing.
	 */
	@Override
	public void paintObject(PaintObjectEvent event) {
		StyleRange style = event.style;
		GC gc = event.gc;
		// Objects are keyed by the offset of their placeholder, so this lookup needs the key to
		// equal style.start. A range with no entry, such as one from addSpace, paints nothing.
		Object data = this.styledData.get(event.style.start);
		if (data instanceof Image) {
			Image img = (Image) data;
			// Puts the image bottom on the baseline, since its metrics have zero descent.
			int y = event.y + event.ascent - style.metrics.ascent;
			int x = event.x;
			gc.drawImage(img, x, y);
		} else if (data instanceof String) {
			// The separator is drawn below the line across the client width, whatever event.x is.
			int y = event.y + event.ascent + event.descent;
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
			gc.drawLine(5, y, getClientArea().width - 10, y);
		} else if (data instanceof Link) {
			Link link = (Link) data;
			Point pt = link.getSize();
			int y = event.y + event.ascent - 2 * pt.y / 3 - style.rise + 1;
			int x = event.x;
			link.setLocation(x, y);
			link.setVisible(true);
		} else if (data instanceof Control) {
			Control cmp = (Control) data;
			Point size = cmp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			style.metrics.ascent = size.y / 2;
			style.metrics.descent = style.metrics.ascent;
			// Metrics are rewritten on every paint, so a stretched control follows changes to the
			// client width.
			style.metrics.width = listeners.get(cmp).strechedWidth() ? getClientArea().width : size.x;
			cmp.setSize(style.metrics.width, size.y);
			int y = event.y;
			int x = event.x;
			cmp.setLocation(x, y);
			cmp.setVisible(true);
		}
	}
	
	/**
	 * Move caret to right position accounting that items insertion use one caret.
	 * @param offset
	 */
	private void shiftCaret(int offset) {
		// Appending at the caret leaves the caret where it is, so every insert moves it on by the
		// length added. The caret offset is the write position for the next item, and it keeps
		// styledData keys equal to the style starts.
		setCaretOffset(getCaretOffset() + offset);
	}	
	

	public void copyToClipBoard() {
	    Point selPos = getSelection();
	    if (selPos.x >= selPos.y) 
	        return;
	    Clipboard clipboard = new Clipboard(getDisplay());
	    TextTransfer transfer = TextTransfer.getInstance();
	    String text = getSelectionText();
	    StringBuilder content = new StringBuilder();
	    for (int i = 0; i < text.length(); ++i) {
	        char c = text.charAt(i);
	        if (c == '\n') {
	            // A lone \n becomes \r\n, and an existing \r\n is kept as it is.
	            if (i == 0 || text.charAt(i-1) != '\r')
	                content.append("\r\n");
	            else
	                content.append('\n');
	        } else if (c == CMP_char) {
	            // Selection start plus the relative index gives the absolute offset used as the
	            // styledData key.
	            int idx = selPos.x + i;
	            Object cnt = styledData.get(idx);
	            if (cnt == null) 
	                continue;
	            if (cnt instanceof Link) {
	                content.append(((Link)cnt).getToolTipText());
	            } else if (cnt instanceof Control) {
	                String clipBoardText = listeners.get(cnt).getClipBoardText();
	                if (clipBoardText != null)
	                    content.append(clipBoardText);
	            } else if (cnt instanceof String) { 
	                // A separator copies as a line break and twenty dashes, an image as nothing,
	                // and an unknown object as [*].
	                content.append("\r\n--------------------");
	            } else if (cnt instanceof Image) { // nothing
                } else {
                    content.append("[*]");
                }
	        }
	        else {
	            content.append(c);
	        }
	    }
	    clipboard.setContents(new Object[] { content.toString() }, new Transfer[] { transfer }, DND.CLIPBOARD);
	}
	
}

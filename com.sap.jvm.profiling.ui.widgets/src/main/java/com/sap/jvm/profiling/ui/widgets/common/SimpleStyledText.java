/*
 * Wraps a StyledText that is filled by appending runs of text, each with its own style and an
 * optional tooltip, and that can show inline images and clickable links at placeholder characters.
 * Callers put MARKER into appended text and then call setImage or setLink. These find the last
 * marker or markers in the text, replace them with spaces, and record the region in the parallel
 * lists images, offsets, ends and actions, which all share one index. A paint listener draws the
 * image of an image region, a mouse press and release on the same region runs its Action, and
 * mouse moves show the tooltip of the first range under the pointer. clear empties the text and
 * every list together, so the indices stay aligned.
 */
package com.sap.jvm.profiling.ui.widgets.common;

import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SimpleStyledText extends Composite {

    /**
     * This is the placeholder character that setImage and setLink search for.
     */
    private static final char MARKER = '\uFFFC';
    public static final String MARKER_STRING = Character.toString(MARKER);

    private final StyledText styledText;

    /**
     * Entry i in these parallel lists describes one region: offsets[i] to ends[i] with both bounds
     * inclusive, its image (null for links) and its Action (which may be null).
     */
    private final ArrayList<Image> images;
    private final ArrayList<Integer> offsets;
    private final ArrayList<Integer> ends;
    private final ArrayList<Action> actions;
    /**
     * Holds the region index under the last mouse press and is reset to -1 after each release; an
     * action runs only when the press and the release hit the same region.
     */
    private int downIndex;

    /**
     * Holds a tooltip for the characters from start, inclusive, to end, exclusive.
     */
    private static class ToolTipRange {
        int start;
        int end;
        String text;

        public ToolTipRange(String toolTip, int pos1, int pos2) {
            this.text = toolTip;
            this.start = pos1;
            this.end = pos2;
        }
    }

    private ArrayList<ToolTipRange> toolTips = new ArrayList<ToolTipRange>();

    public SimpleStyledText(Composite parent, int style) {
        // The composite itself has no style and is filled by the single StyledText, which gets the
        // caller's style bits.
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        styledText = new StyledText(this, style);

        images = new ArrayList<Image>();
        offsets = new ArrayList<Integer>();
        ends = new ArrayList<Integer>();
        actions = new ArrayList<Action>();

        styledText.addPaintObjectListener(new PaintObjectListener() {

            public void paintObject(PaintObjectEvent event) {
                GC gc = event.gc;
                StyleRange styleRange = event.style;
                int start = styleRange.start;
                int index = getIndexForOffset(start);
                if (index >= 0) {
                    Image image = images.get(index);
                    int x = event.x;
                    // The image sits on the line baseline: event.y + event.ascent is the baseline,
                    // minus the image ascent set in setImage's GlyphMetrics.
                    int y = event.y + event.ascent - styleRange.metrics.ascent;
                    gc.drawImage(image, x, y);
                }
            }
        });
        styledText.addListener(SWT.MouseDown, new Listener() {

            public void handleEvent(Event event) {
                try {
                    // getOffsetAtLocation throws IllegalArgumentException when the point is not
                    // over a character. Such presses are ignored and downIndex keeps its previous
                    // value.
                    int offset = styledText.getOffsetAtLocation(new Point(
                            event.x, event.y));
                    downIndex = getIndexForOffset(offset);
                } catch (IllegalArgumentException e) {
                }
            }
        });
        styledText.addListener(SWT.MouseUp, new Listener() {

            public void handleEvent(Event event) {
                try {
                    int offset = styledText.getOffsetAtLocation(new Point(
                            event.x, event.y));
                    int index = getIndexForOffset(offset);
                    // For example, pressing on a link and releasing on plain text runs nothing.
                    if (index >= 0 && index == downIndex) {
                        Action action = actions.get(index);
                        if (action != null) {
                            action.run();
                        }
                    }
                    downIndex = -1;
                } catch (IllegalArgumentException e) {
                }
            }
        });
        styledText.addListener(SWT.MouseMove, new Listener() {

            public void handleEvent(Event event) {
                // The first range whose bounds contain the pointer wins. The bounds end at
                // range.end - 1 because end is exclusive, and if no range matches, the tooltip is
                // removed.
                for (ToolTipRange range : toolTips) {
                    Rectangle bounds = styledText.getTextBounds(range.start,
                            range.end - 1);
                    if (bounds.contains(event.x, event.y)) {
                        styledText.setToolTipText(range.text);
                        return;
                    }
                }
                styledText.setToolTipText(null);
            }
        });
    }

    public String getText() {
        return styledText.getText();
    }

    /**
     * Font of the last StyleRange-based append, which setImage uses to size an image against the
     * text around it; the other appends reset it to null, so the control font is used instead.
     */
    private Font lastFont;

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        styledText.setFont(font);
    }

    public void clear() {
        // The lists are cleared together with the text, because their offsets refer to text that
        // no longer exists.
        styledText.setText(""); //$NON-NLS-1$
        images.clear();
        offsets.clear();
        ends.clear();
        actions.clear();
        toolTips.clear();
    }

    public void append(String text) {
        styledText.append(text);
        lastFont = null;
    }

    public void append(String text, int fontStyle) {
        append(text, null, fontStyle);
    }

    public void append(String text, String toolTip, int fontStyle) {
        // Empty text adds nothing, not even a tooltip.
        if (text.length() == 0) {
            return;
        }
        int markerIndex = text.indexOf(MARKER);
        if (markerIndex == -1) {
            int pos1 = styledText.getCharCount();
            styledText.append(text);
            int pos2 = styledText.getCharCount();
            if (toolTip != null) {
                toolTips.add(new ToolTipRange(toolTip, pos1, pos2));
            }

            StyleRange style = new StyleRange();
            style.start = pos1;
            style.length = pos2 - pos1;
            style.fontStyle = fontStyle;
            styledText.setStyleRange(style);
        } else {
            int pos1 = styledText.getCharCount();
            append(text.substring(0, markerIndex), null, fontStyle);
            styledText.append(MARKER_STRING);
            append(text.substring(markerIndex + 1), null, fontStyle);
            if (toolTip != null) {
                int pos2 = styledText.getCharCount();
                toolTips.add(new ToolTipRange(toolTip, pos1, pos2));
            }
        }
        lastFont = null;
    }

    public void append(String text, StyleRange style) {
        append(text, null, style);
    }

    public void append(String text, String toolTip, StyleRange style) {

        if (text.length() == 0) {
            return;
        }
        int markerIndex = text.indexOf(MARKER);
        if (markerIndex == -1) {
            int pos1 = styledText.getCharCount();
            styledText.append(text);
            int pos2 = styledText.getCharCount();
            if (toolTip != null) {
                toolTips.add(new ToolTipRange(toolTip, pos1, pos2));
            }
            // The caller's StyleRange is cloned, so its start and length are not overwritten and
            // it can be reused across appends.
            StyleRange usedStyle = (StyleRange) style.clone();
            usedStyle.start = pos1;
            usedStyle.length = pos2 - pos1;

            styledText.setStyleRange(usedStyle);
        } else {
            int pos1 = styledText.getCharCount();
            append(text.substring(0, markerIndex), style);
            styledText.append(MARKER_STRING);
            append(text.substring(markerIndex + 1), style);
            if (toolTip != null) {
                int pos2 = styledText.getCharCount();
                toolTips.add(new ToolTipRange(toolTip, pos1, pos2));
            }
        }

        // The style's font, which may be null, becomes lastFont for a following setImage.
        lastFont = style.font;

    }

    public void setImage(String iconKey, Action action) {

        Image image = ProfilingIconsPlugin.getImage(iconKey);
        images.add(image);
        // This uses the last marker in the text, so setImage belongs right after the append that
        // added it. The marker becomes a space that the image is painted over.
        int offset = styledText.getText().lastIndexOf(MARKER);
        styledText.replaceTextRange(offset, 1, " ");
        offsets.add(Integer.valueOf(offset));
        // The region covers the space and the character after it, for example 12..13 for offset
        // 12.
        ends.add(Integer.valueOf(offset + 1));
        actions.add(action);

        StyleRange style = new StyleRange();
        style.start = offset;
        style.length = 1;
        // Only images that have an action are underlined as links.
        if (action != null) {
            style.underline = true;
            setUnderlineStyle(style);
        }
        Font currentFont = lastFont != null ? lastFont : styledText.getFont();
        int fontHeight = currentFont.getFontData()[0].getHeight();
        Rectangle rect = image.getBounds();
        // The glyph width equals the image width, and the height beyond the font height is split
        // to center the image on the text. For example, a 16-pixel image with a font height of 10
        // gives descent 3 and ascent 13.
        int descent = (rect.height - fontHeight) / 2;
        int ascent = rect.height - descent;
        style.metrics = new GlyphMetrics(ascent, descent, rect.width);
        styledText.setStyleRange(style);
    }

    public void setLink(Action action) {
        int end;
        int offset;
        // The last marker ends the link and the marker before it starts it. The clickable region
        // runs from offset + 1 to end.
        end = styledText.getText().lastIndexOf(MARKER);
        offset = styledText.getText().substring(0, end).lastIndexOf(MARKER);

        StyleRange surroundingStyle = null;
        // The link takes the font and font style of the character before the start marker, or,
        // when the link starts the text, of the character after the end marker.
        if (offset == 0 && end < styledText.getCharCount() - 1) {
            surroundingStyle = styledText.getStyleRangeAtOffset(end + 1);
        } else if (offset > 0) {
            surroundingStyle = styledText.getStyleRangeAtOffset(offset - 1);
        }

        images.add(null);
        offsets.add(Integer.valueOf(offset + 1));
        ends.add(Integer.valueOf(end));
        actions.add(action);

        StyleRange style = new StyleRange();
        style.start = offset;
        style.length = end - offset;
        style.underline = true;
        if (surroundingStyle != null) {
            style.font = surroundingStyle.font;
            style.fontStyle = surroundingStyle.fontStyle;
        }
        setUnderlineStyle(style);
        styledText.setStyleRange(style);

        // Hide begin character of the link.
        style = new StyleRange();
        style.start = offset;
        style.length = 1;
        if (surroundingStyle != null) {
            style.font = surroundingStyle.font;
            style.fontStyle = surroundingStyle.fontStyle;
        }
        // Zero-width metrics keep the replaced start marker from taking up horizontal space.
        style.metrics = new GlyphMetrics(1, 0, 0);
        styledText.setStyleRange(style);
        styledText.replaceTextRange(offset, 1, " ");

        // Replace end character of the link.
        style = new StyleRange();
        style.start = end;
        style.length = 1;
        if (surroundingStyle != null) {
            style.font = surroundingStyle.font;
            style.fontStyle = surroundingStyle.fontStyle;
        }
        style.metrics = new GlyphMetrics(1, 0, 0);
        styledText.replaceTextRange(end, 1, " ");

    }

    private int getIndexForOffset(int offset) {
        for (int i = offsets.size() - 1; i >= 0; i--) {
            int start = offsets.get(i);
            int end = ends.get(i);
            // Both bounds are inclusive, and the last matching entry wins.
            if (offset >= start && offset <= end) {
                return i;
            }
        }
        // -1 means the offset lies outside every image and link region, and every caller checks
        // for it.
        return -1;
    }

    // Sets the underline style to SWT.UNDERLINE_LINK via reflection.
    private void setUnderlineStyle(StyleRange style) {
        // Any failure to look up or write the field is ignored, so the range keeps the plain
        // underline the caller has already set.
        try {
            Field underlineStyle = TextStyle.class
                    .getDeclaredField("underlineStyle");
            underlineStyle.setInt(style, 4);
        } catch (Exception e) {
        }
    }

}

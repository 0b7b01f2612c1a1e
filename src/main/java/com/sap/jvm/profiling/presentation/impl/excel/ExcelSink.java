package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.tracing.Trace;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.util.IOUtils;

public class ExcelSink {

    public static final int                 ALIGN_LEFT                   = -1;
    public static final int                 ALIGN_CENTER                 = 0;
    public static final int                 ALIGN_RIGHT                  = 1;
    /**
     * ALIGN_IGNORE matches no alignment case and so gets the left-aligned style.
     */
    public static final int                 ALIGN_IGNORE                 = Integer.MAX_VALUE;

    /**
     * Filled by drawPercentage with the columns that are widened and get bars in endTable.
     */
    public HashSet<Integer>                 columnsWitchPercentage;

    public static final int                 MIN_COL_WIDTH_FOR_PERCENTAGE = 2000;
    public static final int                 MAX_COL_IDX                  = 7;
    // this is the number of pixels per unit of the column width value as stored in the file
    // (not that this is different from the number of pixels in a row).
    // for the default width
    private static final float              PX_DEFAULT                   = 32f;
    // for the modified width
    private static final float              PX_MODIFIED                  = 36.56f;

    private HSSFSheet                       sheet;
    private boolean                         includeImages;
    private HSSFRow                         currentRow;
    private HSSFCell                        currentCell;
    private int                             maxCol                       = 0;
    private HSSFPatriarch                   drawingPatriarch;

    private ArrayList<Integer>[]            colorsStack;
    /**
     * The search for free custom palette slots starts at index 8.
     */
    private short                           paletteIndex                 = (short) 8;
    private HashSet<Short>                  customColorSet               = new HashSet<Short>();

    private ArrayList<FontStyle>            fontStack;
    private HSSFFont                        defaultFont;
    private HashMap<HSSFFont, FontMetrics>  fontMetricsCache;

    private HSSFCellStyle                   styleLeftAligned;
    private HSSFCellStyle                   styleCenterAligned;
    private HSSFCellStyle                   styleRightAligned;
    private int                             currentCellAlignment;

    private HashMap<URI, Integer>           loadedImages;

    private ArrayList<ImageInsert>          imagesList;
    private ArrayList<NodeInsert>           nodesList;
    private ArrayList<BarInsert>            barsList;

    /**
     * Writes into a new sheet of the workbook, named after the title (made a valid sheet name).
     */
    public ExcelSink(HSSFWorkbook workbook, String title, boolean includeImages) {
        this(title == null ? workbook.createSheet() : workbook.createSheet(WorkbookUtil.createSafeSheetName(title)), includeImages);
    }

    public ExcelSink(HSSFSheet sheet, boolean includeImages) {
        this.sheet = sheet;
        this.includeImages = includeImages;
        this.drawingPatriarch = sheet.createDrawingPatriarch();

        // one stack of colors per color index (seven colors are pushed at a time)
        colorsStack = (ArrayList<Integer>[]) new ArrayList[MAX_COL_IDX];

        for (int i = 0; i < MAX_COL_IDX; i++) {
            colorsStack[i] = new ArrayList<Integer>();
        }
        fontStack = new ArrayList<FontStyle>();
        // create a default font
        defaultFont = sheet.getWorkbook().createFont();
        FontStyle defaultFontStyle = new FontStyle(defaultFont.getFontHeightInPoints(),
                                                   defaultFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD,
                                                   defaultFont.getItalic(),
              0);
        fontStack.add(defaultFontStyle);
        fontMetricsCache = new HashMap<HSSFFont, FontMetrics>();

        // Create the alignment styles
        styleLeftAligned = sheet.getWorkbook().createCellStyle();
        styleLeftAligned.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        styleCenterAligned = sheet.getWorkbook().createCellStyle();
        styleCenterAligned.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        styleRightAligned = sheet.getWorkbook().createCellStyle();
        styleRightAligned.setAlignment(HSSFCellStyle.ALIGN_RIGHT);

        // Other initializations
        columnsWitchPercentage = new HashSet<Integer>();
        loadedImages = new HashMap<URI, Integer>();
        imagesList = new ArrayList<ImageInsert>();
        nodesList = new ArrayList<NodeInsert>();
        barsList = new ArrayList<BarInsert>();
    }

    public void startRow() {
        int lastRow = -1;
        if (currentRow != null) {
            lastRow = currentRow.getRowNum();
        }
        // The first call creates row 0. startRow must be called before addColumnTitles or
        // fillCell, which both use currentRow.
        currentRow = sheet.createRow(lastRow + 1);
    }

    public void addColumnTitles(List<ExcelRendererNode> columnTitles) {
        int row = currentRow.getRowNum();
        int col = 0;

        for (ExcelRendererNode node : columnTitles) {
            // Titles are only queued here and written in endTable. maxCol becomes at least the
            // number of titles.
            nodesList.add(new NodeInsert(col, row, node));
            col++;
        }
        maxCol = Math.max(col, maxCol);
    }

    public void fillCell(ExcelRendererNode node) {
        // getLastCellNum is -1 for a row with no cells, so the first cell goes into column 0. Each
        // later call appends after the last cell.
        int newCellIdx = currentRow.getLastCellNum();
        if (newCellIdx < 0) {
            newCellIdx = 0;
        }
        maxCol = Math.max(newCellIdx + 1, maxCol);
        currentCell = currentRow.createCell(newCellIdx);

        // Render element
        currentCellAlignment = node.getAlignment();
        node.render(this);

        // Set aligment
        switch (currentCellAlignment) {
        case ALIGN_CENTER:
            currentCell.setCellStyle(styleCenterAligned);
            break;
        case ALIGN_RIGHT:
            currentCell.setCellStyle(styleRightAligned);
            break;
        case ALIGN_LEFT:
        default:
            currentCell.setCellStyle(styleLeftAligned);
            break;
        }
    }

    public void endTable() {
        // get the preferred column with without the margin of the inner bar
        int[] preferredColumnWidth = new int[maxCol];
        for (int col = 0; col < maxCol; col++) {
            sheet.autoSizeColumn(col);
            preferredColumnWidth[col] = sheet.getColumnWidth(col);
        }

        // Render all the remaining nodes (titles)
        for (NodeInsert node : nodesList) {
            node.insert();
        }
        nodesList.clear();

        // Render the remaining percentage columns
        // Make the column notably wider, so that the bar can be drawn
        for (int col = 0; col < maxCol; col++) {
            sheet.autoSizeColumn(col);
            if (columnsWitchPercentage.contains(col)) {
                int contentWidth = preferredColumnWidth[col]; // minimum size = content width
                int colWidth = sheet.getColumnWidth(col);
                colWidth = Math.max(colWidth, contentWidth + MIN_COL_WIDTH_FOR_PERCENTAGE);
                sheet.setColumnWidth(col, colWidth);
                // put the bars in the corresponding columns
                for (BarInsert bar : barsList) {
                    if (bar.column == col) {
                        bar.insert(contentWidth, colWidth);
                    }
                }
            }
        }
        barsList.clear();

        // Try to place the images optimally
        for (ImageInsert image : imagesList) {
            image.place();
        }
        imagesList.clear();
    }

    @SuppressWarnings("unused")
    private class NodeInsert {
        int                  column;
        int                  row;
        ExcelRendererNode node;

        public NodeInsert(int column, int row, ExcelRendererNode node) {
            this.column = column;
            this.row = row;
            this.node = node;
        }

        public void insert() {
            // The row must already exist, created earlier by startRow. Alignment comes from the
            // node itself, not from currentCellAlignment.
            currentCell = sheet.getRow(row).createCell(column);


            node.render(ExcelSink.this);

            switch (node.getAlignment()) {
            case ALIGN_CENTER:
                currentCell.setCellStyle(styleCenterAligned);
                break;
            case ALIGN_RIGHT:
                currentCell.setCellStyle(styleRightAligned);
                break;
            case ALIGN_LEFT:
            default:
                currentCell.setCellStyle(styleLeftAligned);
                break;
            }
        }

    }

    @SuppressWarnings("unused")
    private class BarInsert {
        double percentage;
        int    lineColor;
        int    fillColor;
        int    column;
        int    row;

        public BarInsert(double percentage, int lineColor, int fillColor, int column, int row) {
            this.percentage = percentage;
            this.lineColor = lineColor;
            this.fillColor = fillColor;
            this.column = column;
            this.row = row;
        }

        public void insert(int contentWidth, int colWidth) {
            // Draw the bar for the percentage
            // The drawn percentage should reflect the full column width
            // (not the real content + margin)
            // We fix the bar position
            // But we resize it with the percentage
            int startPos = (int) Math.round(1023d * contentWidth / colWidth) + 10;
            // Bar anchors use 0..1023 across the column width. The bar starts just past the
            // content (10 units of margin) and may extend to 1003. With contentWidth 3000 and
            // colWidth 5000, startPos is round(613.8) + 10 = 624 and availableWidth is 379. A
            // percentage of 0.5 then gives a bar 190 units wide.
            int availableWidth = 1003 - startPos;
            assert availableWidth > 0;
            int barWidth = (int) Math.round((double) availableWidth * percentage);
            int dx1 = startPos;
            int dx2 = dx1 + barWidth;
            int dy1 = 50;
            int dy2 = 215;
            short col = (short) column;
            HSSFClientAnchor anchor = new HSSFClientAnchor(dx1, dy1, dx2, dy2, col, row, col, row);
            HSSFSimpleShape shape = drawingPatriarch.createSimpleShape(anchor);
            // draw a rectangle
            shape.setShapeType(HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);
            // configure the line color
            if (lineColor >= 0) {
                shape.setLineStyleColor(lineColor);
                shape.setLineStyle(HSSFShape.LINESTYLE_SOLID);
            } else {
                // make the line invisible
                shape.setLineStyle(HSSFShape.LINESTYLE_NONE);
            }
            // configure the fill color
            if (fillColor >= 0) {
                shape.setFillColor(fillColor);
                shape.setNoFill(false);
            } else {
                shape.setNoFill(true);
            }
        }
    }

    @SuppressWarnings("unused")
    private class ImageInsert {
        int         imageIndex;
        int         column;
        int         row;
        int         position;
        int         cellAlign;
        HSSFPicture picture;
        int         width;

        public ImageInsert(int imageIndex, int column, int row, int position, int cellAlign) {
            this.imageIndex = imageIndex;
            this.column = column;
            this.row = row;
            this.position = position;
            this.cellAlign = cellAlign;
        }

        public void insert() {
            ClientAnchor anchor = sheet.getWorkbook().getCreationHelper().createClientAnchor();
            anchor.setAnchorType(2);
            anchor.setCol1(column);
            anchor.setRow1(row);

            // Add the picture to the sheet.
            picture = drawingPatriarch.createPicture(anchor, imageIndex);
            width = picture.getImageDimension().width;
        }

        public void place() {
            // Set the image on an optimal position
            // the size of the picture defines the anchor
            // now we need to "move" the picture to take care
            // of the text position in the cell
            picture.resize();
            ClientAnchor anchor = (ClientAnchor) picture.getAnchor();

            // center vertically
            int dyHeight = anchor.getDy2() - anchor.getDy1();
            // Anchor rows are 256 units high. An image spanning 155 units in one row gets a top
            // offset of (255 - 155) / 2 = 50, which centres it vertically.
            if (anchor.getRow1() == anchor.getRow2()) { // just in case
                int borderHeight = (255 - dyHeight) / 2; // 255 is ONE ROW on
                // the 255 specified min
                // in anchor
                if (borderHeight > 0) {
                    anchor.setDy1(borderHeight);
                }
            }

            // realign - explicit align left
            // - we need to take into account the
            // - current string
            int columWidth = sheet.getColumnWidth(column);
            // This factor converts text pixels into column-width units. A different factor applies
            // when the column still has the sheet's default width.
            float pixelWidth = getPixelWidth(column);
            HSSFRichTextString text = sheet.getRow(row).getCell(column).getRichStringCellValue();
            int textLength = text == null ? 0 : text.length();

            // the cursor position is specified
            // through the position of the character
            // (allow half character position)
            // centered cell-text up to position dx1 included
            float positionFromLeft = 0;
            // position is the character index at the image's middle. Each case finds the pixel
            // offset of that character for the cell's alignment and subtracts half the image
            // width.
            switch (cellAlign) {
            case ALIGN_CENTER: {
                // get the length of the text to the left and
                // to the right of the cursor position
                int leftWidth = getTextWidthInPx(text, 0, position + 1);
                int rightWidth = getTextWidthInPx(text, position + 1, textLength);
                // center the text within the column
                // this is the centered position (length to left and right
                // are equal)
                float halfTextWidth = (leftWidth + rightWidth) / 2f;
                // here we need to add half a character
                float distanceFromCenter = halfTextWidth - leftWidth;
                // add the size of half the picture
                distanceFromCenter += width / 2f;
                // Now we know how far from the center is our position
                // convert to pixels and subtract from the total
                positionFromLeft = columWidth / 2f - distanceFromCenter * pixelWidth;
                break;
            }
            case ALIGN_RIGHT: {
                // We need to add half character position
                float pixelsFromRight = getTextWidthInPx(text, position + 1, textLength);
                // add the size of half the picture for the picture position
                pixelsFromRight += width / 2f;
                // Now we know the length from the right margin to the cursor
                // position (in pixels)
                // Our position on the column is then the width of the column
                // minus this position
                positionFromLeft = columWidth - pixelsFromRight * pixelWidth;
                break;
            }
            case ALIGN_LEFT:
            default: {
                // We add the half picture, to avoid that
                // the picture is centered over the character
                float pixelsFromLeft = getTextWidthInPx(text, 0, position + 1);
                // subtract the half character width of this position
                pixelsFromLeft -= width / 2f;
                positionFromLeft = pixelsFromLeft * pixelWidth;
            }
            }

            // convert position to dx (Anchor position)
            // Anchor works with 1024 per col
            int dx1 = (int) Math.round(1023d * positionFromLeft / columWidth);
            anchor.setDx1(dx1);
            picture.getPreferredSize();
        }
    }

    public void addSpace(int width) {
        HSSFFont currentFont = this.getFont();
        int pixelsPerSpace = getTextWidthInPx(" ", currentFont);
        // Rounds up, so at least the requested width is covered. For 10 px with 3 px spaces, this
        // writes 4 spaces. A width of 0 or below writes nothing.
        int spaces = (int) Math.ceil(((double) width) / pixelsPerSpace);
        if (spaces > 0) {
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < spaces; i++) {
                s.append(" ");
            }
            writeText(s.toString());
        }
    }

    private class FontStyle {

        int     heightInPoints;
        boolean bold;
        boolean italic;
        int     color;

        public FontStyle(int height, boolean bold, boolean italic, int color) {
            this.heightInPoints = height;
            this.bold = bold;
            this.italic = italic;
            this.color = color;
        }
    }

    public void pushBold(boolean bold) {
        // Each push copies the top style and changes one attribute. Pushes and pops must balance;
        // popping the base default style would leave getFont with an empty stack.
        FontStyle currentStyle = fontStack.get(fontStack.size() - 1);
        FontStyle newFont = new FontStyle(currentStyle.heightInPoints,
                                          bold,
                                          currentStyle.italic, currentStyle.color);
        fontStack.add(newFont);
    }

    public void pushItalic(boolean italic) {
        FontStyle currentStyle = fontStack.get(fontStack.size() - 1);
        FontStyle newFont = new FontStyle(currentStyle.heightInPoints,
                                          currentStyle.bold,
                                          italic,
                                          currentStyle.color);
        fontStack.add(newFont);
    }

    public void pushFontIncrease(int increment) {
        FontStyle currentStyle = fontStack.get(fontStack.size() - 1);
        FontStyle newFont = new FontStyle(currentStyle.heightInPoints + increment,
                                          currentStyle.bold,
                                          currentStyle.italic,
                                          currentStyle.color);
        fontStack.add(newFont);
    }

    public void pushFontColor(int color) {
        FontStyle currentStyle = fontStack.get(fontStack.size() - 1);
        FontStyle newFont = new FontStyle(currentStyle.heightInPoints,
                                          currentStyle.bold,
                                          currentStyle.italic,
                                          color);
        fontStack.add(newFont);
    }

    public void popFontStyleChange() {
        fontStack.remove(fontStack.size() - 1);
    }

    /**
     * Add colors to the colors stack (one line rendering)
     *
     * @param color1
     * @param color2
     * @param color3
     * @param color4
     * @param color5
     * @param color6
     * @param color7
     */
    @SuppressWarnings("unused")
    public void pushColors(int color1, int color2, int color3, int color4, int color5,
    						int color6, int color7) {
        colorsStack[0].add(color1);
        colorsStack[1].add(color2);
        colorsStack[2].add(color3);
        colorsStack[3].add(color4);
        colorsStack[4].add(color5);
        colorsStack[5].add(color6);
        colorsStack[6].add(color7);

        // use the first color as font color when starting to render the text
        pushFontColor(getColor(1));
    }

    @SuppressWarnings("unused")
    public void popColors() {
        // remove the last color
        int lastIdx = colorsStack[0].size() - 1;
        // All seven stacks are pushed and popped together, so they always have the same size.
        colorsStack[0].remove(lastIdx);
        colorsStack[1].remove(lastIdx);
        colorsStack[2].remove(lastIdx);
        colorsStack[3].remove(lastIdx);
        colorsStack[4].remove(lastIdx);
        colorsStack[5].remove(lastIdx);
        colorsStack[6].remove(lastIdx);
        popFontStyleChange();
    }

    public void writeImage(URI image, String accessibleString) {
        // With images disabled, nothing is written, not even the accessible text.
        if (!includeImages) {
            return;
        }
        // Position of the image in number of characters
        int position;

        // Write the first image
        // If the image couldn't be rendered use a
        // textual representation
        ImageInsert newImage = addImage(image);
        if (newImage == null) {
            writeText(accessibleString);
            return;
        }
        int imageWidth = newImage.width;

        // Get current cursor position
        HSSFRichTextString text = currentCell.getRichStringCellValue();
        position = text == null ? 0 : text.length();

        // Create space for the image, using the width
        // of an adequate number of characters
        // (don't consider images overlay)
        int nrOfSpaces = 0;
        int remainingWidth = imageWidth;
        // Space is reserved two characters at a time until the spaces written since position are
        // at least as wide as the image. With a 20 px image and 3 px spaces, this writes 8 spaces.
        // The image is then anchored at position + 4. An image 0 px wide reserves no space.
        while (remainingWidth > 0) {
            writeText("  "); // add 2 characters
            nrOfSpaces += 2;
            remainingWidth = imageWidth
                             - getTextWidthInPx(currentCell.getRichStringCellValue(), position, position + nrOfSpaces);
        }

        // set the relative position of the image
        // should be in the middle char of the space
        newImage.position = position + nrOfSpaces / 2;
    }

    public void writeOverlayImage(URI[] images, int[] indices, String accessibleString) {
        // With no indices or images disabled, nothing is written. Unloadable images are skipped,
        // and the fallback text is used only when none of them load.
        if (indices.length == 0 || !includeImages) {
            return;
        }

        // Position of the images in number of characters
        int imagePosition;

        int imageWidth = 0;
        // Write all images
        // If the final list of all images is empty
        // use a textual representation
        // any image that couldn't be rendered is just ignored
        ArrayList<ImageInsert> newImages = new ArrayList<ImageInsert>();
        for (int i : indices) {
            ImageInsert newImage = addImage(images[i]);
            if (newImage != null) {
                newImages.add(newImage);
                imageWidth = Math.max(imageWidth, newImage.width);
            }
        }
        if (newImages.size() == 0) {
            writeText(accessibleString);
            return;
        }

        // Get current cursor position
        HSSFRichTextString text = currentCell.getRichStringCellValue();
        int position = text == null ? 0 : text.length();

        // Reserve space for the image
        // Create text for the string, using the width
        // of an adequate number of characters
        int nrOfSpaces = 0;
        // One gap sized to the widest image is reserved. All the overlaid images share its middle
        // position.
        int remainingWidth = imageWidth;
        while (remainingWidth > 0) {
            writeText("  "); // add 2 characters
            nrOfSpaces += 2;
            remainingWidth = imageWidth
                             - getTextWidthInPx(currentCell.getRichStringCellValue(), position, position + nrOfSpaces);
        }

        // set the relative position of the image in the text
        imagePosition = position + nrOfSpaces / 2;
        for (ImageInsert newImage : newImages) {
            newImage.position = imagePosition;
        }
    }

    private ImageInsert addImage(URI image) {
        // Picture data is added to the workbook only once per URI. Each call still creates a new
        // picture shape at the current cell.
        Integer imageIndex = loadedImages.get(image);
        if (imageIndex == null) {
        	imageIndex = loadImage(image);
            if (imageIndex == null) {
                return null;
            }
            loadedImages.put(image, imageIndex);
        }

        // We position later off-line.
        ImageInsert newImage = new ImageInsert(imageIndex.intValue(),
                                               currentCell.getColumnIndex(),
                                               currentCell.getRowIndex(),
                                               0, currentCellAlignment);
        newImage.insert();
        imagesList.add(newImage);

        return newImage;
    }

    private Integer loadImage(URI image) {
        // Which type is this image? The only image types supported by apache
        // are JPG, PNG, DIB, WMF, EMF and PICT
        // - If extension is not one of these, then we just don't render the
        // image.
    	int pictureType = -1;
        String imagePath = image.getPath();
        int extensionStart = imagePath.lastIndexOf('.');
        // The type is chosen by the lower-cased extension of the URI path. An unknown or missing
        // extension logs an error and returns null, and callers then treat the image as not
        // renderable.
        String extension = extensionStart < 0 ? "" : imagePath.substring(extensionStart).toLowerCase();
        if (".jpg".equals(extension) || ".jpeg".equals(extension)) {
        	pictureType = Workbook.PICTURE_TYPE_JPEG;
        } else if (".gif".equals(extension)) {
            Trace.error("Unsupported image format for URI " + image);
            return null;
        } else if (".png".equals(extension)) {
        	pictureType = Workbook.PICTURE_TYPE_PNG;
        } else {
            Trace.error("Unknown image format for URI " + image);
            return null;
        }

        // Get the image data from URI
        Integer imageIndex = null;
        InputStream stream = null;
    	try {
			stream = image.toURL().openStream();
			byte[] imageData = IOUtils.toByteArray(stream);

	        // Add it to the workbook
	        imageIndex = sheet.getWorkbook().addPicture(imageData, pictureType);
		} catch (IOException e) {
			Trace.error("Error loading image data from " + image, e);
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return imageIndex;
    }

    public void writeText(String text) {
        if (text.length() == 0) {
            return;
        }

        // Previous string formatting should be preserved.
        // - Create a new string
        // - Copy the current text
        // - Add the new text with the proper font
        HSSFFont currentFont = getFont();
        short fontIndex = currentFont.getIndex();

        HSSFRichTextString oldText = currentCell.getRichStringCellValue();
        if (oldText == null) {
            oldText = new HSSFRichTextString("");
        }
        // Cell text is rebuilt on every write. Earlier formatting survives only through the copy
        // loop below.
        HSSFRichTextString newText = new HSSFRichTextString(oldText + text);

        // Copy old formatting, except for the last run
        int formattingRuns = oldText.numFormattingRuns();
        int startOfLastFormatting = oldText.toString().length();
        for (int i = 0; i < formattingRuns; i++) {
            // The new text will use the fontIndex of the last formatting.
            if (i == formattingRuns - 1 && oldText.getFontOfFormattingRun(i) == fontIndex) {
                startOfLastFormatting = oldText.getIndexOfFormattingRun(i);
                break;
            }
            newText.applyFont(oldText.getIndexOfFormattingRun(i),
                              oldText.toString().length(),
                              oldText.getFontOfFormattingRun(i));
        }
        // The appended part always gets the current font. It may also cover the merged last run.
        newText.applyFont(startOfLastFormatting, newText.toString().length(), fontIndex);
        currentCell.setCellValue(newText);
    }

    /**
     * Writes a number into the current cell, so that the spreadsheet can compute with it.
     */
    public void writeDouble(double value) {
        currentCell.setCellValue(value);
    }

    public void drawPercentage(double percentage, int lineColor, int fillColor) {
        int column = currentCell.getColumnIndex();

        // We save the column in a list of "special" columns
        // this will be important because, the end some
        // columns need to be resized - and after that treated specially
        columnsWitchPercentage.add(column);
        // The node's alignment is ignored for percentage cells
        currentCellAlignment = ALIGN_IGNORE;

        // The bar itself is drawn when the table is finished
        barsList.add(new BarInsert(percentage, lineColor, fillColor, column, currentRow.getRowNum()));
    }

    /**
     * Helper method to get the color considering the number of the column
     *
     * @param colIdx
     * @return color
     */
    public int getColor(int colIdx) {
        if (colIdx <= 0) {
            // default color
            return 0;
        } else if (colIdx > MAX_COL_IDX) {
            // Valid indices are 1..7, matching color1..color7 of pushColors.
            throw new IllegalArgumentException("Color index " + colIdx + " > " + MAX_COL_IDX);
        }
        // Else, get the correct color
        // the index of the color is one less than the index
        // in the name of the function (color1 -> colorsStack[0])
        ArrayList<Integer> stack = colorsStack[colIdx - 1];
        // Throws if no colors have been pushed, since the stack is then empty.
        int color = stack.get(stack.size() - 1);
        // check for transparent value
        // convert color
        if (color == -1) {
            return 0;
        }
        // The stacked value is read as 0xRRGGBB and returned with red and blue swapped. For
        // example, 0x112233 becomes 0x332211. A value of -1 (transparent) or a colIdx of 0 or
        // below returns 0.
        int blue = color & 0xff;
        int green = (color >> 8) & 0xff;
        int red = (color >> 16) & 0xff;
        return (blue << 16) | (green << 8) | red;
    }

    private short getFontColorIndex(int color) {
        // This reads red from the low byte, matching the swapped order that getColor returns.
        byte red = (byte) (color & 0xff);
        byte green = (byte) ((color >> 8) & 0xff);
        byte blue = (byte) ((color >> 16) & 0xff);
        HSSFColor hssfColor = sheet.getWorkbook().getCustomPalette().findColor(red,
                                                                               green,
                                                                               blue);
        // If the palette has no exact match, the search takes the first index from paletteIndex up
        // to 111 that is not in customColorSet. Once no free index is left, the closest existing
        // palette color is used instead.
        if (hssfColor == null) {
            int maxColors = 112; // up to 112 custom colors
            // we check here if we can increase the palette
            short index = -1; // custom color not set (will try to find a
            // similar color otherwise)
            while (paletteIndex < maxColors) {
                if (!customColorSet.contains(paletteIndex)) {
                    index = paletteIndex;
                    break;
                }
                paletteIndex++;
            }
            if (index != -1) {
                // this is a new color (previously not set)
                sheet.getWorkbook().getCustomPalette().setColorAtIndex(paletteIndex,
                                                                       red,
                                                                       green,
                                                                       blue);
                hssfColor = sheet.getWorkbook().getCustomPalette().getColor(paletteIndex);
            } else {
                // no more available colors
                hssfColor = sheet.getWorkbook().getCustomPalette().findSimilarColor(red,
                                                                                    green,
                                                                                    blue);
            }
        }
        // Every index handed out is recorded, so later searches skip it and do not overwrite a
        // color that fonts already use.
        customColorSet.add(hssfColor.getIndex());
        return hssfColor.getIndex();
    }

    private HSSFFont getFont() {
        FontStyle currentStyle = fontStack.get(fontStack.size() - 1);
        short boldWeight = currentStyle.bold ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL;
        // This may add a custom palette color as a side effect.
        short fontColorIndex = getFontColorIndex(currentStyle.color);
        // Font height is stored in twentieths of a point; 11 pt becomes 220.
        short fontHeight = (short) (currentStyle.heightInPoints * 20);
        // An existing matching font is reused so that repeated writes do not add new fonts to the
        // workbook.
        HSSFFont font = sheet.getWorkbook().findFont(boldWeight,
                                                     fontColorIndex,
                                                     fontHeight,
                                                     defaultFont.getFontName(),
                                                     currentStyle.italic,
                                                     defaultFont.getStrikeout(),
                                                     defaultFont.getTypeOffset(),
                                                     defaultFont.getUnderline());
        if (font == null) {
            // Create the font
            font = sheet.getWorkbook().createFont();
            font.setBoldweight(boldWeight);
            font.setColor(fontColorIndex);
            font.setFontHeight(fontHeight);
            font.setItalic(currentStyle.italic);
        }
        return font;
    }

    private float getPixelWidth(int column) {
        // we need to know if the column size is the default column size
        // of the modified column size
        int def = this.sheet.getDefaultColumnWidth() * 256;
        int cw = this.sheet.getColumnWidth(column);

        return (cw == def) ? PX_DEFAULT : PX_MODIFIED;
    }

    // For any string, all consecutive characters with the same formatting
    // should be measured together, to consider kerning properly.
    private int getTextWidthInPx(HSSFRichTextString text, int start, int end) {
        assert (end >= start);
        if (end <= start) {
            return 0;
        }

        // Runs of the same font are measured as whole strings rather than per character, so
        // kerning is included. An empty range returns 0.
        int result = 0;
        short currentFontIndex = text.getFontAtIndex(start);
        int lastFontChangePos = start;
        for (int position = start; position < end; position++) {
            short newFont = text.getFontAtIndex(position);
            if (newFont != currentFontIndex) {
                // measure the run that ends before this position
                String substring = text.toString().substring(lastFontChangePos, position);
                result += getTextWidthInPx(substring, sheet.getWorkbook().getFontAt(currentFontIndex));
                currentFontIndex = newFont;
                lastFontChangePos = position;
            }
            // The final run is measured when the last position is reached.
            if (position == end - 1) {
                String substring = text.toString().substring(lastFontChangePos, end);
                result += getTextWidthInPx(substring, sheet.getWorkbook().getFontAt(currentFontIndex));
            }
        }
        return result;
    }

    private int getTextWidthInPx(String text, HSSFFont hssfFont) {
        FontMetrics metrics = fontMetricsCache.get(hssfFont);
        if (metrics == null) {
            String name = hssfFont.getFontName();
            // +3 points for the default size 11 - the strings are usually shorter, returning maximum width instead:
            // - we need an image to fit in the cell (and we get the 8 point selectin right)
            // - to get "exactly" same rendering in Windows and Mac we use the "maximum" of the rendering
            // (an approximation that the 3 points provides in this case)
            int size = (hssfFont.getFontHeightInPoints() + 3);
            int style;
            if (hssfFont.getItalic()) {
                style = Font.ITALIC;
            } else {
                style = Font.PLAIN;
            }
            if (hssfFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
                style = style | Font.BOLD;
            }
            Font awtFont = new Font(name, style, size);
            // The label is used only to obtain font metrics for the AWT font.
            Component component = new Label();
            metrics = component.getFontMetrics(awtFont);
            fontMetricsCache.put(hssfFont, metrics);
        }
        return metrics.stringWidth(text);
    }
}

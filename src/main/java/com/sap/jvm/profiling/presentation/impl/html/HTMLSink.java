package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.renderer.Margin;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.impl.description.HTMLJQueryProvider;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.tracing.Trace;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * This object has two tasks. One is Buffering of the whole HTML page.
 * To do so, it uses the API of PrintWriter, by providing a wrapper
 * around the actual queries to the PrintWriter object.<br/>
 * Second task is to support saving the displayed Data in the outer
 * View as HTML. The Model provides HTML data to the HTMLSink, which
 * will include all this Data in the stored Page.
 *
 */
public final class HTMLSink {

    /**
     * Contains "=_", which can never appear in quoted-printable or base64 output, so no encoded
     * part body can be mistaken for this boundary.
     */
    private final static String boundary = "----=_NextPart_000_0004_01C75035.7F6F2E30";
    private static final int IO_CHUNK_SIZE = 8192;
    private static final char[] hexDigits = new char[] {'0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private File currentTmpFile;
    private final HashMap<String, File> generatedHTML;
    private PrintWriter writer;
    private final String firstName;
    private String currentName;
    /**
     * beginStack and endStack are parallel: each push adds one entry to both and each pop removes
     * one from both.
     */
    private final ArrayList<String> beginStack;
    private final ArrayList<String> endStack;
    private final ArrayList<Integer> colors1;
    private final ArrayList<Integer> colors2;
    private final ArrayList<Integer> colors3;
    private final ArrayList<Integer> colors4;
    private final ArrayList<Integer> colors5;
    private final ArrayList<Integer> colors6;
    private final ArrayList<Integer> colors7;
    /**
     * Maps each source URI to the file name it is saved under.
     */
    private final HashMap<URI, String> images;
    private final HashMap<BufferedImage, String> bufferedImages;
    /**
     * Maps an image tag, with "-selected" added in selected rows, to its output file name.
     */
    private final HashMap<String, String> tagMapping;
    private int nextImageIndex;
    private boolean inSelection;
    private ImageWriter pngWriter;
    private final boolean compressImageNames;
    private final OSThemeSpec osTheme;
    private int currentDefaultTextColor;
    private int toggleId;
    private int nextToggleId;
    private int divId;
    private int nextDivId;
    private File tmpDir;

    /**
     * Constructs a new HTML Sink and creates the first HTML file.
     * @param rheTableName the name of the first html file, which has to be saved.
     * @param theme The OS theme specification
     * @param compressImageNames If <code>true</code> the names of generated images are compressed to
     * avoid long file names
     */
    public HTMLSink(String rheTableName, OSThemeSpec theme,
        boolean compressImageNames) {
        this(rheTableName, theme, compressImageNames, null);
    }

    /**
     * Constructs a new HTML Sink and creates the first HTML file.
     * @param rheTableName the name of the first html file, which has to be saved.
     * @param theme The OS theme specification
     * @param compressImageNames If <code>true</code> the names of generated images are compressed to
     * avoid long file names
     * @param tempDir directory where temp files can be stored
     */
    public HTMLSink(String rheTableName, OSThemeSpec theme,
        boolean compressImageNames, File tempDir) {
        firstName = rheTableName;
        this.compressImageNames = compressImageNames;
        beginStack = new ArrayList<String>();
        endStack = new ArrayList<String>();
        colors1 = new ArrayList<Integer>();
        colors2 = new ArrayList<Integer>();
        colors3 = new ArrayList<Integer>();
        colors4 = new ArrayList<Integer>();
        colors5 = new ArrayList<Integer>();
        colors6 = new ArrayList<Integer>();
        colors7 = new ArrayList<Integer>();
        images = new HashMap<URI, String>();
        bufferedImages = new HashMap<BufferedImage, String>();
        tagMapping = new HashMap<String, String>();
        generatedHTML = new HashMap<String, File>();
        osTheme = theme;
        // tmpDir is used for the image read cache and as the target for the jQuery sources.
        if (tempDir == null) {
            tmpDir = new File(System.getProperty("java.io.tmpdir"));
        } else {
            tmpDir = tempDir;
        }
        // A page is always open after construction, so write methods can be used at once.
        newHTML(rheTableName);
    }

    /**
     * Starts the creation of a new HTML file, which is
     * not created directly with the content of the Model,
     * but is linked to by the part of the page, which is.
     * @param name The name of the new file
     */
    public void newHTML(String name) {
        File file = null;
        BufferedOutputStream bos = null;
        OutputStreamWriter osw = null; 
        try {
            // Created in the default temp directory, not in tmpDir; the name is used as prefix and
            // must have at least three characters, or createTempFile throws.
            file = File.createTempFile(name, null);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            osw = new OutputStreamWriter(bos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Trace.error("Could not get UTF-8 encoding", e);
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    Trace.error("Could not close temporary file", e);
                }
            }
        } catch (IOException e) {
            Trace.error("Could not create temporary file", e);
        }
            
        writer = new PrintWriter(osw);
        // The markup stacks, colors and ids are per page, so they start empty and at 0 for each
        // new file.
        beginStack.clear();
        endStack.clear();
        colors1.clear();
        colors2.clear();
        colors3.clear();
        colors4.clear();
        colors5.clear();
        colors6.clear();
        colors7.clear();
        currentDefaultTextColor = 0;

        currentName = name;
        toggleId = 0;
        nextToggleId = 0;
        divId = 0;
        nextDivId = 0;
        currentTmpFile = file;
    }

    /**
     * Finishes the recent empty HTML file creation.
     */
    public void finishHTML() {
        writer.close();
        // Registers the page under its name; finishing a second page with the same name replaces
        // the earlier entry.
        generatedHTML.put(currentName, currentTmpFile);
        writer = null;
        currentTmpFile = null;
    }

    /**
     * Saves all the Data which was can be found in this HTMLSink as HTML,
     * with images in separate files.
     * @param file the file which is saved.
     * @param progressReporter A handle of a progress reporter
     * @throws IOException If an image could not be downloaded.
     */
    public void saveAsHTML(File file, ProgressReporter progressReporter) throws IOException {
        progressReporter.setMessage(I18n.___2("Writing the HTML file ... (<%> %)"));
        // One unit of work per page and per image, matching one reportNext call per item written.
        progressReporter.addToMaximumWork(generatedHTML.size() + images.size() + bufferedImages.size());

        File directory = file.getParentFile();
        if ((directory != null) && !directory.exists()) {
            directory.mkdirs();
        }

        for(Map.Entry<String, File> entry : generatedHTML.entrySet()) {
            File currFile = new File(directory, entry.getKey());
            // The first page goes to the chosen file itself; all other pages and images are
            // written next to it under their own names.
            if (entry.getKey().equals(firstName)) {
                currFile = file;
            }
            FileOutputStream fos = new FileOutputStream(currFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            write(bos, entry.getValue());
            bos.close();
            // The temporary page file is deleted once copied, so each page can be saved only once;
            // a second save of any format finds no content.
            entry.getValue().delete();
            // On cancel, the files written so far stay on disk.
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }

        for(Map.Entry<URI, String> entry : images.entrySet()) {
            byte[] content = read(entry.getKey());
            File imageFile = new File(directory, entry.getValue());
            FileOutputStream fos = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            progressReporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
            write(bos, content);
            bos.close();
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }
        for(Map.Entry<BufferedImage, String> entry : bufferedImages.entrySet()) {
            byte[] content = toPNG(entry.getKey());
            File imageFile = new File(directory, entry.getValue());
            FileOutputStream fos = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            progressReporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
            write(bos, content);
            bos.close();
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }
    }

    /**
     * Saves all the Data which was can be found in this HTMLSink as HTML,
     * including all images as a single mhtml file.
     * @param mhtmlFile the file which is saved.
     * @param progressReporter A handle of a progress reporter
     * @throws IOException If an image could not be downloaded.
     */
    public void saveAsMHTML(File mhtmlFile, ProgressReporter progressReporter) throws IOException {
        File directory = mhtmlFile.getParentFile();
        if ((directory != null) && !directory.exists()) {
            directory.mkdirs();
        }

        FileOutputStream fos = new FileOutputStream(mhtmlFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        PrintWriter mhtmlWriter = new PrintWriter(bos);

        mhtmlWriter.print("From: <Saved by SAP JVM Profiler>\r\n");
        mhtmlWriter.print("MIME-Version: 1.0\r\n");
        mhtmlWriter.print("Content-Type: multipart/related;\r\n");
        mhtmlWriter.print("\ttype=\"text/html\";\r\n");
        mhtmlWriter.print("\tboundary=\"");
        mhtmlWriter.print(boundary);
        mhtmlWriter.print("\"\r\n");
        mhtmlWriter.print("\r\n");
        mhtmlWriter.print("This is a multi-part message in MIME format.\r\n");
        mhtmlWriter.print("\r\n");

        // The array has exactly one slot per generated file and slot 0 is reserved for firstName,
        // so the first page must have been finished under firstName before saving; every other
        // name then fills slots 1 to size-1.
        String[] names = new String[generatedHTML.size()];
        names[0] = firstName;
        int i = 1;
        for(Map.Entry<String, File> entry : generatedHTML.entrySet()) {
            if (!entry.getKey().equals(firstName)) {
                names[i] = entry.getKey();
                i++;
            }
        }

        progressReporter.setMessage(I18n.___2("Writing the HTML file ... (<%> %)"));
        progressReporter.addToMaximumWork(generatedHTML.size() + images.size() + bufferedImages.size());

        for (i = 0; i < names.length; i++) {
            if (i > 0) {
                mhtmlWriter.print("\r\n");
            }
            mhtmlWriter.print("--");
            mhtmlWriter.print(boundary);
            mhtmlWriter.print("\r\n");
            mhtmlWriter.print("Content-Type: text/html;\r\n");
            mhtmlWriter.print("\tcharset=\"utf-8\"\r\n");
            mhtmlWriter.print("Content-Transfer-Encoding: quoted-printable\r\n");
            mhtmlWriter.print("Content-Location: " + names[i] + "\r\n\r\n");
            // The PrintWriter keeps its own buffer in front of bos, so it has to be flushed before
            // raw bytes go straight to bos; otherwise the part headers would land after the
            // encoded body.
            mhtmlWriter.flush();

            QuotedPrintabeFilterOutputStream qpos = new QuotedPrintabeFilterOutputStream(bos);
            File content = generatedHTML.get(names[i]);
            write(qpos, content);
            // Only flushed, not closed, because closing the filter would also close bos, which is
            // shared by all the following parts.
            qpos.flush();
            content.delete();
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }
            
        for(Map.Entry<URI, String> entry : images.entrySet()) {
            byte[] content = read(entry.getKey());
            mhtmlWriter.print("\r\n");
            mhtmlWriter.print("--");
            mhtmlWriter.print(boundary);
            mhtmlWriter.print("\r\n");
            mhtmlWriter.print("Content-Type: image/gif\r\n");
            mhtmlWriter.print("Content-Transfer-Encoding: base64\r\n");
            mhtmlWriter.print("Content-Location: " + entry.getValue() + "\r\n");
            mhtmlWriter.print("\r\n");
            mhtmlWriter.flush();
            
            Base64FilterOutputStream b64os = new Base64FilterOutputStream(bos);
            progressReporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
            write(b64os, content);
            b64os.close();
            if (!progressReporter.reportNext()) {
                mhtmlWriter.close();
                throw new OperationCanceledException();
            }
        }
        for(Map.Entry<BufferedImage, String> entry : bufferedImages.entrySet()) {
            byte[] content = toPNG(entry.getKey());
            mhtmlWriter.print("\r\n");
            mhtmlWriter.print("--");
            mhtmlWriter.print(boundary);
            mhtmlWriter.print("\r\n");
            mhtmlWriter.print("Content-Type: image/png\r\n");
            mhtmlWriter.print("Content-Transfer-Encoding: base64\r\n");
            mhtmlWriter.print("Content-Location: " + entry.getValue() + "\r\n");
            mhtmlWriter.print("\r\n");
            mhtmlWriter.flush();

            Base64FilterOutputStream b64os = new Base64FilterOutputStream(bos);
            progressReporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
            write(b64os, content);
            b64os.close();
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }
        mhtmlWriter.print("\r\n");
        mhtmlWriter.print("--");
        mhtmlWriter.print(boundary);
        mhtmlWriter.print("--\r\n");
        mhtmlWriter.flush();
        mhtmlWriter.close();
    }

    /**
     * Saves all the Data which was can be found in this HTMLSink as HTML,
     * including all images as a single zip file.
     * @param zipFile the file which is saved.
     * @param progressReporter A handle of a progress reporter
     * @throws IOException If an image could not be downloaded.
     */
    public void saveAsZipFile(File zipFile, ProgressReporter progressReporter) throws IOException {
        File directory = zipFile.getParentFile();
        if ((directory != null) && !directory.exists()) {
            directory.mkdirs();
        }

        FileOutputStream fos = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        BufferedOutputStream bos = new BufferedOutputStream(zos);

        progressReporter.setMessage(I18n.___2("Writing the HTML file ... (<%> %)"));
        progressReporter.addToMaximumWork(generatedHTML.size() + images.size() + bufferedImages.size());

        for(Map.Entry<String, File> entry : generatedHTML.entrySet()) {
            zos.putNextEntry(new ZipEntry(entry.getKey()));
            write(bos, entry.getValue());
            // Buffered bytes must reach zos before closeEntry, or they would be written into the
            // next entry.
            bos.flush();
            zos.closeEntry();
            entry.getValue().delete();
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }

        for(Map.Entry<URI, String> entry : images.entrySet()) {
            byte[] content = read(entry.getKey());
            ZipEntry zipEntry = new ZipEntry(entry.getValue());
            // Stored image entries need size, compressed size and CRC set before putNextEntry,
            // which is why the whole image is read into memory first; HTML entries use the default
            // deflated method and need none of this.
            zipEntry.setMethod(ZipEntry.STORED);
            zipEntry.setSize(content.length);
            zipEntry.setCompressedSize(content.length);
            CRC32 crc = new CRC32();
            crc.update(content);
            zipEntry.setCrc(crc.getValue());
            zos.putNextEntry(zipEntry);
            progressReporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
            write(bos, content);
            bos.flush();
            zos.closeEntry();
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }
        for(Map.Entry<BufferedImage, String> entry : bufferedImages.entrySet()) {
            byte[] content = toPNG(entry.getKey());
            ZipEntry zipEntry = new ZipEntry(entry.getValue());
            zipEntry.setMethod(ZipEntry.STORED);
            zipEntry.setSize(content.length);
            zipEntry.setCompressedSize(content.length);
            CRC32 crc = new CRC32();
            crc.update(content);
            zipEntry.setCrc(crc.getValue());
            zos.putNextEntry(zipEntry);
            progressReporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
            write(bos, content);
            bos.flush();
            zos.closeEntry();
            if (!progressReporter.reportNext()) {
                throw new OperationCanceledException();
            }
        }
        // Closing the buffer closes zos as well, which writes the zip central directory; without
        // it the archive is unreadable.
        bos.close();
    }

    /**
     * Writes the beginning of a new line
     * @param selected <code>true</code> if the new line is selected
     */
    public void startLine(boolean selected) {
        inSelection = selected;
        if (selected) {
            // The row classes sr and ur match the row styles written by startHead.
            writer.append("<tr class=sr>");
            // Remembered so that pushColor can compare against the default text color of the
            // current row.
            currentDefaultTextColor = osTheme.getActiveSelectedTextColor();
        } else {
            writer.append("<tr class=ur>");
            currentDefaultTextColor = osTheme.getActiveNonSelectedTextColor();
        }
    }

    /**
     * Writes the ending of the line
     */
    public void endLine() {
        writer.append("</tr>\n");
        // Outside a row there is no default text color and no selection.
        currentDefaultTextColor = 0;
        inSelection = false;
    }

    /**
     * Writes some HTML code directly to the current html file
     * @param html the html statement
     */
    public void writeHTML(String html) {
        writer.append(html);
    }

    /**
     * Writes a tooltip text
     * @param titleText The text
     */
    public void writeTitleText(String titleText) {
        // Each line is written after a single space and lines are joined by a raw newline, e.g.
        // "a\nb" gives " a\n b"; text without newline is written without the space.
        int pos = titleText.indexOf('\n');
        int lastPos = 0;
        if (pos == -1) {
            writeText(titleText);
        } else {
            while(pos != -1) {
                writeHTML(" ");
                writeText(titleText.substring(lastPos, pos));
                writeHTML("\n");
                lastPos = pos + 1;
                pos = titleText.indexOf('\n', lastPos);
            }
            writeHTML(" ");
            writeText(titleText.substring(lastPos));
        }
    }

    /**
     * Writes the begin of the head markup.
     * @param title the title of the new html
     * @param includeDefaultStyles <code>true</code> if included styles for the table are needed.
     * @param includeDescriptionStyles <code>true</code> if includes styles for the description are needed.
     * @param includeJS <code>true</code> if the reference to the Javascript file is required.
     */
    public void startHead(String title, boolean includeDefaultStyles,
        boolean includeDescriptionStyles, boolean includeJS) {
        writeHTML("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html>\n");
        writeHTML("  <head>\n");
        writeHTML("    <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n");
        writeHTML("    <title>\n");
        writeText("      " + title);
        writeHTML("\n    </title>\n");
        if (includeDefaultStyles) {
            writeHTML("    <style type=\"text/css\">\n"
                    + "      td {\n"
                    + "          padding-left:2px;\n"
                    + "          padding-right:2px;\n"
                    + "          white-space:nowrap}\n"
                    + "      tr.ur {\n"
                    + "             background-color:" + colorAsHex("#", osTheme.getActiveNonSelectedBackgroundColor(), ";")
                    + "\n             text-color:" + colorAsHex("#", osTheme.getActiveNonSelectedTextColor(), "}")
                    + "\n      tr.sr {\n"
                    + "             background-color:" + colorAsHex("#", osTheme.getActiveSelectedBackgroundColor(), ";")
                    + "\n             text-color:" + colorAsHex("#", osTheme.getActiveSelectedTextColor(), "}")
                    + "\n      table.t1 {\n"
                    + "                border-collapse:collapse;\n"
                    + "                border-spacing:0px}\n"
                    + "      table.s1 {\n"
                    + "                color:#fff;\n"
                    + "                border-collapse:collapse;\n"
                    + "                border-spacing:0px}\n"
                    + "      table.t2 {\n"
                    + "                overflow:hidden;\n"
                    + "                border-width:1px;\n"
                    + "                border-style:solid;\n"
                    + "                vertical-align:text-bottom;\n"
                    + "                border-collapse:collapse;\n"
                    + "                border-spacing:0px}\n"
                    + "    </style>\n");
        }
        if (includeDescriptionStyles) {
            writeHTML(RendererStyle.getStyle());
        }
        // collapse switches two elements between shown and hidden, one showing while the other is
        // hidden.
        writeHTML("    <script language=\"javascript\" type=\"text/javascript\">\n"
            + "      function collapse(a, b) {\n"
            + "        var aStyle = document.getElementById(a).style;\n"
            + "        var bStyle = document.getElementById(b).style;\n"
            + "        if (aStyle.display == \"none\") {\n"
            + "            aStyle.display = \"inline\";\n"
            + "            bStyle.display = \"none\"\n"
            + "        } else {\n"
            + "            aStyle.display = \"none\";\n"
            + "            bStyle.display = \"inline\"\n"
            + "        }\n"
            + "      }\n"
            + "    </script>\n");
        if (includeJS) {
            // Writes the script import into the page and copies the jQuery sources into tmpDir.
            HTMLJQueryProvider.writeHTMLHeaderImport(this);
            HTMLJQueryProvider.copyJquerySources(tmpDir);
        }
    }

    /**
     * Writes the beginning of the html body
     */
    public void startBody() {
        writeHTML("\n  </head>\n<body>\n");
    }

    /**
     * Ends the html body of the current file.
     */
    public void endBody() {
        writeHTML("</body>\n</html>");

    }

    /**
     * Pushes a new font intensifier.
     * @param increase The value of the intensifier
     */
    public void pushFontIncrease(int increase) {
        // Zero pushes empty entries so that every push stays matched by exactly one pop.
        if (increase == 0) {
            beginStack.add("");
            endStack.add("");
            return;
        }
        // Each step is 10 percent, e.g. 2 gives 120% and -3 gives 70%.
        String start = "<span style=\"font-size:" + (100 + 10 * increase) + "%\">";
        String end = "</span>";
        writer.append(start);
        beginStack.add(start);
        endStack.add(end);
    }

    /**
     * Pushes a intensifier for bold text.
     * @param bold <code>true</code> if the font should be bold.
     */
    public void pushBold(boolean bold) {
        String start = "<span style=\"font-weight:" + (bold ? "bold" : "normal") + "\">";
        String end = "</span>";
        writer.append(start);
        beginStack.add(start);
        endStack.add(end);
    }

    /**
     * Pushes an intensifier for italic text
     * @param italic <code>true</code> if the font should be italic.
     */
    public void pushItalic(boolean italic) {
        String start = "<span style=\"font-style:" + (italic ? "italic" : "normal") + "\">";
        String end = "</span>";
        writer.append(start);
        beginStack.add(start);
        endStack.add(end);
    }

    /**
     * Pushes an intensifier to modify the text color
     * @param color the color of the text.
     */
    private void pushColor(int color) {
        String start;
        // This branch pushes empty begin and end entries so that the pop in popColors still
        // removes exactly one entry, even when no span was written.
        if (color == -1 && color != this.currentDefaultTextColor) {
            beginStack.add("");
            endStack.add("");
        } else {
            start = colorAsHex("<span style=\"color:#", color, "\">");
            String end = "</span>";
            writer.append(start);
            beginStack.add(start);
            endStack.add(end);
        }
    }

    /**
     * Saves 7 colors for later use to modify the following HTML text.
     * @param color1 mainRgb
     * @param color2 secondRgb
     * @param color3 thirdRgb
     * @param color4 selMainRgb
     * @param color5 selSecondRgb
     * @param color6 selThirdRgb
     * @param color7 lineRgb
     * @param setTextColor <code>true</code> if the text color should be set from the pushed colors.
     */
    public void pushColors(int color1, int color2, int color3, int color4, int color5, int color6, int color7, boolean setTextColor) {
        if (setTextColor) {
            int color;
            if (inSelection) {
                color = getRealColor(colors4, color4);
            } else {
                color = getRealColor(colors1, color1);
            }
            // A color of 0 with an empty color stack counts as unset, so no span is written for
            // it.
            if ((color == 0) && (colors1.size() == 0)) {
                pushColor(-1);
            } else {
                pushColor(color);
            }
        } else {
            pushColor(-1);
        }
        // The seven color stacks grow and shrink together and always share one depth; getColor1 to
        // getColor7 read the same level.
        colors1.add(color1);
        colors2.add(color2);
        colors3.add(color3);
        colors4.add(color4);
        colors5.add(color5);
        colors6.add(color6);
        colors7.add(color7);
    }

    /**
     * Returns a real return value for a color, looking on the previous value,
     * which is assumed to be an "unused" color when it repeats.
     * @param colorStack the stack of colors
     * @param color the next color in the stack
     * @return -1 if the color is unused, or the color if this is real color
     */
    private int getRealColor(ArrayList<Integer> colorStack, int color) {
        // A color equal to the one on top of the given stack counts as unchanged and yields -1, so
        // no nested span repeats the color, e.g. pushing 0x336699 over 0x336699 writes nothing.
        if (color == -1) {
            return -1;
        } else if (colorStack.isEmpty()) {
            return color;
        }
        Integer lastColor = colorStack.get(colorStack.size() - 1);
        if (lastColor.equals(color)) {
            return -1;
        } else {
            return color;
        }
    }

    /**
     * Restores the last 7 color values from the stack.
     */
    public void popColors() {
        colors1.remove(colors1.size() - 1);
        colors2.remove(colors2.size() - 1);
        colors3.remove(colors3.size() - 1);
        colors4.remove(colors4.size() - 1);
        colors5.remove(colors5.size() - 1);
        colors6.remove(colors6.size() - 1);
        colors7.remove(colors7.size() - 1);
        pop();
    }

    /**
     * Returns the color 1 of the current top of the stack.
     * @return color1
     */
    public Integer getColor1() {
        return colors1.get(colors1.size() - 1);
    }
    
    /**
     * Returns the color 2 of the current top of the stack.
     * @return color2
     */
    public Integer getColor2() {
        return colors2.get(colors2.size() - 1);
    }

    /**
     * Returns the color 3 of the current top of the stack.
     * @return color3
     */
    public Integer getColor3() {
        return colors3.get(colors3.size() - 1);
    }

    /**
     * Returns the color 4 of the current top of the stack.
     * @return color4
     */
    public Integer getColor4() {
        return colors4.get(colors4.size() - 1);
    }

    /**
     * Returns the color 5 of the current top of the stack.
     * @return color5
     */
    public Integer getColor5() {
        return colors5.get(colors5.size() - 1);
    }
    
    /**
     * Returns the color 6 of the current top of the stack.
     * @return color6
     */
    public Integer getColor6() {
        return colors6.get(colors6.size() - 1);
    }

    /**
     * Returns the color 7 of the current top of the stack.
     * @return color7
     */
    public Integer getColor7() {
        return colors7.get(colors7.size() - 1);
    }

    /**
     * Pushes an intensifier for text width increase
     * @param width the minimum value of the text width
     * @param alignment The alignment of the text to the old minimum width<br/>
     * -1 for left alignment, 0 for centering, +1 for right alignment
     */
    public void pushMinWidth(int width, int alignment) {
        String start;
        // A negative alignment means left aligned and needs no text-align; e.g. width 10 with
        // alignment 1 gives "width:10ex;text-align:right".
        if (alignment < 0) {
            start = "<span style=\"width:" + width + "ex\">";
        } else {
            start = "<span style=\"width:" + width + "ex;text-align:" + ((alignment > 0) ? "right" : "center") + "\">";
        }
        String end = "</span>";
        writer.append(start);
        beginStack.add(start);
        endStack.add(end);
    }

    /**
     * Pushes a block span with the given margin.
     * @param margin The margin
     */
    public void pushMargin(Margin margin) {
        // CSS margin shorthand order is top, right, bottom, left.
        String marginText = String.format("margin: %dpx %dpx %dpx %dpx",
            margin.getTop(), margin.getRight(), margin.getBottom(), margin.getLeft());
        String start = "<span style=\"display:block;" + marginText + "\">";
        String end = "</span>";
        writer.append(start);
        beginStack.add(start);
        endStack.add(end);
    }

    /**
     * Pushes a Span with associated style.
     * @param style the style
     */
    public void pushStyle(RendererStyle style) {
        String start = "<span class=\"" + style + "\">";
        String end = "</span>";
        writer.append(start);
        beginStack.add(start);
        endStack.add(end);
    }

    /**
     * Pushes a Div with associated style.
     * @param style the style
     */
    public void pushDivStyle(RendererStyle style) {
        String start = "<div class=\"" + style + "\">";
        String end = "</div>";
        writer.append(start);
        beginStack.add(start);
        endStack.add(end);
    }

    /**
     * Removes the last intensifier
     */
    public void pop() {
        // Needs a matching push before it; on empty stacks the get fails.
        writer.append(endStack.get(endStack.size() - 1));
        endStack.remove(endStack.size() - 1);
        beginStack.remove(beginStack.size() - 1);
    }

    /**
     * Writes a String with using the current intensifiers to the Buffer.
     * @param text The text.
     */
    public void writeText(String text) {
        writer.append(encode(text));
    }
    
    private String getNextShortImageName(String origName, String suffix) {
        if (compressImageNames) {
            // Names are "z" plus a base-36 counter, e.g. index 35 gives "z" + "z" + suffix and
            // index 36 gives "z10" + suffix; the counter is never reset, so names stay unique
            // across all pages of this sink.
            String result = "z" + Integer.toString(nextImageIndex, 36) + suffix;
            ++nextImageIndex;
            return result;
        } else {
            return origName + suffix;
        }
    }

    /**
     * Writes the image at the given position.
     */
    public void writeImage(URI image, String altTag) {
        String[] parts; 
        String fileName;
        String name = images.get(image);
        
        if (name == null) {
            // The output name comes from the last path segment and keeps its extension; that
            // segment must contain a '.', or substring fails. The same URI always reuses the name
            // it got first.
            parts = image.toString().split("[/]");
            fileName = parts[parts.length - 1];
            int index = fileName.lastIndexOf('.');
            name = getNextShortImageName(fileName.substring(0, index), fileName.substring(index));
            images.put(image, name);
        }
        writer.append("<img border=\"0\" src=\"");
        writer.append(name);
        if (altTag != null) {
            writer.append("\" alt=\"");
            writer.append(encode(altTag));
        }
        writer.append("\"/>");
    }

    /**
     * Creates and writes an image, which was constructed by using multiple images.
     * @param overlyImages the names of multiple images (URIs + file name pattern)
     * @param indices the indices to be used from the overlyImages (after using the URI), from bottom
     * to the top layer. The first image which defines the size is the first entry in indices
     * (and URI).
     * @param alternativeText The alternative text for non-image viewer.
     */
    public void writeOverlayImage(URI[] overlyImages, int[] indices, String alternativeText) throws IOException {
        String[] parts; 
        String fileName;
        String tag;
        StringBuilder rawName = new StringBuilder();
        
        for (int i = 0; i < indices.length; i++) {
            if (i > 0) {
                rawName.append('-');
            }
            // Splitting on both "/" and "." makes the second-to-last part the base file name, e.g.
            // "icons/run.png" and "icons/ovr.gif" give the tag "run-ovr".
            parts = overlyImages[indices[i]].toString().split("[/.]");
            fileName = parts[parts.length - 2];
            rawName.append(fileName);
        }
        tag = rawName.toString();
        // An overlay already built under the same tag is reused, so the images are only read and
        // combined once.
        if (writeImage(tag, null, alternativeText)) {
            return;
        }
        ImageReader pngReader = ImageIO.getImageReadersByFormatName("png").next();
        ImageReader gifReader = ImageIO.getImageReadersByFormatName("gif").next();
        BufferedImage[] images = new BufferedImage[overlyImages.length];
        ImageReader reader;
        for (int i = 0; i < overlyImages.length; i++) {
            URL url = overlyImages[i].toURL();
            ImageInputStream is = new FileCacheImageInputStream(url.openStream(), tmpDir);
            if (url.getFile().endsWith(".png")) {
                reader = pngReader;
            } else if (url.getFile().endsWith(".gif")) {
                reader = gifReader;
            } else {
                // Files that are neither png nor gif leave a null slot, so indices must point only
                // at png or gif images.
                continue;
            }
            reader.setInput(is);
            images[i] = reader.read(0);
            // The two readers are shared by all images, so each one is reset before the next
            // input.
            reader.reset();
        }
        // The first index is the bottom layer and gives the size; the other layers are drawn over
        // it at the top-left corner.
        int width = images[indices[0]].getWidth();
        int height = images[indices[0]].getHeight();
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        // Cleared with a fully transparent color so uncovered pixels stay transparent instead of
        // the default background.
        g.setBackground(new Color(0, 0, 0, 0));
        g.clearRect(0, 0, width, height);
        for (int index : indices) {
            g.drawImage(images[index], null, 0, 0);
        }
        bi.flush();
        writeImage(tag, bi, alternativeText);
    }

    /**
     * Writes the image at the given position, without any addition.
     * @param imageTag the tag of the image
     * @param image the image used for the tag. The image is only used, when
     * no image with the same tag exists; <code>null</code> can be used
     * to only query the existence of an image with given tag
     * @param alternativeText The alternative text for non-image viewer.
     * @return <code>true</code> if a reference to the image was written.
     * <code>false</code> if no image with the tag exists and no image was given.
     */
    public boolean writeImage(String imageTag, BufferedImage image, String alternativeText) {
        return writeImageWithAddition(imageTag, image, alternativeText, null);
    }
        
    /**
     * Writes the image at the given position with a string addition, if an
     * image is used.
     * @param imageTag the tag of the image
     * @param image the image used for the tag. The image is only used, when
     * no image with the same tag exists; <code>null</code> can be used
     * to only query the existence of an image with given tag
     * @param alternativeText The alternative text for non-image viewer.
     * @param addition String added before the />.
     * @return <code>true</code> if a reference to the image was written.
     * <code>false</code> if no image with the tag exists and no image was given.
     */
    public boolean writeImageWithAddition(String imageTag, BufferedImage image, String alternativeText, String addition) {
        String realTag = imageTag;
        String name;

        // Selected rows get their own tag, so an image drawn for selected rows never replaces the
        // one for unselected rows under the same tag.
        if (inSelection) {
            realTag += "-selected";
        }
        if (!tagMapping.containsKey(realTag)) {
            // Passing null only checks whether the tag is known; nothing is written and false is
            // returned when it is not.
            if (image == null) {
                return false;
            }
            name = getNextShortImageName(realTag, ".png");
            tagMapping.put(realTag, name);
            // The image is copied into a new ARGB image, so later drawing on the caller's image
            // does not change what is saved; bufferedImages is keyed by this copy, so each tag is
            // stored once.
            BufferedImage bi = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, null, 0, 0);
            bi.flush();
           bufferedImages.put(bi, name);
        } else {
            name = tagMapping.get(realTag);
        }
        writer.append("<img border=0 src=\"");
        writer.append(name);
        if (alternativeText != null) {
            writer.append("\" alt=\"");
            writer.append(encode(alternativeText));
        }
        if (addition != null) {
            writer.append("\" " + addition + "/>");
        } else {
            writer.append("\"/>");
        }
        return true;
    }

    /**
     * Adds space by insertion of an image.
     * @param space The space
     */
    public void addSpace(int space) {
        String tag = "width-" + space;
        if (writeImage(tag, null, null)) {
            return;
        }
        // BufferedImage needs a width of at least 1, so space must be positive; each width is
        // cached under its own tag.
        BufferedImage bi = new BufferedImage(space, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.setBackground(new Color(0, 0, 0, 0));
        g.clearRect(0, 0, space, 1);
        writeImage(tag, bi, null);
        bi.flush();
    } 

    /**
     * Returns the ID to be written by the toggle function.
     * @return toggleId
     */
    public int getToggleId() {
        return toggleId;
    }

    /**
     * Sets the original ID to be written by the toggle function.
     * @param newToggleId The ID of the ToggleButton, which is to be written.
     */
    public void setToggleId(int newToggleId) {
        toggleId = newToggleId;
    }

    /**
     * Requests a new ToggleID.
     * @return The new ToggleID, which was not previous use.
     */
    public int getNewToggleId() {
        // Pre-increment, so the first id returned is 1; the counter restarts with each new page.
        ++nextToggleId;
        return nextToggleId;
    }

    /**
     * Returns the ID to be written by the div element.
     * @return divId
     */
    public int getDivId() {
        return divId;
    }

    /**
     * Sets the original ID to be written by the div element.
     * @param newDivId The ID of the div element, which is to be written.
     */
    public void setDivId(int newDivId) {
        divId = newDivId;
    }

    /**
     * Requests a new DivId.
     * @return The new DivId, which was not previous use.
     */
    public int getNewDivId() {
        // Pre-increment, so the first id returned is 1; the counter restarts with each new page.
        ++nextDivId;
        return nextDivId;
    }
    
    /**
     * Formats a color
     * @param color the color value
     * @param prefix the prefix
     * @param suffix the suffix
     * @return the formatted color or "" if the color is unused (-1)
     */
    public String colorAsHex(String prefix, int color, String suffix) {
        // Only the low 24 bits are written, so alpha is dropped, e.g. 0xFF3366CC with prefix "#"
        // gives "#3366cc"; -1 yields "", which removes the whole CSS property in startHead.
        if (color == -1) {
            return "";
        }
        StringBuilder result = new StringBuilder(prefix);
        result.append(hexDigits[(color >> 20) & 0xF]);
        result.append(hexDigits[(color >> 16) & 0xF]);
        result.append(hexDigits[(color >> 12) & 0xF]);
        result.append(hexDigits[(color >> 8) & 0xF]);
        result.append(hexDigits[(color >> 4) & 0xF]);
        result.append(hexDigits[color & 0xF]);
        result.append(suffix);
        return result.toString();
    }
    
    /**
     * Encodes a String to HTML.
     * @param text the String without masked characters.
     * @return The converted and masked String.
     */
    private static String encode(String text) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            case '\n':
                // A newline inside text is written as the character reference "&#13;", so it
                // survives inside attribute values.
                result.append("&#13;");
                break;
            default:
                result.append(text.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Writes the content of the given File to an OutputStream.
     * @param stream The stream to be written to
     * @param input The file to be read and written
     * @throws IOException On IO errors
     */
    private void write(OutputStream stream, File input) throws IOException {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(input));
        try {
            byte[] buffer = new byte[IO_CHUNK_SIZE];
            int length;

            while ((length = is.read(buffer)) != -1) {
                stream.write(buffer, 0, length);
            }
        } finally {
            is.close();
        }
    }

    /**
     * Writes the byte array to an OutputStream
     * @param stream The stream to be written to
     * @param content The content to be written
     * @throws IOException On IO errors
     */
    private void write(OutputStream stream, byte[] content) throws IOException {
        // Writes in chunks of IO_CHUNK_SIZE; an empty array writes nothing.
        for (int off = 0; off < content.length; off += IO_CHUNK_SIZE) {
            stream.write(content, off, Math.min(IO_CHUNK_SIZE, content.length - off));
        }
    }

    /**
     * Reads the given URI and returns its content.
     * @param uri The URI of the location that will be read
     * @return The content of the URI's location
     * @throws IOException On reading errors
     */
    private byte[] read(URI uri) throws IOException {
        // Reads the whole content into memory, as the zip entries need its length and CRC.
        InputStream is = uri.toURL().openStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[IO_CHUNK_SIZE];
        int read = 0;
        
        while ((read = bis.read(buffer, 0, IO_CHUNK_SIZE)) >= 0) {
            bos.write(buffer, 0, read);
        }
        bis.close();
        bos.close();
        return bos.toByteArray();
    }

    /**
     * Converts a BufferedImage to a byte array, using the PNG format.
     * @param image The image
     * @return The converted image, in PNG format
     * @throws IOException on conversion errors.
     */
    private byte[] toPNG(BufferedImage image) throws IOException {
        // The PNG writer is fetched once and reused; reset clears the output set by the previous
        // call.
        if (pngWriter == null) {
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("png");
            pngWriter = writers.next();
        }
        pngWriter.reset();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
        pngWriter.setOutput(ios);
        pngWriter.write(image);
        ios.close();
        return bos.toByteArray();
    }
}

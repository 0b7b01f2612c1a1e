/*
 * Builds a self-contained HTML analysis report in memory and, unless it is kept in memory, writes
 * it to a UTF-8 file in one step. A constructor picks the target file and calls newHtml to open
 * the stream. Callers then append, in document order, the head, body header, tabs, collapsible
 * sections, analyses, tables, images and SVGs, and finally call finalizeHtml, which writes the
 * buffer and closes the file. Images added through addImageWithAddition are written with an empty
 * source and recorded in two parallel lists. Their base64 data only reaches the page through the
 * script that addDefaultOpenScript emits, which sets the source of every element of the matching
 * class.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class HtmlWriter {

    // report html filename
    private static final String ANALYSIS_HTML = "analysis.html";

    /**
     * The whole report accumulates here. In file mode finalizeHtml sets it to null, so every
     * append method must be called before finalizeHtml.
     */
    private StringBuilder writer;

    /**
     * Assigned only by newHtml after the output stream opened, so it stays null in memory mode or
     * when the file name is empty.
     */
    private File htmlFile;

    /**
     * Holds the name exactly as passed to newHtml, before Util.validSecureFilePath runs, while
     * htmlFile holds the validated path.
     */
    private String htmlFileName;

    /**
     * When true no file is opened and finalizeHtml does nothing, so the result is read from
     * getWriter.
     */
    private boolean saveInMemory = false;

    /**
     * Opened by newHtml and closed only when finalizeHtml closes the PrintWriter that wraps it.
     */
    private OutputStreamWriter osw;

    /**
     * Parallel to imagesEncoding: entry i here is the class and script variable name for the
     * base64 data at entry i there.
     */
    private ArrayList<String> images;

    private ArrayList<String> imagesEncoding;

    /**
     * Null until newHtml has opened the file.
     */
    public File getHtmlFile() {
        return htmlFile;
    }

    /**
     * Returns the live buffer, not a copy; in file mode it is null after finalizeHtml.
     */
    public StringBuilder getWriter() {
        return writer;
    }

    /**
     * Constructor writing the HTML file to the given directory and file name.
     *
     * @param outputFileDir directory where the HTML file will be saved
     * @param svgFileName name of the HTML file
     * @param commandline if false, the file is deleted on exit
     * @throws IOException
     */
    public HtmlWriter(String outputFileDir, String svgFileName, boolean commandline) throws IOException {
        writer = new StringBuilder("");
        images = new ArrayList<String>();
        imagesEncoding = new ArrayList<String>();
        // An existing file of the same name is removed first; a failed delete is only traced, and
        // construction goes on because opening the stream later overwrites the file anyway.
        File file = new File(new StringBuilder().append(Util.validSecureFilePath(outputFileDir)).append(File.separator)
                .append(svgFileName).toString());
        if (file.exists()) {
            if (!file.delete()) {
                Util.trace(new StringBuilder().append("Warning: Could not delete ").append(file).toString());
            }
        }
        // Passes the joined path without validation; newHtml runs Util.validSecureFilePath on it
        // itself.
        newHtml(new StringBuilder().append(outputFileDir).append(File.separator).append(svgFileName).toString(),
                commandline);
    }

    /**
     * Constructor
     *
     * @param outputDir string containing the directory where the HTML file will be saved
     * @param commandline if false, the file is deleted on exit
     * @throws IOException
     */
    public HtmlWriter(boolean saveInMemory, String outputDir, boolean commandline) throws IOException {
        // In memory mode nothing beyond the buffers is set up, so htmlFile and htmlFileName stay
        // null.
        this.saveInMemory = saveInMemory;
        writer = new StringBuilder("");
        images = new ArrayList<String>();
        imagesEncoding = new ArrayList<String>();
        if (!saveInMemory) {
            // An empty directory sends the report to a fixed subfolder of the temp directory;
            // outputDir must not be null, since equals is called on it.
            if (outputDir.equals("")) // not set
            {
                newHtml(new StringBuilder().append(Util.getTempDir()).append(File.separator).append("HANADumpAnalyzer")
                        .append(File.separator).append(ANALYSIS_HTML).toString(), commandline);
            } else if (outputDir.length() > 0) {
                File file = new File(new StringBuilder().append(Util.validSecureFilePath(outputDir))
                        .append(File.separator).append(ANALYSIS_HTML).toString());
                if (file.exists()) {
                    if (!file.delete()) {
                        Util.trace(new StringBuilder().append("Warning: Could not delete ").append(file).toString());
                    }
                }
                // The absolute path is stored later by newHtml as the report file name.
                newHtml(file.getAbsolutePath(), commandline);
            }
        }
    }

    /**
     * Constructor for multiple HTML reports
     *
     * @param outputDir string containing the directory where the HTML file will be saved
     * @param fileName name of the HTML file
     * @param commandline if false, the file is deleted on exit
     * @throws IOException
     */
    public HtmlWriter(boolean saveInMemory, String outputDir, String fileName, boolean commandline)
            throws IOException {
        // Same flow as the two-argument constructor, but the caller names the file, so several
        // reports can share one directory.
        this.saveInMemory = saveInMemory;
        writer = new StringBuilder("");
        images = new ArrayList<String>();
        imagesEncoding = new ArrayList<String>();
        if (!saveInMemory) {
            if (outputDir.equals("")) // not set
            {
                newHtml(new StringBuilder().append(Util.getTempDir()).append(File.separator).append("HANADumpAnalyzer")
                        .append(File.separator).append(fileName).toString(), commandline);
            } else if (outputDir.length() > 0) {
                File file = new File(new StringBuilder().append(Util.validSecureFilePath(outputDir))
                        .append(File.separator).append(fileName).toString());
                if (file.exists()) {
                    if (!file.delete()) {
                        Util.trace(new StringBuilder().append("Warning: Could not delete ").append(file).toString());
                    }
                }
                newHtml(file.getAbsolutePath(), commandline);
            }
        }
    }

    /**
     * An empty name opens nothing and leaves osw null. Otherwise the path is validated, the file
     * is opened through a buffered UTF-8 writer, and only then are htmlFileName and htmlFile
     * assigned.
     */
    public void newHtml(String fileName, boolean commandline) throws IOException {
        if (!fileName.equals("")) {
            File file = null;
            BufferedOutputStream bos = null;

            try {
                file = new File(Util.validSecureFilePath(fileName));

                // Marked for deletion before the stream opens, so a non-command-line report lasts
                // only as long as the JVM.
                if (!commandline) {
                    file.deleteOnExit();
                }

                bos = new BufferedOutputStream(new FileOutputStream(file));

                // UTF-8 matches the charset meta tag that writeHtmlHead writes.
                osw = new OutputStreamWriter(bos, "UTF-8");

                htmlFileName = fileName;
                htmlFile = file;
            } catch (IOException ioe) {
                // Closes whichever of the two streams got opened before the failure and rethrows,
                // leaving the file fields as they were.
                Util.safeClose(bos);
                Util.safeClose(osw);
                throw ioe;
            }
        }

    }

    /**
     * Must be the last call in file mode. It copies the buffer to the file through a PrintWriter
     * whose close also closes osw and the file stream.
     */
    public void finalizeHtml() {
        if (!saveInMemory) {
            PrintWriter reportWriter = new PrintWriter(osw);
            reportWriter.append(writer);
            reportWriter.flush();
            reportWriter.close();

            // Releases the buffer; any append after this fails.
            writer = null;
        }
    }

    /**
     * Raw append with no escaping; every higher-level writer funnels through this or appends to
     * the buffer directly.
     */
    public void writeHtml(String html) {
        writer.append(html);

    }

    /**
     * Leaves the head element open so that startbody can close it; the title is inserted without
     * escaping.
     */
    public void writeHtmlHead(String title) {
        // html tag
        writeHtml("<!DOCTYPE html>\n<html lang=\"en\">\n" + "<head>\n" + "<meta charset=\"utf-8\">\n" + "    <title>\n"
                + title + "\n" + "    </title>\n");
    }

    public void startbody() {
        // Must follow writeHtmlHead because it closes the head element.
        writeHtml("</head>\n<body>\n");
        writeHtml("<input type=\"hidden\" id=\"$imageBase\" value=\"" + "images/\">\n");
        writeHtml("<header>\n" + "<div class=\"top\">\n");
        // Writes the logo as an image with only a class and an empty source; see addImageFromFile.
        addIcons("flameIcon");
        writeHtml("<span class = \"HANADumpAnalyzer-instance\"> " + "SAP HANA dump analyzer " + "</span>\n" + "</div>\n"
                + "</header>\n");
    }

    /**
     * The tab at defaultOpenIndex gets the id defaultOpen, which the last line of
     * addDefaultOpenScript clicks. For example, tabs [A, B, C] with index 1 give B that id, while
     * A and C get ids "A Button" and "C Button". An index outside the list gives no button that
     * id, and a null list writes an empty tab bar. Tab names go unescaped into a JavaScript string
     * and into the id.
     */
    public void startTab(ArrayList<String> tabs, int defaultOpenIndex) {
        writeHtml("<div class=\"tab\">\n");
        if (tabs != null) {
            int i = 0;
            for (String tab : tabs) {
                if (i == defaultOpenIndex) {
                    writeHtml("<button class=\"tablinks\" onclick=\"openAnalysis(event, '" + tab + "')\""
                            + " id=\"defaultOpen\">" + tab + "</button>\n");
                } else {
                    writeHtml("<button class=\"tablinks\" onclick=\"openAnalysis(event, '" + tab + "')\" id=\"" + tab
                            + " Button\">" + tab + "</button>\n");
                }
                i++;
            }
        }
        writeHtml("</div>\n");
    }

    /**
     * Opens a panel that the caller closes with endDiv; divID is the name a tab button passes to
     * openAnalysis.
     */
    public void beginTabContent(String divID) {
        writeHtml("<div id =\"" + divID + "\" class =\"tabcontent\">\n");
    }

    /**
     * Writes an h2 heading whose link calls hide with divExpContext. It must be paired with
     * beginOpenCloseButtonContent using the same id and opened flag, so that the icon matches the
     * panel's starting visibility.
     */
    public void openCloseButton(String buttonName, boolean opened, String divExpContext) {
        writeHtml("<h2>\n<a href=\"#\" onclick=\"hide(this, '" + divExpContext + "'); return false;\"\n"
                + "title=\"hide / unhide\">");

        if (opened) {
            addIcons("opened");
        } else {
            addIcons("closed");
        }

        writeHtml("<a\n" + "name=\"11\">" + buttonName + " </a>\n" + " </h2>");
    }

    /**
     * Same as the h2 form, but hx names the heading tag, for example "h4", which is used for both
     * the opening and the closing tag.
     */
    public void openCloseButton(String buttonName, String hx, boolean opened, String divExpContext) {
        writeHtml("<" + hx + ">\n" + "<a href=\"#\" onclick=\"hide(this, '" + divExpContext + "'); return false;\"\n"
                + "title=\"hide / unhide\">");

        if (opened) {
            addIcons("opened");
        } else {
            addIcons("closed");
        }

        writeHtml("<a\n" + "name=\"11\">" + buttonName + " </a>\n" + " </" + hx + ">");
    }

    /**
     * A closed section starts hidden through display:none; the caller closes the div with endDiv.
     */
    public void beginOpenCloseButtonContent(String divExpContext, boolean opened) {
        if (opened) {
            writeHtml("<div id=\"" + divExpContext + "\">");
        } else {
            writeHtml("<div id=\"" + divExpContext + "\" style=\"display: none;\">");
        }
    }

    /**
     * Inlines style.css inside a style element at the end of the body, then closes body and html;
     * anything appended afterwards lands after the closing html tag.
     */
    public void endBody() throws IOException {
        writeHtml("<style type=\"text/css\">");
        writeTextFileToHtml(getClass().getResourceAsStream("/style.css"));
        writeHtml("</style>");

        writeHtml("</body>\n" + "</html>");
    }

    /**
     * Adds a paragraph, encoding its special characters.
     *
     * @param paraTitle
     * @param paragraph
     */
    public void addParagraph(String paraTitle, String paragraph) {
        // The title goes in as raw HTML while the paragraph text is passed through Util.encode; a
        // null argument simply skips that part.
        if (paraTitle != null) {
            writeHtml("<h3>" + paraTitle + "</h3>");
        }

        if (paragraph != null) {
            writeHtml("<p>" + Util.encode(paragraph) + "</p>");
        }
    }

    /**
     * Same as addParagraph, with hx naming the heading tag used for the title.
     */
    public void addParagraph(String paraTitle, String hx, String paragraph) {
        if (paraTitle != null) {
            writeHtml("<" + hx + ">" + paraTitle + "</" + hx + ">");
        }

        if (paragraph != null) {
            writeHtml("<p>" + Util.encode(paragraph) + "</p>");
        }
    }

    /**
     * Adds a paragraph without encoding the special characters.
     *
     * @param paraTitle
     * @param paragraph
     */
    public void addParagraphNoEncode(String paraTitle, String paragraph) {
        // The paragraph goes in unchanged, so callers may pass markup.
        if (paraTitle != null) {
            writeHtml("<h3>" + paraTitle + "</h3>");
        }

        if (paragraph != null) {
            writeHtml("<p>" + paragraph + "</p>");
        }
    }

    /**
     * Each line becomes a list item, for example "a\nb" gives <ul><li>a</li><li>b</li></ul>.
     * String.split drops trailing empty pieces, so "a\n" yields one item and "\n" yields none,
     * which the length check turns into no output. Items are not escaped.
     */
    public void addLists(String lists) {
        if (lists.length() > 0) {
            String[] listItems = lists.split("\n");
            if (listItems.length > 0) {
                writeHtml("<ul>");
                for (String item : listItems) {
                    writeHtml("<li>" + item + "</li>");
                }
                writeHtml("</ul>");
            }
        }

    }

    /**
     * Add image to the output and associate it with an optional addition, which is html
     *
     * @param image
     * @param imageName
     * @param altTag
     * @param addition
     * @return true
     * @throws IOException
     */
    public boolean addImageWithAddition(BufferedImage image, String imageName, String altTag, String addition)
            throws IOException {
        // Delegates with PNG as the format and always returns true.
        String format = "png";
        addImageWithAddition(image, imageName, altTag, addition, format);
        return true;
    }

    /**
     * Add image to the output and associate it with an optional addition, which is html
     *
     * @param image
     * @param imageName
     * @param altTag
     * @param addition
     * @param Imageformat
     * @return true
     * @throws IOException
     */
    public boolean addImageWithAddition(BufferedImage image, String imageName, String altTag, String addition,
            String Imageformat) throws IOException {
        // The image is encoded in the requested format and then base64-encoded in memory; nothing
        // is written to disk.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(image, Imageformat, os);
        String encodedString = Base64.getEncoder().encodeToString(os.toByteArray());

        // remove the 4-character file extension, e.g. .png
        imageName = imageName.substring(0, imageName.length() - 4);

        // The data is not put into the tag. It is recorded so that addDefaultOpenScript can assign
        // it to every element of this class; adding the same name twice emits two assignments, and
        // the later one wins.
        images.add(imageName);
        imagesEncoding.add(encodedString);

        // The tag is left open inside the src value. The alt branch closes the empty source and
        // starts another attribute, and a non-null addition is written after a closing quote, so
        // it has to supply the closing > of the img tag itself.
        writer.append(new StringBuilder().append("<img class=\"").append(imageName)
                .append("\" alt=\"Embedded Image\"  src= \"").toString());
        if (altTag != null && altTag.length() > 0) {
            writer.append("\" alt=\"");
            writer.append(altTag);
        }
        if (addition != null) {
            writer.append(new StringBuilder().append("\" ").append(addition).toString());
        } else {
            writer.append("\">");
        }

        return true;
    }

    /**
     * Add an analysis result into the output
     *
     * @param title - title the analysis, heading type 3
     * @param analysis - content of the analysis
     * @param style - style the analysis (see style.css for details)
     * @param boldStr - not used; crash dumps get a fixed bold pattern
     * @param highlightStr - analysis to be highlighted
     */
    public void addAnalysis(String title, String analysis, String style, String boldStr, String highlightStr,
            boolean isCrashDump) {
        // Escaping comes first so that characters such as < in dump text display literally; the
        // marker words that defaultHighlight turns into tags are plain letters, so they survive
        // escaping. analysis must not be null, because later steps call methods on it.
        analysis = escapeHtmlText(analysis);

        if (isCrashDump) {
            // The boldStr argument is replaced here; the brackets are escaped so that, for
            // example, the literal text [CRASH_STACK] matches.
            boldStr = "\\[CRASH_SHORTINFO\\]|\\[STACK_SHORT\\]|\\[CRASH_STACK\\]";
            analysis = boldAnalysis(boldStr, analysis);
            // With signal 11 or 6 the stack markers become mark tags now. Otherwise the
            // unconditional call below strips them, for example "highlightStackMarkBegin foo
            // highlightStackMarkEnd" becomes " foo ". After this call the later call finds no
            // stack markers left.
            if (analysis.contains("SIGNAL 11") || analysis.contains("SIGNAL 6")) {
                analysis = defaultHighlight(analysis, true);
            }
        }

        analysis = defaultHighlight(analysis, false);

        if (title != null && title.trim().length() > 0) {
            writer.append(new StringBuilder().append("<h3>").append(title).append("</h3>\n").toString());
        }

        // The pattern runs on the escaped text, so a highlight pattern meant to match < or & must
        // be written against &lt; or &amp;.
        analysis = highlightAnalysis(highlightStr, analysis);

        // support different line endings
        analysis = analysis.replaceAll("(\r|\n)", "<br />");
        if (style != null && style.trim().length() > 0) {
            writer.append(new StringBuilder().append("<p class=\"").append(style).append("\">").toString());
        } else {
            writer.append("<p>");
        }
        writer.append(new StringBuilder().append(analysis).append("</p>").toString());


    }

    /**
     * Replaces the five HTML-special characters, for example a<b becomes a&lt;b and O'Neil becomes
     * O&#39;Neil; null in gives null out.
     */
    private static String escapeHtmlText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param boldStr
     * @param inputStr
     *
     */
    public String boldAnalysis(String boldStr, String inputStr) {
        // A null or blank pattern returns the input unchanged, and an invalid regex throws
        // PatternSyntaxException. The matcher keeps scanning the original input while each hit
        // literally replaces every occurrence of the matched text in the working copy.
        if (boldStr != null && boldStr.trim().length() > 0) {
            final Pattern boldPattern = Pattern.compile(boldStr);
            final Matcher matcher = boldPattern.matcher(inputStr);
            while (matcher.find()) {
                inputStr = inputStr.replace(matcher.group(), "<b>" + matcher.group() + "</b>");
            }
            return inputStr;
        }
        return inputStr;
    }

    /**
     * Translates marker words placed in analysis text by callers into tags. The markers contain no
     * regex metacharacters, and none of them is a substring of another, so the order of
     * replacements does not change the result.
     */
    private String defaultHighlight(String analysisSummary, boolean highlightCrashStack) {
        // HTML highlight
        // <mark></mark>

        analysisSummary = analysisSummary.replaceAll("codeStyleMarkBegin", "<code>");
        analysisSummary = analysisSummary.replaceAll("codeStyleMarkEnd", "</code>");

        analysisSummary = analysisSummary.replaceAll("boldMarkBegin", "<b>");
        analysisSummary = analysisSummary.replaceAll("boldMarkEnd", "</b>");

        analysisSummary = analysisSummary.replaceAll("highlightMarkBegin", "<mark>");
        analysisSummary = analysisSummary.replaceAll("highlightMarkEnd", "</mark>");

        if (highlightCrashStack) {
            analysisSummary = analysisSummary.replaceAll("highlightStackMarkBegin", "<mark>");
            analysisSummary = analysisSummary.replaceAll("highlightStackMarkEnd", "</mark>");
        } else {
            analysisSummary = analysisSummary.replaceAll("highlightStackMarkBegin", "");
            analysisSummary = analysisSummary.replaceAll("highlightStackMarkEnd", "");
        }


        return analysisSummary;
    }

    /**
     * @param highlightStr
     * @param inputStr
     *
     */
    public String highlightAnalysis(String highlightStr, String inputStr) {
        // Works like boldAnalysis but wraps matches in mark tags: the matcher scans the original
        // input, and each hit replaces all literal occurrences in the working copy.
        if (highlightStr != null && highlightStr.trim().length() > 0) {
            final Pattern boldPattern = Pattern.compile(highlightStr);
            final Matcher matcher = boldPattern.matcher(inputStr);
            while (matcher.find()) {
                inputStr = inputStr.replace(matcher.group(), "<mark>" + matcher.group() + "</mark>");
            }
            return inputStr;
        }
        return inputStr;
    }

    /**
     * table must already contain the row markup; only the table element is added around it.
     */
    public void writeTable(String table) {

        writeHtml("<table>\n" + table + "</table>");
    }

    public void writeScrollTable(String table) {
        // Caps the table at 600 pixels high and lets it scroll in both directions.
        writeHtml("<div style=\" overflow-x: auto; overflow-y: auto; max-height: 600px;\">");
        writeTable(table);
        writeHtml("</div>");
    }

    /**
     * Maps a known icon name to a bundled PNG resource; unknown names or missing resources write
     * nothing. The image is decoded and re-encoded as PNG before base64, and a read or write error
     * is only traced, so the report continues without the icon.
     */
    public void addIcons(String iconName) {
        if (iconName != null && iconName.length() > 0) {
            URL imageFile = null;
            if (iconName.equals("closed")) // display the image of 'collapsed'
            {
                imageFile = getClass().getResource("/images/closed.png");
            } else if (iconName.equals("diff")) {
                imageFile = getClass().getResource("/images/diff.png");
            } else if (iconName.equals("export")) {
                imageFile = getClass().getResource("/images/export.png");
            } else if (iconName.equals("flameIcon")) {
                imageFile = getClass().getResource("/images/flameIcon.png");
            } else if (iconName.equals("graph")) {
                imageFile = getClass().getResource("/images/graph.png");
            } else if (iconName.equals("open")) {
                imageFile = getClass().getResource("/images/open.png");
            } else if (iconName.equals("opened")) // display the image of 'expanded'
            {
                imageFile = getClass().getResource("/images/opened.png");
            } else if (iconName.equals("options")) {
                imageFile = getClass().getResource("/images/options.png");
            } else if (iconName.equals("thread")) {
                imageFile = getClass().getResource("/images/thread.png");
            }
            if (imageFile != null) {
                try {
                    BufferedImage image = ImageIO.read(imageFile);

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", os);

                    String encodedString = Base64.getEncoder().encodeToString(os.toByteArray());

                    // With stretch false the logo, opened and closed icons are written by class
                    // only, and their encoded data is not used.
                    addImageFromFile(iconName, encodedString, "png", false);
                } catch (IOException e) {
                    Util.trace(new StringBuilder().append("Warning: A problem happens during writing the image ")
                            .append(iconName).append("  to the report. ").append(e.getMessage()).toString());
                }
            }
        }
    }

    /**
     * Null or empty data writes nothing. With stretch the image fills its container at full width
     * and height, and the other names are embedded as data URIs; the non-stretched generic branch
     * writes a fixed gif media type.
     */
    public void addImageFromFile(String name, String encodedString, String imageFormat, boolean stretch) {
        if (encodedString == null || encodedString.length() == 0) {
            return;
        } else {
            if (stretch) {
                writer.append(new StringBuilder().append("<img alt=\"").append(name).append("\" src=\"data:image/")
                        .append(imageFormat).append(";base64,").append(encodedString)
                        .append("\" title=\"\" border=\"0\" width=\"100%\" height=\"100%\">  \n").toString());
            } else {
                if (name.equals("flameIcon")) {
                    writer.append(new StringBuilder().append("<img class= \"logo\" alt =\"").append(name)
                            .append("\"  src= \"\">").toString());
                } else if (name.equals("opened")) {
                    writer.append("<img class= \"hideIcon\" src= \"\">");
                } else if (name.equals("closed")) {
                    writer.append("<img class= \"unhideIcon\" src= \"\" >");
                } else {
                    writer.append(new StringBuilder().append("<img alt=\"").append(name).append("\" src=\"data:image/")
                            .append("gif").append(";base64,").append(encodedString).append("\" title=\"\" > \n")
                            .toString());
                }
            }
        }
    }

    public void addStandardSVG(String head, String svgFile, String svgid) throws IOException {
        // Appends the SVG markup as is, with no scaling wrapper.
        writer.append(svgFile);
    }

    /**
     *
     * @param head
     * @param svgFile
     * @param svgid
     * @throws IOException
     */
    public void addScalingSVG(String head, String svgFile, String svgid) throws IOException {
        // Reads the viewBox to size a scaling wrapper. The pattern is anchored, so the
        // 40-character window must start at the first viewBox text and separate the numbers by
        // single whitespace. Groups 3 and 5 take only the integer parts of width and height, so "0
        // 0 800.5 400.7" gives 800 and 400. Without a match both stay 0.
        int viewboxIndex = svgFile.indexOf("viewBox");

        final Pattern viewboxPattern = Pattern
                .compile("^viewBox=\"\\d+(\\.\\d+)?\\s\\d+(\\.\\d+)?\\s(\\d+)(\\.\\d+)?\\s(\\d+)(\\.\\d+)?\"");
        final String viewboxString = svgFile.substring(viewboxIndex, viewboxIndex + 40);
        final Matcher matcher = viewboxPattern.matcher(viewboxString);
        long width = 0;
        long height = 0;
        if (matcher.find()) {
            width = Long.parseLong(matcher.group(3));
            height = Long.parseLong(matcher.group(5));
        }

        // scale the svg with the window while keeping the aspect ratio of its viewBox
        float aspectRatio = 0;
        int aspectRatioPercent = 0;
        if (width > 0 && height > 0) {
            // Because CSS padding percentages are relative to the container width, a bottom
            // padding of height/width*100 keeps the aspect ratio. For example, viewBox "0 0 1200
            // 300" gives 25.0 and padding-bottom 25%, while 5000 by 50 gives 1, which is raised to
            // the floor of 2.
            aspectRatio = (float) height / width * 100;
            aspectRatioPercent = (int) aspectRatio;
            aspectRatioPercent = aspectRatioPercent > 2 ? aspectRatioPercent : 2;
        }

        // A zero percent means the viewBox was not parsed, so the SVG is written without a wrapper
        // or scaling class.
        if (aspectRatioPercent > 0) {
            // add a scaling div 
            writer.append("\n<div class=\"scaling-svg-container\"\n");
            // apply aspect ratio from svg size
            writer.append(new StringBuilder().append("style=\"padding-bottom: ").append(aspectRatioPercent)
                    .append("%\">\n").toString());

            // "activate" svg scaling
            svgFile = svgFile.replace("<svg ", "<svg class=\"scaling-svg\" \n");
        }

        writer.append(svgFile);

        if (aspectRatioPercent > 0) {
            // Closes the wrapper div opened above only when one was written.
            endDiv();
        }


    }


    /**
     * Closes whichever div the caller last opened, such as a tab panel, a collapsible section or
     * the scroll wrapper.
     */
    public void endDiv() {
        writeHtml("</div>");
    }

    /**
     * writes the default javascript and the embedded images
     *
     * @throws IOException
     */
    public void addDefaultOpenScript() throws IOException {
        // Inlines code.js and then wires up every image recorded by addImageWithAddition. For
        // "chart" it emits var chartImg = "data:image/png;base64,..."; and a loop that sets the
        // src of each element with class chart. It must be called after the last image is added,
        // since later images get no script.
        writeHtml("<script language=\"javascript\" type=\"text/javascript\">\n ");

        writeTextFileToHtml(getClass().getResourceAsStream("/code.js"));

        // The lists are only used when their sizes match and are non-empty; otherwise no recorded
        // image receives data.
        if ((images != null) && (imagesEncoding != null) && (images.size() == imagesEncoding.size())
                && (images.size() > 0)) {
            String image;
            String encodingStr;
            for (int i = 0; i < images.size(); i++) {
                image = images.get(i);
                encodingStr = new StringBuilder().append("\"data:image/png;base64,").append(imagesEncoding.get(i))
                        .append("\";").toString();

                writeHtml(new StringBuilder().append("var ").append(image).append("Img  = ").append(encodingStr)
                        .append(";\n").toString());
                writeHtml(new StringBuilder().append("var ").append(image).append("Imgs")
                        .append(" = document.getElementsByClassName(\"").append(image).append("\");\n")
                        .append("for(var i=0; i<").append(image).append("Imgs")
                        .append(".length; i++) {\n").toString());
                writeHtml(image + "Imgs" + "[i].src = " + image + "Img ;\n" + "}\n");
            }
        }

        // Opens the tab that startTab marked defaultOpen when the page loads.
        writeHtml("document.getElementById(\"defaultOpen\").click();</script>");
    }

    /**
     *
     * @param svgid
     */
    public void addDefaultJavascriptforSVG(String[] svgid) {
        // An empty array writes nothing. Otherwise getSvgs returns the ids, and each id must name
        // an element whose contentDocument is an SVG containing a details element. highlightFrame
        // strokes the element with the given id and shows its title text through a global $
        // function; unhighlightFrame resets the stroke and text.
        if (svgid.length > 0) {
            writer.append("<script type=\"text/javascript\">\n");
            writer.append("function getSvgs() \n{return [");
            int count = 0;
            for (String s : svgid) {
                if (count < svgid.length - 1) {
                    writer.append(new StringBuilder().append("\"").append(s).append("\", ").toString());
                } else {
                    writer.append(new StringBuilder().append("\"").append(s).append("\"").toString());
                }
            }
            writer.append("]; \n }");
            writer.append(
                    "function highlightFrame(element) \n{ \n" + "var svgs = getSvgs();\n"
                            // loop over each SVG ID
                            + "svgs.forEach(function(entry){ \n"
                            + "var a = document.getElementById(entry); \n" + "var svgDoc = a.contentDocument; \n"
                            // element defined in the svg file
                            + "var elem = svgDoc.getElementById(element); \n"
                            // first line
                            + "var details = svgDoc.getElementById(\"details\").firstChild; \n"
                            // access the element based on its name
                            + "if(elem) \n{ \n"
                            + "elem.style.setProperty(\"stroke\", \"black\"); \n"
                            + "elem.style.setProperty(\"stroke-width\", \"1\"); \n" + "details.nodeValue = $(elem).find('title').text(); \n"
                            + "} \n" + "});" + "} \n"
                            // on unhovering, returns to the initial state
                            + "function unhighlightFrame(element) \n{ \n"
                            + "var svgs = getSvgs(); \n" + "svgs.forEach(function(entry){ \n"
                            + "var a = document.getElementById(entry); \n" + "var svgDoc = a.contentDocument; \n"
                            + "var elem = svgDoc.getElementById(element); \n"
                            + "var details = svgDoc.getElementById(\"details\").firstChild; \n" + "if(elem) \n{ \n"
                            + "elem.style.setProperty(\"stroke-width\", \"0\"); \n" + "details.nodeValue = ' '; \n"
                            + "} \n" + "}); \n" + "}\n");
            writer.append("</script>\n");
        }
    }

    public void addMemoryLegend() {
        // Static legend of fourteen colour swatches, with only the first labelled 0% and the last
        // 100%, styled through the my-legend classes.
        writer.append(" <br> \n"
                + "<div class='my-legend'> \n"
                + "<div class='legend-title'>Legend: Memory Distribution (percentage of biggest allocation)</div> \n "
                + "<div class='legend-scale'> \n"
                + "<ul class='legend-labels'> \n"
                + "<li><span style='background:#ffffff;'>0%</span></li> \n"
                + "<li><span style='background:#ffebeb;'></span></li> \n"
                + "<li><span style='background:#ffd8d8;'></span></li> \n"
                + "<li><span style='background:#ffc4c4;'></span></li> \n"
                + "<li><span style='background:#ffb1b1;'></span></li> \n"
                + "<li><span style='background:#ff9d9d;'></span></li> \n"
                + "<li><span style='background:#ff8989;'></span></li> \n"
                + "<li><span style='background:#ff7676;'></span></li> \n"
                + "<li><span style='background:#ff6262;'></span></li> \n"
                + "<li><span style='background:#ff4e4e;'></span></li> \n"
                + "<li><span style='background:#ff3b3b;'></span></li> \n"
                + "<li><span style='background:#ff2727;'></span></li> \n"
                + "<li><span style='background:#ff1414;'></span></li> \n"
                + "<li><span style='background:#ff0000;'>100%</span></li> \n"
                + "</ul> \n" + "</div> \n" + "</div> \n");

    }

    /**
     *
     * @param absoluteFileName
     * @param linkName
     */
    public void addHyperLink(String absoluteFileName, String linkName) {
        // Opens the target in a new browsing context; the file name and link text go in without
        // escaping.
        writer.append(new StringBuilder().append("<a href= \"").append(absoluteFileName).append("\"")
                .append("target=\"_blank\"> ").append(linkName).append("</a>").toString());
    }

    /**
     *
     * @param svgFile
     * @param linkName
     */
    public void addHyperSVGLink(String svgFile, String linkName) {
        try {
            // The path is passed through Util.encodeFF before it goes into the openSVG call. Any
            // Throwable is caught and traced, so on failure the button is simply missing.
            String targetURI = Util.encodeFF(svgFile);

            writer.append(new StringBuilder().append("<button class = \"button\" onclick=")
                    .append("\"javascript:openSVG('").append(targetURI).append("');\">").append(linkName)
                    .append("</button><br/><br/>").toString());
        } catch (final Throwable t) {
            Util.trace(new StringBuilder().append("Warning: A problem happens during writing the svg to the report. ")
                    .append(t.getMessage()).toString());
        }
    }

    public void writeStyleCss() throws IOException {
        // Appends the stylesheet lines without line breaks and without a style element, so the
        // caller must supply the wrapper; a read error is traced, not thrown.
        BufferedReader br = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/style.css")));
        try {
            String s;
            while ((s = br.readLine()) != null) {
                writer.append(s);
            }
        } catch (IOException e) {
            Util.trace(new StringBuilder()
                    .append("Warning: A problem happens during writing the style.css to the analysis report ")
                    .append(e.getMessage()).toString());
        } finally {
            Util.safeClose(br);
        }
    }

    /**
     * write the content of the stream line by line as text
     *
     * @param file
     * @throws IOException
     */
    public void writeTextFileToHtml(InputStream file) throws IOException {
        // Appends each line followed by \n, which normalises line endings, and decodes with the
        // platform default charset. A read error is traced rather than thrown, leaving the lines
        // read so far in the buffer, and the reader is always closed.
        BufferedReader br = new BufferedReader(new InputStreamReader(file));
        try {
            String s;
            while ((s = br.readLine()) != null) {
                writer.append(new StringBuilder().append(s).append("\n").toString());
            }
        } catch (IOException e) {
            Util.trace(new StringBuilder()
                    .append("Warning: A problem happens during writing the file to the html page. ")
                    .append(e.getMessage()).toString());
        } finally {
            Util.safeClose(br);
        }
    }

    /**
     * Returns the name as given to newHtml, before validation; it is null when no file was opened.
     */
    public String getHtmlFileName() {
        return htmlFileName;
    }

    public void newLine() {
        // Adds only a source line break, which does not show in the rendered page.
        writer.append("\n");
    }

    /**
     *
     * @param times
     */
    public void newLine(int times) {
        // A zero or negative count writes nothing.
        if (times <= 0) {
            return;
        }

        for (int j = 0; j < times; j++) {
            newLine();
        }
    }

    public void htmlNewLine() {
        // Adds a visible break plus a source newline to keep the generated markup readable.
        writeHtml("<br>");
        newLine();
    }

    /**
     *
     * @param i
     */
    public void htmlNewLine(int i) {
        // A zero or negative count writes nothing, and three gives three br tags, each on its own
        // line.
        if (i <= 0) {
            return;
        }

        for (int j = 0; j < i; j++) {
            htmlNewLine();
        }
    }
}

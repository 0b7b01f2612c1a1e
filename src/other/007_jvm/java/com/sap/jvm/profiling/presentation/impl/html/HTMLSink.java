package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.i18n.I18n;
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
 * Collects one or more HTML files and the images they reference in memory, then saves them as
 * loose files, a single MHTML file or a zip archive. Per file, call newHTML, the write and push
 * methods, then finishHTML before saving.
 */
public final class HTMLSink {

	/**
	 * A unique boundary used in building each section of mhtml text file
	 */
	private final static String boundary = "----=_NextPart_000_0004_01C75035.7F6F2E30";

	/**
	 * The size of data chunks when performing read / write operations.
	 */
	private static final int IO_CHUNK_SIZE = 8192;

	/**
	 * Digits used while converting binary numbers to valid base-16 numbers.
	 */
	private static final char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
			'c', 'd', 'e', 'f' };

	/** The stream to which generated html will be written */
	private ByteArrayOutputStream outputStream;
	/** A map to contain generated files from multiple resources (html and images) */
	private final HashMap<String, byte[]> generatedHTML;

	/** The current writer that will be used to write the HTML. */
	private PrintWriter writer;

	/** The name of the first HTML file. */
	private final String firstName;
	/** The name of the HTML file being currently generated. */
	private String currentName;

	/** The stack for all begin tags (formatted as "<...>"). */
	private final ArrayList<String> beginStack;
	/** The stack for all end tags (formatted as "</...>") */
	private final ArrayList<String> endStack;

	/** The stack of the first colors (text color when not selected).
	 * Pushed and popped only via pushColors/popColors. */
	private final ArrayList<Integer> colors1;
	/** The stack of the second colors.
	 * Pushed and popped only via pushColors/popColors. */
	private final ArrayList<Integer> colors2;
	/** The stack of the third colors.
	 * Pushed and popped only via pushColors/popColors. */
	private final ArrayList<Integer> colors3;
	/** The stack of the fourth colors (text color when selected).
	 * Pushed and popped only via pushColors/popColors. */
	private final ArrayList<Integer> colors4;
	/** The stack of the fifth colors.
	 * Pushed and popped only via pushColors/popColors. */
	private final ArrayList<Integer> colors5;
	/** The stack of the sixth colors.
	 * Pushed and popped only via pushColors/popColors. */
	private final ArrayList<Integer> colors6;
	/** The stack of the seventh colors.
	 * Pushed and popped only via pushColors/popColors. */
	private final ArrayList<Integer> colors7;

	/** The map containing all images to the produced (short) filenames. */
	private final HashMap<URI, String> images;
	/** The map containing all buffered images generated for defined colors to the
	 * corresponding short filenames. */
	private final HashMap<BufferedImage, String> bufferedImages;
	/** A map containing all tag names to the produced (short) filenames. */
	private final HashMap<String, String> tagMapping;
	/** The number to be used to create the next short name for an image. */
	private int nextImageIndex;

	/** Whether we are inside a selected line. */
	private boolean inSelection;

	/** An {@link ImageWriter} instance used for converting {@link BufferedImage}
	 * instances to a PNG byte array. */
	private ImageWriter pngWriter;
	/** Use (longer) local names or (shorter) remote names for images? */
	private final boolean compressImageNames;
	/** The running OS's theme. Used for determining concrete color definitions. */
	private final OSThemeSpec osTheme;

	/** The default color of text before pushing any colors. */
	private int currentDefaultTextColor;

	/** The current id of the toggle element drawn in this element. */
	private int toggleId;
	/** The last id used for a toggle element. */
	private int nextToggleId;

	/**
	 * Constructs a new instance of this class.
	 *
	 * @param htmlName The name of the initial HTML file.
	 * @param osTheme The OS theme of the running machine (for determining colors).
	 * @param compressImageNames Whether or not shorter (but less descriptive) names
	 * 			should be used for generated filenames.
	 */
	public HTMLSink(final String htmlName, final OSThemeSpec osTheme, final boolean compressImageNames) {
		this.firstName = htmlName;

		this.compressImageNames = compressImageNames;

		// Cleared in newHTML(...)
		this.beginStack = new ArrayList<String>();
		this.endStack = new ArrayList<String>();
		this.colors1 = new ArrayList<Integer>();
		this.colors2 = new ArrayList<Integer>();
		this.colors3 = new ArrayList<Integer>();
		this.colors4 = new ArrayList<Integer>();
		this.colors5 = new ArrayList<Integer>();
		this.colors6 = new ArrayList<Integer>();
		this.colors7 = new ArrayList<Integer>();
		this.images = new HashMap<URI, String>();
		this.bufferedImages = new HashMap<BufferedImage, String>();
		this.tagMapping = new HashMap<String, String>();

		this.generatedHTML = new HashMap<String, byte[]>();
		this.osTheme = osTheme;

		newHTML(htmlName);
	}

	/**
	 * Starts a new HTML file. This defines a new file to which HTML
	 * commands from calls to all <tt>write...</tt> methods will be added.
	 * This method has to be followed by a call to {@link #finishHTML()}.
	 *
	 * @param name The name of the next HTML file.
	 */
	public void newHTML(final String name) {
		// The previous file's stream is replaced here, so an unfinished file is lost. Call
		// finishHTML first.
		this.outputStream = new ByteArrayOutputStream();

		final BufferedOutputStream bos = new BufferedOutputStream(this.outputStream);
		OutputStreamWriter osw = null;
		try {
			osw = new OutputStreamWriter(bos, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			Trace.error("Could not get UTF-8 encoding", e);
		}
		this.writer = new PrintWriter(osw);
		// Only per-file state is reset. The image maps, tag mapping and image counter persist, so
		// images are shared between all generated files.
		this.beginStack.clear();
		this.endStack.clear();
		this.colors1.clear();
		this.colors2.clear();
		this.colors3.clear();
		this.colors4.clear();
		this.colors5.clear();
		this.colors6.clear();
		this.colors7.clear();
		this.currentDefaultTextColor = 0;

		this.currentName = name;

		this.toggleId = 0;
		this.nextToggleId = 0;
	}

	/**
	 * Ends the definition of the current HTML file.
	 */
	public void finishHTML() {
		this.writer.close();
		// The writer is closed before toByteArray so that the PrintWriter, encoder and buffer have
		// flushed everything into the byte array. A second file with the same name replaces the
		// earlier one.
		this.generatedHTML.put(this.currentName, this.outputStream.toByteArray());

		// Any write... call after this, without a new newHTML, fails with a NullPointerException
		// on the writer.
		this.writer = null;
		this.outputStream = null;
	}

	/**
	 * Using a set of previously defined HTML files and embedded images, this
	 * method results in a "traditional" set of files which can be viewed in
	 * most HTML browsers (which support inline images).
	 *
	 * @param file The File instance to which the main HTML will be written.
	 * 			All additional generated html and image files will be placed
	 * 			into the same directory.
	 * @param reporter A progressReporter that is used to monitor the
	 * 			progress of writing the files to disk.
	 *
	 * @throws IOException If the files could not be written to disk.
	 */
	public void saveAsHTML(final File file, final ProgressReporter reporter) throws IOException {
		reporter.setMessage(I18n.___2("Writing the HTML file ... (<%> %)"));

		// One unit of work per HTML file, URI image and generated image, matching one reportNext
		// per item written.
		final int totalWorkLeft = this.generatedHTML.size() + this.images.size()
																+ this.bufferedImages.size();
		reporter.addToMaximumWork(totalWorkLeft);

		final File directory = file.getParentFile();
		for (final Map.Entry<String, byte[]> entry: this.generatedHTML.entrySet()) {
			// Each file is written next to the given file under its own name; only the main file
			// takes the caller's file name. On cancellation, files already written remain on disk.
			File currFile = new File(directory, entry.getKey());

			if (entry.getKey().equals(this.firstName)) {
				currFile = file;
			}

			final FileOutputStream fos = new FileOutputStream(currFile);
			final BufferedOutputStream bos = new BufferedOutputStream(fos);
			this.write(bos, entry.getValue());
			bos.close();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}

		for (final Map.Entry<URI, String> entry: this.images.entrySet()) {
			// URI images are read again from their source at save time, not at the point they were
			// referenced.
			final byte[] content = this.read(entry.getKey());
			final File imageFile = new File(directory, entry.getValue());

			final FileOutputStream fos = new FileOutputStream(imageFile);
			final BufferedOutputStream bos = new BufferedOutputStream(fos);

			reporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
			this.write(bos, content);
			bos.close();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}

		for (final Map.Entry<BufferedImage, String> entry: this.bufferedImages.entrySet()) {
			// Generated images are PNG-encoded only when saving.
			final byte[] content = this.toPNG(entry.getKey());
			final File imageFile = new File(directory, entry.getValue());

			final FileOutputStream fos = new FileOutputStream(imageFile);
			final BufferedOutputStream bos = new BufferedOutputStream(fos);

			reporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
			this.write(bos, content);
			bos.close();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}
	}

	/**
	 * Using a set of previously defined HTML files and embedded images, this
	 * method results in a single MHTML file that can be viewed in HTML
	 * browsers supporting this format.
	 *
	 * @param mhtmlFile The File instance to which the resulting MHTML file will be written.
	 * @param reporter A progressReporter that is used to monitor the
	 * 			progress of writing the file to disk.
	 *
	 * @throws IOException if the files could not be written to disk.
	 */
	public void saveAsMHTML(final File mhtmlFile, final ProgressReporter reporter) throws IOException {
		final FileOutputStream fos = new FileOutputStream(mhtmlFile);
		final BufferedOutputStream bos = new BufferedOutputStream(fos);

		final PrintWriter mhtmlWriter = new PrintWriter(bos);
		// MIME headers and boundaries use CRLF line endings. Every part starts with "--" plus the
		// boundary, and the closing line adds a trailing "--".
		mhtmlWriter.print("From: <Saved by SAP JVM Profiler>\r\n");
		mhtmlWriter.print("MIME-Version: 1.0\r\n");
		mhtmlWriter.print("Content-Type: multipart/related;\r\n");
		mhtmlWriter.print("\ttype=\"text/html\";\r\n");
		mhtmlWriter.print("\tboundary=\"");
		mhtmlWriter.print(HTMLSink.boundary);
		mhtmlWriter.print("\"\r\n");
		mhtmlWriter.print("\r\n");
		mhtmlWriter.print("This is a multi-part message in MIME format.\r\n");
		mhtmlWriter.print("\r\n");

		// Get the names of general HTML files with the main HTML always first.
		final String names[] = new String[this.generatedHTML.size()];
		names[0] = this.firstName;

		int index = 1;
		for (final Map.Entry<String, byte[]> entry: this.generatedHTML.entrySet()) {
			if (!entry.getKey().equals(this.firstName)) {
				names[index] = entry.getKey();
				index++;
			}
		}

		reporter.setMessage(I18n.___2("Writing the HTML file ... (<%> %)"));

		final int totalWorkLeft = this.generatedHTML.size() + this.images.size()
																+ this.bufferedImages.size();
		reporter.addToMaximumWork(totalWorkLeft);

		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				mhtmlWriter.print("\r\n");
			}
			mhtmlWriter.print("--");
			mhtmlWriter.print(HTMLSink.boundary);
			mhtmlWriter.print("\r\n");

			mhtmlWriter.print("Content-Type: text/html;\r\n");
			mhtmlWriter.print("\tcharset=\"utf-8\"\r\n");
			mhtmlWriter.print("Content-Transfer-Encoding: quoted-printable\r\n");
			// Content-Location carries the same names used in the img src attributes, so
			// references resolve to the parts inside this file.
			mhtmlWriter.print("Content-Location: " + names[i] + "\r\n\r\n");
			// The writer is flushed before raw bytes go to bos, so the part headers land ahead of
			// the encoded body in the file.
			mhtmlWriter.flush();

			final QuotedPrintabeFilterOutputStream qpos =
					new QuotedPrintabeFilterOutputStream(bos);
			final byte[] content = this.generatedHTML.get(names[i]);

			this.write(qpos, content);
			// The filter is only flushed, not closed, so bos stays open for the following parts.
			qpos.flush();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}

		for (final Map.Entry<URI, String> entry: this.images.entrySet()) {
			final byte[] content = this.read(entry.getKey());

			mhtmlWriter.print("\r\n");
			mhtmlWriter.print("--");
			mhtmlWriter.print(HTMLSink.boundary);
			mhtmlWriter.print("\r\n");

			mhtmlWriter.print("Content-Type: image/gif\r\n");
			mhtmlWriter.print("Content-Transfer-Encoding: base64\r\n");
			mhtmlWriter.print("Content-Location: " + entry.getValue() + "\r\n");
			mhtmlWriter.print("\r\n");
			mhtmlWriter.flush();

			final Base64FilterOutputStream b64os =
					new Base64FilterOutputStream(bos);

			reporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
			this.write(b64os, content);
			b64os.close();

			if (!reporter.reportNext()) {
				mhtmlWriter.close();
				throw new OperationCanceledException();
			}
		}

		for (final Map.Entry<BufferedImage, String> entry: this.bufferedImages.entrySet()) {
			final byte[] content = this.toPNG(entry.getKey());

			mhtmlWriter.print("\r\n");
			mhtmlWriter.print("--");
			mhtmlWriter.print(HTMLSink.boundary);
			mhtmlWriter.print("\r\n");

			mhtmlWriter.print("Content-Type: image/png\r\n");
			mhtmlWriter.print("Content-Transfer-Encoding: base64\r\n");
			mhtmlWriter.print("Content-Location: " + entry.getValue() + "\r\n");
			mhtmlWriter.print("\r\n");
			mhtmlWriter.flush();

			final Base64FilterOutputStream b64os =
					new Base64FilterOutputStream(bos);

			reporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
			this.write(b64os, content);
			b64os.close();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}

		mhtmlWriter.print("\r\n");
		mhtmlWriter.print("--");
		mhtmlWriter.print(HTMLSink.boundary);
		mhtmlWriter.print("--\r\n");
		mhtmlWriter.flush();
		mhtmlWriter.close();
	}

	/**
	 * Using a set of previously defined HTML files and embedded images, this
	 * method results in a zip file containing all of these files.
	 *
	 * @param zipFile The File to which the resulting zip file will be written.
	 * @param reporter A progressReporter that is used to monitor the
	 * 			progress of writing the file to disk.
	 *
	 * @throws IOException if the files could not be written to disk.
	 */
	public void saveAsZipFile(final File zipFile, final ProgressReporter reporter) throws IOException {
		final FileOutputStream fos = new FileOutputStream(zipFile);
		final ZipOutputStream zos = new ZipOutputStream(fos);
		final BufferedOutputStream bos = new BufferedOutputStream(zos);

		reporter.setMessage(I18n.___2("Writing the HTML file ... (<%> %)"));
		final int totalWorkLeft = this.generatedHTML.size() + this.images.size()
																+ this.bufferedImages.size();
		reporter.addToMaximumWork(totalWorkLeft);

		for (final Map.Entry<String, byte[]> entry: this.generatedHTML.entrySet()) {
			zos.putNextEntry(new ZipEntry(entry.getKey()));

			this.write(bos, entry.getValue());
			// The buffered bytes must reach the zip stream before closeEntry, otherwise they would
			// be written into the next entry.
			bos.flush();

			zos.closeEntry();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}

		for (final Map.Entry<URI, String> entry: this.images.entrySet()) {
			final byte[] content = this.read(entry.getKey());

			final ZipEntry zipEntry = new ZipEntry(entry.getValue());
			// STORED entries must have size, compressed size and CRC set before putNextEntry, or
			// ZipOutputStream rejects them. HTML entries use the default compression and need none
			// of this.
			zipEntry.setMethod(ZipEntry.STORED);
			zipEntry.setSize(content.length);
			zipEntry.setCompressedSize(content.length);

			final CRC32 crc = new CRC32();
			crc.update(content);

			zipEntry.setCrc(crc.getValue());

			zos.putNextEntry(zipEntry);

			reporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
			this.write(bos, content);
			bos.flush();

			zos.closeEntry();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}

		for (final Map.Entry<BufferedImage, String> entry: this.bufferedImages.entrySet()) {
			final byte[] content = this.toPNG(entry.getKey());

			final ZipEntry zipEntry = new ZipEntry(entry.getValue());
			zipEntry.setMethod(ZipEntry.STORED);
			zipEntry.setSize(content.length);
			zipEntry.setCompressedSize(content.length);

			final CRC32 crc = new CRC32();
			crc.update(content);

			zipEntry.setCrc(crc.getValue());

			zos.putNextEntry(zipEntry);

			reporter.setMessage(I18n.___2("Writing images ... (<%> %)"));
			this.write(bos, content);
			bos.flush();

			zos.closeEntry();

			if (!reporter.reportNext()) {
				throw new OperationCanceledException();
			}
		}

		// Closing the outer buffer also closes the zip stream, which writes the central directory.
		bos.close();
	}

	/**
	 * Starts a new line. Additional commands from the
	 * <tt>write...</tt> are concerning this new line until {@link #endLine()}
	 * is called.
	 *
	 * @param isSelected Whether the line is selected or not.
	 */
	public void startLine(final boolean isSelected) {
		this.inSelection = isSelected;

		if (isSelected) {
			// The classes sr and ur refer to the row styles that startHead emits.
			this.writer.append("<tr class=sr>");
			// This color is reset to 0 in endLine, so it applies only within the current row.
			this.currentDefaultTextColor = this.osTheme.getActiveSelectedTextColor();
		} else {
			this.writer.append("<tr class=ur>");
			this.currentDefaultTextColor = this.osTheme.getActiveNonSelectedTextColor();
		}
	}

	/**
	 * Finishes the currently started line.
	 */
	public void endLine() {
		this.writer.append("</tr>");
		this.currentDefaultTextColor = 0;
		this.inSelection = false;
	}

	/**
	 * Writes the passed textual HTML to the current line. Important: This
	 * method can only be safely called between calls to {@link #startLine(boolean)}
	 * and {@link #endLine()}.
	 * If possible {@link #writeText(String)}  should be used.
	 *
	 * @param html The HTML to be added to the current line.
	 */
	public void writeHTML(final String html) {
		this.writer.append(html);
	}

	/**
	 * Writes the passed textual title to the current line. This method can
	 * handle texts with multiple lines (separated with \n characters).
	 * Important: This method can only be correctly called between calls to
	 * {@link #startLine(boolean)} and {@link #endLine()}.
	 *
	 * @param titleText The text to be added to the current line.
	 */
	public void writeTitleText(final String titleText) {
		// Each segment gets a leading space, and segments are separated by a raw newline. For
		// example, "a\nb" gives " a\n b". Text without a newline is written as is, with no leading
		// space.
		int pos = titleText.indexOf('\n');
		int lastPos = 0;

		if (pos == -1) {
			this.writeText(titleText);
		} else {
			while (pos != -1) {
				this.writeHTML(" ");
				this.writeText(titleText.substring(lastPos, pos));
				this.writeHTML("\n");
				lastPos = pos + 1;

				pos = titleText.indexOf('\n', lastPos);
			}
			this.writeHTML(" ");
			this.writeText(titleText.substring(lastPos));
		}
	}

	/**
	 * Starts the definition of a compliant HTML header.
	 *
	 * @param title this is the title of the HTML page which is
	 * 			shown in the browser.
	 * @param includeDefaultStyles If set to <tt>true</tt>, then this method will
	 * 			add default styles to the produced file.
	 *
	 */
	public void startHead(final String title, final boolean includeDefaultStyles) {
		writeHTML("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		writeHTML("<html><head><meta http-equiv=\"content-type\"  content=\"text/html; charset=UTF-8\">");
		writeHTML("<title>");
		writeText(title);
		writeHTML("</title>");

		if (includeDefaultStyles) {
			writeHTML("<style type=\"text/css\">"
								+ "td {padding-left:2px;padding-right:2px;white-space:nowrap}"
								+ "tr.ur {background-color:"
								+ this.colorAsHex("#",
													this.osTheme.getActiveNonSelectedBackgroundColor(),
													";")
								+ "text-color:"
								+ this.colorAsHex("#",
													this.osTheme.getActiveNonSelectedTextColor(),
													"}")
								+ "tr.sr {background-color:"
								+ this.colorAsHex("#",
													this.osTheme.getActiveSelectedBackgroundColor(),
													";")
								+ "text-color:"
								+ this.colorAsHex("#",
													this.osTheme.getActiveSelectedTextColor(),
													"}")
								+ "table.t1 {border-collapse:collapse;border-spacing:0px}"
								+ "table.s1 {color:#fff;border-collapse:collapse;border-spacing:0px}"
								+ "table.t2 {overflow:hidden;border-width:1px;border-style:solid;"
								+ "vertical-align:text-bottom;border-collapse:collapse;border-spacing:0px}"
								+ "</style>");
		}
	}

	/**
	 * Completes the definition of a valid HTML header, starting the
	 * body of the new HTML document.
	 */
	public void startBody() {
		writeHTML("</head><body>");
	}

	/**
	 * Ends the body and completes the definition of the current HTML file.
	 */
	public void endBody() {
		writeHTML("</body></html>");
	}

	/**
	 * Starts a new part making use of the passes font increase. This method does not really
	 * change the font size. It only generates the corresponding CSS code to request such a change.
	 *
	 * @param increase The increase. Zero is the normal size, positive numbers increase and negative
	 * 			numbers decrease the size.
	 */
	public void pushFontIncrease(final int increase) {
		if (increase == 0) {
			// Zero still pushes an empty level so that the caller's pop stays paired.
			this.beginStack.add("");
			this.endStack.add("");
			return;
		}

		// Each step is 10 percent. For example, 2 gives 120% and -3 gives 70%.
		final String start = "<span style=\"font-size:" + (100 + (10 * increase)) + "%\">";
		final String end = "</span>";

		this.writer.append(start);
		this.beginStack.add(start);
		this.endStack.add(end);
	}

	/**
	 * Pushes a further level of "bold" (or, if <tt>false</tt> "no bold") to the
	 * HTML output.
	 *
	 * @param bold If set to <tt>true</tt> all text written until {@link #pop()}
	 * 			is called will be written using a bold font and <tt>false</tt>
	 * 			means: non-bold text.
	 */
	public void pushBold(final boolean bold) {
		final String style = bold ? "bold" : "normal";
		final String start = "<span style=\"font-weight:" + style + "\">";
		final String end = "</span>";

		this.writer.append(start);
		this.beginStack.add(start);
		this.endStack.add(end);
	}

	/**
	 * Pushes a further level of "italic" (or, if <tt>false</tt> "no italic") to the
	 * HTML output.
	 *
	 * @param italic If set to <tt>true</tt> all text written until {@link #pop()}
	 * 			is called will be written using an italic font and <tt>false</tt>
	 * 			means: non-italic (plain) text.
	 */
	public void pushItalic(final boolean italic) {
		final String style = italic ? "italic" : "normal";
		final String start = "<span style=\"font-style:" + style + "\">";
		final String end = "</span>";

		this.writer.append(start);
		this.beginStack.add(start);
		this.endStack.add(end);
	}

	/**
	 * Pushes a further text color to the HTML output. A color of <tt>-1</tt>
	 * pushes an empty level.
	 *
	 * @param color The new color to be added.
	 */
	private void pushColor(final int color) {
		// Push an empty level if no color is to be set.
		if ((color == -1) && (color != this.currentDefaultTextColor)) {
			// An empty level keeps beginStack and endStack the same depth as the push calls, so
			// the matching pop still closes nothing.
			this.beginStack.add("");
			this.endStack.add("");
		} else {
			final String start = this.colorAsHex("<span style=\"color:#", color, "\">");
			final String end = "</span>";

			this.writer.append(start);
			this.beginStack.add(start);
			this.endStack.add(end);
		}
	}

	/**
	 * Pushes a further set of colors. Always pushes one level that has to be
	 * removed with {@link #popColors()}. If the text color is to be set, the
	 * first color (when not selected) or the fourth color (when selected) is
	 * used, unless it equals the previously pushed one.
	 *
	 * @param color1 The first color (text color when not selected)
	 * @param color2 The second color
	 * @param color3 The third color
	 * @param color4 The fourth color (text color when selected)
	 * @param color5 The fifth color
	 * @param color6 The sixth color
	 * @param color7 The seventh color
	 * @param setTextColor If set to <tt>true</tt> then the text color is written to
	 * 			the output, otherwise an empty level is pushed.
	 */
	public void pushColors(final int color1, final int color2, final int color3,
							final int color4, final int color5, final int color6,
							final int color7, final boolean setTextColor) {
		if (setTextColor) {
			// The text color comes from the fourth stack inside a selected line and from the first
			// stack otherwise. It yields -1 when it equals the color already on top, so an
			// identical nested span is not emitted.
			int color;
			if (this.inSelection) {
				color = this.getRealColor(this.colors4, color4);
			} else {
				color = this.getRealColor(this.colors1, color1);
			}
			if ((color == 0) && (this.colors1.size() == 0)) {
				this.pushColor(-1);
			} else {
				this.pushColor(color);
			}
		} else {
			this.pushColor(-1);
		}

		// Assign the colors to the corresponding arrays.
		// Do so independently from the inSelection state.
		this.colors1.add(color1);
		this.colors2.add(color2);
		this.colors3.add(color3);
		this.colors4.add(color4);
		this.colors5.add(color5);
		this.colors6.add(color6);
		this.colors7.add(color7);
	}

	/**
	 * Returns the real color that should be used for the passed color. This may
	 * return <tt>-1</tt> if no color should be set.
	 *
	 * @param colorStack The array with the existing (pushed) colors.
	 * @param color The new color to be pushed.
	 *
	 * @return The color that should be pushed or <tt>-1</tt> if the value has to be
	 * 			taken from the previous color.
	 */
	private int getRealColor(final ArrayList<Integer> colorStack, final int color) {
		// No color requested.
		if (color == -1) {
			// -1 is the "no color" value throughout this class.
			return -1;
		}

		// No colors so far, use the passed value
		if (colorStack.isEmpty()) {
			return color;
		}

		final Integer lastColor = colorStack.get(colorStack.size() - 1);

		// Current pushed color is not changing
		if (lastColor.equals(color)) {
			// The color is unchanged from the enclosing level, so no new span is needed.
			return -1;
		}

		// Color changes, use the new color
		return color;
	}

	/**
	 * Pops the colors pushed by {@link #pushColors} from the HTML output.
	 *
	 * @see #pushColors(int, int, int, int, int, int, int, boolean)
	 */
	public void popColors() {
		// This removes one entry from each of the seven stacks and one output level, mirroring
		// pushColors exactly. Calling it on empty stacks throws IndexOutOfBoundsException.
		this.colors1.remove(this.colors1.size() - 1);
		this.colors2.remove(this.colors2.size() - 1);
		this.colors3.remove(this.colors3.size() - 1);
		this.colors4.remove(this.colors4.size() - 1);
		this.colors5.remove(this.colors5.size() - 1);
		this.colors6.remove(this.colors6.size() - 1);
		this.colors7.remove(this.colors7.size() - 1);

		this.pop();
	}

	public Integer getColor1() {
		return this.colors1.get(this.colors1.size() - 1);
	}

	public Integer getColor2() {
		return this.colors2.get(this.colors2.size() - 1);
	}

	public Integer getColor3() {
		return this.colors3.get(this.colors3.size() - 1);
	}

	public Integer getColor4() {
		return this.colors4.get(this.colors4.size() - 1);
	}

	public Integer getColor5() {
		return this.colors5.get(this.colors5.size() - 1);
	}

	public Integer getColor6() {
		return this.colors6.get(this.colors6.size() - 1);
	}

	public Integer getColor7() {
		return this.colors7.get(this.colors7.size() - 1);
	}

	/**
	 * Pushes a part with the passed minimum width and alignment.
	 *
	 * @param width The width (in ex units).
	 * @param alignment Negative: no alignment, positive: right, zero: center.
	 */
	public void pushMinWidth(final int width, final int alignment) {
		String start;
		// A negative alignment emits only the width; a positive one right-aligns, and zero
		// centers.
		if (alignment < 0) {
			start = "<span style=\"width:" + width + "ex\">";
		} else {
			start = "<span style=\"width:" + width + "ex;text-align:" + (alignment > 0 ? "right" : "center") + "\">";
		}
		final String end = "</span>";

		this.writer.append(start);
		this.beginStack.add(start);
		this.endStack.add(end);
	}

	/**
	 * Pops a pushed part from the HTML output.
	 *
	 * @see #pushMinWidth(int, int)
	 * @see #pushFontIncrease(int)
	 * @see #pushBold(boolean)
	 * @see #pushColor(int)
	 * @see #pushColors(int, int, int, int, int, int, int, boolean)
	 */
	public void pop() {
		// Every push method adds exactly one entry to both stacks, so each pop closes the most
		// recent push. Popping with nothing pushed throws IndexOutOfBoundsException.
		this.writer.append(this.endStack.get(this.endStack.size() - 1));
		this.endStack.remove(this.endStack.size() - 1);
		this.beginStack.remove(this.beginStack.size() - 1);
	}

	/**
	 * Outputs the passed string in the current HTML format.
	 *
	 * @param text The text to be written.
	 */
	public void writeText(final String text) {
		this.writer.append(HTMLSink.encode(text));
	}

	/**
	 * Returns the name used for the next image.
	 *
	 * @param definedName The name of the image.
	 * @param suffix A suffix (including the leading dot) to be attached.
	 *
	 * @return If {@link #compressImageNames} is <tt>true</tt> then a shorter name
	 * 			will be generated and returned. Otherwise the name will be returned
	 * 			without any changed and with the additional <tt>suffix</tt>.
	 */
	private String getNextShortImageName(final String definedName, final String suffix) {
		if (this.compressImageNames) {
			// Names are "z" plus the counter in base 36. For example, index 35 gives "zz.png" and
			// index 36 gives "z10.png". The counter is shared by URI images and generated images
			// and is never reset in newHTML, so names stay unique across all files of this sink.
			final String result = "z" + Integer.toString(this.nextImageIndex, 36) + suffix;
			this.nextImageIndex++;

			return result;
		}

		return definedName + suffix;
	}

	/**
	 * Writes the image that is at the passed URI. The name of the file
	 * will be used as tag.
	 *
	 * @param image The URI to the image to be written.
	 * @param altTag The text used as alternative for the image (not shown if image
	 * 			was not found etc).
	 */
	public void writeImage(final URI image, final String altTag) {
		String name = this.images.get(image);

		// Image not generated so far, generate new (short) name for the image
		if (name == null) {
			// The last path segment must contain a '.', because the name is split at the last dot.
			// For example, ".../icons/run.gif" yields "run" + ".gif", or "z0.gif" when names are
			// compressed.
			final String[] parts = image.toString().split("[/]");
			final String fileName = parts[parts.length - 1];
			final int index = fileName.lastIndexOf('.');
			name = this.getNextShortImageName(fileName.substring(0, index),
												fileName.substring(index));

			// Each URI is mapped to exactly one output name, so the image is written once at save
			// time, however often it is referenced.
			this.images.put(image, name);
		}
		this.writer.append("<img src=\"");

		this.writer.append(name);

		if (altTag != null) {
			this.writer.append("\" alt=\"");
			this.writer.append(HTMLSink.encode(altTag));
		}

		this.writer.append("\"/>");
	}

	/**
	 * Outputs overlay images in thus order they are written to the
	 * passed list. The images will be combined to a single image
	 * using {@link BufferedImage}s and this image will be written to
	 * the html page.
	 *
	 * @param overlyImages The array of images.
	 * @param indices The array of numbers indicating which image of
	 *			<tt>overlyImages</tt> must be put on top of each other.
	 * @param altTag The "alt" text to be added to the image (i.e. when
	 * 			the images cannot be loaded etc).
	 *
	 * @throws IOException If one of the overlyImages could not be located.
	 */
	public void writeOverlayImage(final URI[] overlyImages, final int[] indices, final String altTag)
	throws IOException {
		final StringBuilder rawName = new StringBuilder();
		for (int i = 0; i < indices.length; i++) {
			if (i > 0) {
				rawName.append('-');
			}
			// The URI is split on both '/' and '.', so the second-to-last part is the bare file
			// name. For example, ".../icons/run.gif" gives "run", and indices {2,0} might give the
			// tag "run-error".
			final String[] parts = overlyImages[indices[i]].toString().split("[/.]");
			final String fileName = parts[parts.length - 2];
			rawName.append(fileName);
		}

		final String tag = rawName.toString();
		// If this exact combination was already rendered, the cached image is written and nothing
		// is read from disk.
		if (this.writeImage(tag, null, altTag)) {
			return;
		}

		final ImageReader pngReader = ImageIO.getImageReadersByFormatName("png").next();
		final ImageReader gifReader = ImageIO.getImageReadersByFormatName("gif").next();

		final BufferedImage[] overlayImages = new BufferedImage[overlyImages.length];
		for (int i = 0; i < overlyImages.length; i++) {
			final URL url = overlyImages[i].toURL();

			// The image stream caches to a temporary file in the current working directory.
			final ImageInputStream is = new FileCacheImageInputStream(url.openStream(), new File("."));

			// Only png and gif files are read
			ImageReader reader = null;
			// Only .png and .gif files are decoded; any other file leaves its slot null. The size
			// comes from the image at indices[0], and all images are drawn at the origin in the
			// order of indices.
			if (url.getFile().endsWith(".png")) {
				reader = pngReader;
			} else {
				if (url.getFile().endsWith(".gif")) {
					reader = gifReader;
				} else {
					continue;
				}
			}
			reader.setInput(is);
			overlayImages[i] = reader.read(0);
			reader.reset();
		}

		// Generate the overlay image now
		final int width = overlayImages[indices[0]].getWidth();
		final int height = overlayImages[indices[0]].getHeight();
		final BufferedImage bi =
			new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		final Graphics2D g = bi.createGraphics();
		g.setBackground(new Color(0, 0, 0, 0));
		g.clearRect(0, 0, width, height);

		// Draw them on top of each other
		for (final int index : indices) {
			g.drawImage(overlayImages[index], null, 0, 0);
		}

		bi.flush();

		this.writeImage(tag, bi, altTag);
	}

	/**
	 * Outputs a previously (or newly) generated BufferedImage.
	 * Generates a new BufferedImage, only if it did not exist
	 * in previous cases AND newly generated image is not null.
	 *
	 * @param tag The unique name for this image.
	 * @param image The newly generated image. This is used if a
	 * 			buffered image with the passed <tt>tag</tt> did not
	 * 			exists so far.
	 * @param altTag An "alt" tag to be used as fall-back (if image cannot be loaded).
	 *
	 * @return Returns <tt>true</tt> if the desired image was written
	 * 			to the HTML page, <tt>false</tt> if no image with this tag
	 * 			exists and <tt>image</tt> is <tt>null</tt>.
	 */
	public boolean writeImage(final String tag, final BufferedImage image, final String altTag) {
		return this.writeImageWithAddition(tag, image, altTag, null);
	}

	/**
	 * Outputs a previously (or newly) generated BufferedImage.
	 * Generates a new BufferedImage, only if it did not exist
	 * in previous cases AND newly generated image is not null.
	 *
	 * @param tag The unique name for this image.
	 * @param image The newly generated image. This is used if a
	 * 			buffered image with the passed <tt>tag</tt> did not
	 * 			exists so far.
	 * @param altTag An "alt" tag to be used as fall-back (if image cannot be loaded).
	 * @param addition Additional data to be written to the image tag right before the
	 * 			closing <tt>/></tt> symbol.
	 *
	 * @return Returns <tt>true</tt> if the desired image was written
	 * 			to the HTML page, <tt>false</tt> if no image with this tag
	 * 			exists and <tt>image</tt> is <tt>null</tt>.
	 */
	public boolean writeImageWithAddition(final String tag, final BufferedImage image,
											final String altTag, final String addition) {
		String realTag = tag;

		// Use different tag names when drawing in selections
		// since the background color differs
		if (this.inSelection) {
			// The same tag gets a second, separately rendered image inside a selected line,
			// because the baked-in background differs. For example, "run" becomes "run-selected".
			realTag += "-selected";
		}

		String name;
		// Images are cached by tag across all files of this sink. A null image can only reuse an
		// existing entry, which is how callers check for a cached image before building one.
		if (!this.tagMapping.containsKey(realTag)) {
			if (image == null) {
				return false;
			}

			name = this.getNextShortImageName(realTag, ".png");
			this.tagMapping.put(realTag, name);

			int bgColor;
			if (this.inSelection) {
				bgColor = this.osTheme.getActiveSelectedBackgroundColor();
			} else {
				bgColor = this.osTheme.getActiveNonSelectedBackgroundColor();
			}

			final BufferedImage bi =
				new BufferedImage(image.getWidth(), image.getHeight(),
									BufferedImage.TYPE_INT_ARGB);

			final Graphics2D g = bi.createGraphics();
			// The theme color is read as 0xRRGGBB, and the image is composited onto an opaque
			// background of that color, so any transparency in the source is flattened. For
			// example, 0x3399FF gives red 0x33, green 0x99 and blue 0xFF at alpha 255.
			g.setBackground(new Color((bgColor >> 16) & 0xFF, (bgColor >> 8) & 0xFF, bgColor & 0xFF,
										255));
			g.clearRect(0, 0, image.getWidth(), image.getHeight());

			g.drawImage(image, null, 0, 0);

			bi.flush();

			this.bufferedImages.put(bi, name);
		} else {
			name = this.tagMapping.get(realTag);
		}

		this.writer.append("<img src=\"");

		this.writer.append(name);

		if (altTag != null) {
			this.writer.append("\" alt=\"");
			this.writer.append(HTMLSink.encode(altTag));
		}

		if (addition != null) {
			// The addition is inserted raw, without encoding, after the closing quote of the last
			// attribute.
			this.writer.append("\" " + addition + "/>");
		} else {
			this.writer.append("\"/>");
		}

		return true;
	}

	/**
	 * Adds a space with the desired width to the current line.
	 *
	 * @param width The desired width of the invisible image.
	 */
	public void addSpace(final int width) {
		final String tag = "width-" + width;
		if (this.writeImage(tag, null, null)) {
			return;
		}

		// The image is transparent here, but writeImageWithAddition paints it onto the line's
		// background color, so the page shows a background-colored strip. The tag includes the
		// width, for example "width-12", so each distinct width is rendered only once.
		final BufferedImage bi = new BufferedImage(width, 1, BufferedImage.TYPE_INT_ARGB);

		final Graphics2D g = bi.createGraphics();
		g.setBackground(new Color(0, 0, 0, 0));
		g.clearRect(0, 0, width, 1);

		this.writeImage(tag, bi, null);

		bi.flush();
	}

	/**
	 * Returns the current toggle id.
	 *
	 * @return The toggle id.
	 */
	public int getToggleId() {
		return this.toggleId;
	}

	/**
	 * Sets the toggle id for the next element.
	 *
	 * @param toggleId The new id.
	 */
	public void setToggleId(final int toggleId) {
		this.toggleId = toggleId;
	}

	/**
	 * Generates and return a new id for a toggle element.
	 *
	 * @return The toggle id.
	 */
	public int getNewToggleId() {
		// The counter is pre-incremented, so the first id returned is 1. It restarts in every
		// newHTML.
		this.nextToggleId++;
		return this.nextToggleId;
	}

	/**
	 * Converts a binary color number into the "#...." format (including
	 * two digits for each color component).
	 *
	 * @param prefix A prefix to add before the hex color.
	 * @param color The color to be converted.
	 * @param suffix A suffix added after each successfully translated color.
	 *
	 * @return The color as string, or an empty string if <tt>color</tt> is <tt>-1</tt>.
	 */
	public String colorAsHex(final String prefix, final int color, final String suffix) {
		// Only the low 24 bits are used and alpha is ignored. For example, 0x00FF8000 with prefix
		// "#" gives "#ff8000". An int of -1 (0xFFFFFFFF) is treated as no color.
		if (color == -1) {
			return "";
		}

		final StringBuilder result = new StringBuilder(prefix);

		result.append(HTMLSink.hexDigits[(color >> 20) & 0xF]);
		result.append(HTMLSink.hexDigits[(color >> 16) & 0xF]);

		result.append(HTMLSink.hexDigits[(color >> 12) & 0xF]);
		result.append(HTMLSink.hexDigits[(color >> 8) & 0xF]);

		result.append(HTMLSink.hexDigits[(color >> 4) & 0xF]);
		result.append(HTMLSink.hexDigits[color & 0xF]);

		result.append(suffix);

		return result.toString();
	}

	/**
	 * Converts the passed String to a HTML compliant output of the text, e.g
	 * producing &amp;amp; &amp;lt; etc.
	 *
	 * @param text The String to be translated to a valid HTML string.
	 *
	 * @return A String which will behave like the passed one when
	 * 			printed to the browser.
	 */
	private static String encode(final String text) {
		final StringBuilder result = new StringBuilder();

		// Single quotes are not escaped, so encoded text belongs in the double-quoted attributes
		// this class emits. A newline becomes a numeric character reference rather than a raw line
		// break.
		for (int i = 0; i < text.length(); i++) {
			switch (text.charAt(i)) {
				case '"': {
					result.append("&quot;");
					break;
				}
				case '&': {
					result.append("&amp;");
					break;
				}
				case '>': {
					result.append("&gt;");
					break;
				}
				case '<': {
					result.append("&lt;");
					break;
				}
				case '\n': {
					result.append("&#13;");
					break;
				}
				default: {
					result.append(text.charAt(i));
				}
			}
		}

		return result.toString();
	}

	/**
	 * Writes the passed data to the passed stream.
	 *
	 * @param stream The output stream.
	 * @param content The data to be written.
	 *
	 * @throws IOException If the data could not be written.
	 */
	private void write(final OutputStream stream, final byte[] content) throws IOException {
		// The data is written in chunks of at most IO_CHUNK_SIZE. For example, 20000 bytes go out
		// as 8192, 8192 and 3616; an empty array writes nothing.
		for (int off = 0; off < content.length; off += IO_CHUNK_SIZE) {
			stream.write(content, off, Math.min(IO_CHUNK_SIZE, content.length - off));
		}
	}

	/**
	 * Returns the contents of a file referenced by a certain URI.
	 *
	 * @param uri The URI to the file's content.
	 *
	 * @return A byte array containing the desired content.
	 *
	 * @throws IOException if the file could not be read.
	 */
	private byte[] read(final URI uri) throws IOException {
		final InputStream is = uri.toURL().openStream();
		final BufferedInputStream bis = new BufferedInputStream(is);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();

		final byte[] buffer = new byte[IO_CHUNK_SIZE];
		int read = 0;

		// The loop reads until the stream reports end of data (-1).
		while ((read = bis.read(buffer, 0, IO_CHUNK_SIZE)) >= 0) {
			bos.write(buffer, 0, read);
		}
		bis.close();
		bos.close();

		return bos.toByteArray();
	}

	/**
	 * Converts the passed image to a byte array (containing the PNG-encoded data).
	 *
	 * @param image The image to be converted.
	 *
	 * @return The byte array.
	 *
	 * @throws IOException If the stream could not be (correctly) closed or the image
	 * 			could not be encoded.
	 */
	private byte[] toPNG(final BufferedImage image) throws IOException {
		// A single PNG writer is created lazily and reused. reset clears the previous output
		// binding before each image.
		if (this.pngWriter == null) {
			final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("png");
			this.pngWriter = writers.next();
		}

		this.pngWriter.reset();
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
		this.pngWriter.setOutput(ios);
		this.pngWriter.write(image);

		ios.close();

		return bos.toByteArray();
	}
}

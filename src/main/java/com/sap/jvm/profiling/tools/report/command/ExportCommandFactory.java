package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The factory command for export commands.
 */
public final class ExportCommandFactory implements ReportCommandFactory {

	private static final String EXPORT_PREFIX = "export as "; //$NON-NLS-1$
	private static final String EXPORT_SELECTION_PREFIX = "export selection as "; //$NON-NLS-1$
	private static final String TITLE_PREFIX = " title="; //$NON-NLS-1$
	private static final String DEFAULT_TITLE = "Exported Data"; //$NON-NLS-1$
	/**
	 * Filled once in the static block and wrapped as unmodifiable. Because create also demands '
	 * to ' right after the format word, no key can match another key's text, so the map's
	 * unspecified iteration order does not change the result.
	 */
	private static final Map<String,ExportFactory> TYPES;
	static {
		Map<String,ExportFactory> types = new HashMap<String,ExportFactory>();
		// The CSV and XML factories drop the title; the other formats pass it on.
		types.put("csv", new ExportFactory() { //$NON-NLS-1$
			@Override
			public ReportCommand create(String file, String title, boolean selectionOnly) {
				return new CsvExportCommand(file, selectionOnly);
			}
		});
		types.put("excel", new ExportFactory() { //$NON-NLS-1$
			@Override
			public ReportCommand create(String file, String title, boolean selectionOnly) {
				return new ExcelExportCommand(file, title, selectionOnly);
			}
		});
		types.put("html", new ExportFactory() { //$NON-NLS-1$
			@Override
			public ReportCommand create(String file, String title, boolean selectionOnly) {
				return HtmlExportCommand.createHtmlExport(file, title, selectionOnly);
			}
		});
		types.put("mhtml", new ExportFactory() { //$NON-NLS-1$
			@Override
			public ReportCommand create(String file, String title, boolean selectionOnly) {
				return HtmlExportCommand.createMhtmlExport(file, title, selectionOnly);
			}
		});
		types.put("xml", new ExportFactory() { //$NON-NLS-1$
			@Override
			public ReportCommand create(String file, String title, boolean selectionOnly) {
				return new XmlExportCommand(file, selectionOnly);
			}
		});
		types.put("zipped html", new ExportFactory() { //$NON-NLS-1$
			@Override
			public ReportCommand create(String file, String title, boolean selectionOnly) {
				return HtmlExportCommand.createZippedHtmlExport(file, title, selectionOnly);
			}
		});
		TYPES = Collections.unmodifiableMap(types);
	}

	/**
	 * One signature for every format lets formats that ignore the title sit in the same table.
	 */
	private static interface ExportFactory {
		ReportCommand create(String file, String title, boolean selectionOnly);
	}

	/**
	 * Factory method.
	 * @param command	the command string
	 * @return			the {@link ReportCommand} if the command string is an export command
	 * 					<code>null</code> otherwise
	 */
	@Override
	public ReportCommand create(String command) {
		String c = command.trim();
		/* detect the prefixes first */
		boolean selectionOnly = c.startsWith(EXPORT_SELECTION_PREFIX);
		if (!selectionOnly && !c.startsWith(EXPORT_PREFIX)) {
			return null;
		}
		int offset = selectionOnly ? EXPORT_SELECTION_PREFIX.length() : EXPORT_PREFIX.length();
		/* and now the file type */
		for (Map.Entry<String, ExportFactory> entry : TYPES.entrySet()) {
			// Example: 'export as csv to out.csv title=My Data' matches key 'csv' at offset 10 and
			// ' to ' at 13, leaving 'out.csv title=My Data' as the file part.
			if (c.startsWith(entry.getKey(), offset) && c.startsWith(" to ", offset + entry.getKey().length())) {
				/* we have a valid command here */
				String file = c.substring(offset + entry.getKey().length() + " to ".length()).trim(); //$NON-NLS-1$
				/* now detect and read the title parameter */
				String title = DEFAULT_TITLE;
				// The last ' title=' wins and everything after it becomes the title, untrimmed.
				// Since the file part is trimmed first, a leading 'title=' with no space before it
				// stays in the file name.
				int titleIndex = file.lastIndexOf(TITLE_PREFIX);
				if (titleIndex >= 0) {
					title = file.substring(titleIndex + TITLE_PREFIX.length());
					file = file.substring(0, titleIndex).trim();
				}
				return entry.getValue().create(file, title, selectionOnly);
			}
		}
		// A recognised prefix with an unknown format or without ' to ' still yields null.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean printUsage(String commandPrefix) {
		if (commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// Help prints only when the trimmed prefix is shorter than, and a start of, one of the
			// two prefixes. 'export' and 'export as' print it; 'export as csv' does not.
			if ((prefix.length() >= EXPORT_PREFIX.length() || !EXPORT_PREFIX.startsWith(prefix))
				&& (prefix.length() >= EXPORT_SELECTION_PREFIX.length() || !EXPORT_SELECTION_PREFIX.startsWith(prefix))) {
				return false;
			}
		}
		System.out.println("Export the current set of profiling data"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Usage:"); //$NON-NLS-1$
		System.out.println("  export selection as <csv|excel|html|mhtml|xml|zipped html> to < file> [title=<caption>]"); //$NON-NLS-1$
		System.out.println("  export as <csv|excel|html|mhtml|xml|zipped html> to < file> [title=<caption>]"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Definitions:"); //$NON-NLS-1$
		System.out.println("  < file>                 The name of the file to export the data to."); //$NON-NLS-1$
		System.out.println("                         There must be no existing file with the given name."); //$NON-NLS-1$
		System.out.println("  <caption>              The optional title of the exported profiling data."); //$NON-NLS-1$
		System.out.println("                         The default is '" + DEFAULT_TITLE + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("                         Not all export formats support the title attribute."); //$NON-NLS-1$
		System.out.println();
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
		Object context = executionContext.getController();
		String[] exportTypes;
		if (!(context instanceof ResourceController<?>)) {
			/* not a resource controller - invalid parameter */
			return;
		}
		if (context instanceof SnapshotController) {
			/* selection or export of snapshots not supported */
			return;
		}

		if (context instanceof ReportResourceController) {
			/* report controller supports html export only */
			exportTypes = new String[] { "html", "mhtml", "zipped html" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			// Proposals follow the map's key order, which HashMap leaves unspecified.
			exportTypes = TYPES.keySet().toArray(new String[TYPES.keySet().size()]);
		}

		getCommandProposalsImpl(commandPrefix, commands, EXPORT_PREFIX, exportTypes);
		/* enable selection only for non-report editors */
		if (!(context instanceof ReportResourceController)) {
			getCommandProposalsImpl(commandPrefix, commands, EXPORT_SELECTION_PREFIX, exportTypes);
		}
	}

	/**
	 * First offers the bare prefix while the input is a strict start of it. Once the prefix is
	 * typed, it offers 'prefix type to ' for each type that extends the typed word, or that is
	 * fully typed and followed by nothing or a start of 'to'. Example: 'export as h' proposes
	 * 'export as html to ', and so does 'export as html t'.
	 */
	private void getCommandProposalsImpl(String commandPrefix, List<String> commands, String exportPrefix, String[] exportTypes) {
		if (exportPrefix.startsWith(commandPrefix) && exportPrefix.length() > commandPrefix.length()) {
			commands.add(exportPrefix);
		}
		if (commandPrefix.startsWith(exportPrefix)) {
			String typePrefix = commandPrefix.substring(exportPrefix.length()).trim();
			for (String type : exportTypes) {
				if (type.startsWith(typePrefix) && type.length() > typePrefix.length()) {
					commands.add(exportPrefix + type + " to "); //$NON-NLS-1$
				}
				if (typePrefix.startsWith(type)) {
					String toPrefix = typePrefix.substring(type.length()).trim();
					if ("to".startsWith(toPrefix)) { //$NON-NLS-1$
						commands.add(exportPrefix + type + " to "); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Does nothing when the file is absent. An existing file is deleted when the context allows
	 * overwriting; otherwise, or when deletion fails, a JvmProfReportException is thrown.
	 */
	static void checkOverwrite(ReportExecutionContext context, String file) throws JvmProfReportException {
		if (new File(file).exists()) {
			if (context.getOverwrite()) {
				if (!new File(file).delete()) {
					throw new JvmProfReportException("File \"" + file + "\" could not be deleted."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				throw new JvmProfReportException("File \"" + file + "\" already exists. " //$NON-NLS-1$ //$NON-NLS-2$
						+ "Use 'set overwrite=true' to overwite existing files."); //$NON-NLS-1$
			}
		}
	}
}

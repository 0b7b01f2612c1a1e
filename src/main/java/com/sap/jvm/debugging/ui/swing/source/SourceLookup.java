package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.ui.swing.dialog.SourcePathMaintenanceDialog;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.tracing.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class implements the logic to find and open source code files that belong
 * to specific class names. For this purpose, this class provides several methods
 * to resolve class names to local or Zip file source code files. The resolution
 * is done by means of directories and Zip files that can be added or removed by
 * the user via the {@link SourceLookup} Dialog, i.e., via the methods
 * {@link #addSourceDir(File[], boolean)}, {@link #addSourceZips(File[])}. Directories and
 * Zip files that have been added as super source dirs can be set via the
 * {@link SourceLookup} Dialog.
 */
public final class SourceLookup {

	/**
	 * Simple data object for the result of a Zip Lookup. Holds
	 * the content of the zipped file and its Url
	 */
	public final static class ZipData {

		/**
		 * A null content marks a failed lookup (see isValid).
		 */
		private final String content;
		private final URL url;

		/**
		 * Creates a new {@link ZipData} object instance.
		 * 
		 * @param content the zipped file's content.
		 * @param url the zipped file's Url.
		 */
		public ZipData(final String content, final URL url) {
			super();
			this.content = content;
			this.url = url;
		}

		/**
		 * Returns the zipped file's content.
		 * 
		 * @return the zipped file's content.
		 */
		public String getContent() {
			return content;
		}

		/**
		 * Returns the zipped file's Url.
		 * 
		 * @return the zipped file's Url.
		 */
		public URL getUrl() {
			return url;
		}

		/**
		 * Returns whether the {@link ZipData} object refers to existing 
		 * content.
		 * 
		 * @return <code>true</code> if the {@link ZipData} object refers to 
		 *         existing content, <code>false</code> otherwise.
		 */
		public boolean isValid() {
			return content != null;
		}
	}

	private final SourceCodeManager.SourceCodeManagerInternal internal;
	private final SourceCodeProperties sourceProperties;
	private final SourceCodeView view;

	// Attributes
	private final List<File> sourceBase;
	/**
	 * Directories here are searched together with all their subdirectories.
	 */
	private final List<File> superSourceBase;
	private final List<ZipFile> sourceZips;

	/**
	 * Creates a new {@link SourceLookup} object instance.
	 * 
	 * @param internal the {@link SourceCodeManager.SourceCodeManagerInternal} providing access to the 
	 *         internal state and all data associated to all open source code views
	 *         of the {@link SourceCodeView}.
	 * @param sourceProperties the {@link SourceCodeProperties} object from which the
	 *        source directories, their super source directories and the source zipped
	 *        files have to set up and which shall be updated whenever the
	 *        {@link SourceLookup} Dialog was closed.
	 * @param view the {@link SourceCodeView}
	 */
	public SourceLookup(final SourceCodeManager.SourceCodeManagerInternal internal,
			final SourceCodeProperties sourceProperties, final SourceCodeView view) {
		super();
		sourceBase = new ArrayList<File>();
		superSourceBase = new ArrayList<File>();
		sourceZips = new ArrayList<ZipFile>();
		this.internal = internal;
		this.sourceProperties = sourceProperties;
		this.view = view;

		// The lists are copied from the properties once. Later changes are written back through
		// updateSourceProperties.
		sourceBase.addAll(sourceProperties.getSourceDirs());
		superSourceBase.addAll(sourceProperties.getSuperSourceDirs());
		sourceZips.addAll(sourceProperties.getSourceZips());
	}

	/**
	 * Adds all directories of the array to the source file resolution logic. If
	 * a file of the array is not a directory, it will be ignored.
	 * 
	 * @param files the source directories that shall be added.
	 * @param isSuperSourceDir <code>true</code> if the directories of the array
	 *        have to be considered as super source directories (subdirectories are 
	 *        considered as valid source directories as well), <code>false</code>
	 *        otherwise.
	 */
	public void addSourceDir(final File[] files, final boolean isSuperSourceDir) {

		// A null array is ignored. Entries are not filtered here; lookup skips non-directories.
		if (files == null) {
			return;
		}
		List<File> list = isSuperSourceDir ? superSourceBase : sourceBase;
		for (File f : files) {
			// Duplicates are not filtered.
			list.add(f);
		}
		updateSourceProperties();
	}

	/**
	 * Adds all source zip files of the array to the source file resolution logic.
	 * 
	 * @param zips the source zip files to be added.
	 */
	public void addSourceZips(final File[] zips) {
		if (zips == null) {
			return;
		}

		for (File f : zips) {
			try {
				// Properties are updated after each zip that opens. A zip that fails to open is
				// logged and skipped, and the remaining zips are still added.
				ZipFile zipFile = new ZipFile(f);
				sourceZips.add(zipFile);
				updateSourceProperties();
			} catch (IOException e) {
				Trace.warn("Exception while opening zip file '" + f + "'", e);
			}
		}
	}
	
	/**
	 * Opens the dialog for maintaining the source directories, super source
	 * directories and source zip files and applies the edited entries.
	 */
	public void editSourceLookupPaths() {
		// Indices into configs, serializers and the dialog's sections. All three must use the same
		// order.
		final int SOURCE_DIRS = 0;
		final int SUPER_SOURCE_DIRS = 1;
		final int SOURCE_ZIPS = 2;

		SourcePathMaintenanceDialog.SourceConfiguration[] configs = new SourcePathMaintenanceDialog.SourceConfiguration[3];
		final Serializer[] serializers = new Serializer[3];

		// Source directories
		List<String> sourceDirs = new ArrayList<String>();
		for (File f : sourceBase) {
			sourceDirs.add(f.getPath());
		}
		// These string lists are handed to the dialog and read back right after show() returns to
		// rebuild the lookup state.
		configs[SOURCE_DIRS] = new SourcePathMaintenanceDialog.SourceConfiguration("Source Folders",
				"Add Source Directory", true, view.getSourceDirIcon(), new DirectoryFileFilter(),
				JFileChooser.DIRECTORIES_ONLY, sourceDirs);
		serializers[SOURCE_DIRS] = new FileSerializer();
		// Super source directories
		List<String> superSourceDirs = new ArrayList<String>();
		for (File f : superSourceBase) {
			superSourceDirs.add(f.getPath());
		}
		configs[SUPER_SOURCE_DIRS] = new SourcePathMaintenanceDialog.SourceConfiguration(
				"Super Source Folders", "Add Super Source Directory", true, view.getSuperSourceDirIcon(),
				new DirectoryFileFilter(), JFileChooser.DIRECTORIES_ONLY, superSourceDirs);
		serializers[SUPER_SOURCE_DIRS] = new FileSerializer();
		// Source zips
		List<String> sourceZipFiles = new ArrayList<String>();
		for (ZipFile f : sourceZips) {
			sourceZipFiles.add(f.getName());
		}
		configs[SOURCE_ZIPS] = new SourcePathMaintenanceDialog.SourceConfiguration("Source Zips",
					"Add Source Zip File", true, view.getSourceZipIcon(), new ZipFileFilter(),
					JFileChooser.FILES_ONLY, sourceZipFiles);
		serializers[SOURCE_ZIPS] = new ZipFileSerializer();

		JButton importButton = new JButton(
				ImageRepository.getImage("resources/import.gif", "Import"));
		importButton.setToolTipText("Import Source Code Lookup");
		JButton exportButton = new JButton(
				ImageRepository.getImage("resources/export.gif", "Export"));
		exportButton.setToolTipText("Export Source Code Lookup");
		final SourcePathMaintenanceDialog dialog = new SourcePathMaintenanceDialog(
				((JFrame) SwingUtilities.getRoot(view.getSource())), configs, sourceProperties,
				importButton, exportButton);

		importButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				// Get file
				JFileChooser chooser = new JFileChooser();
				chooser.setMultiSelectionEnabled(false);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setDialogTitle("Import Debugger Source Lookup Configuration");
				int result = chooser.showOpenDialog(dialog.getDialog());
				// importProperties fills the three lists, and their entries are appended to the
				// dialog, not to the lookup state.
				if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile().exists()) {
					List<File> sources = new ArrayList<File>();
					List<File> superSources = new ArrayList<File>();
					List<ZipFile> zips = new ArrayList<ZipFile>();
					sourceProperties.importProperties(chooser.getSelectedFile(), sources,
							superSources, zips);
					for (File f : sources) {
						dialog.add(SOURCE_DIRS, serializers[SOURCE_DIRS].serialize(f));
					}
					for (File f : superSources) {
						dialog.add(SUPER_SOURCE_DIRS, serializers[SUPER_SOURCE_DIRS].serialize(f));
					}
					for (ZipFile f : zips) {
						dialog.add(SOURCE_ZIPS, serializers[SOURCE_ZIPS].serialize(f));
					}
				}
			}
		});

		exportButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				JFileChooser chooser = new JFileChooser() {

					@Override
					public void approveSelection() {
						File file = getSelectedFile();
						// Only an explicit No keeps the chooser open. Any other answer proceeds
						// with the save.
						if (file != null && file.exists()) {
							int result = JOptionPane.showConfirmDialog(this,
									"The selected file already exists. Do you want to overwrite it?",
									"Overwrite Existing File?", JOptionPane.YES_NO_OPTION);
							if (result == JOptionPane.NO_OPTION) {
								return;
							}
						}
						super.approveSelection();
					}
				};
				chooser.setMultiSelectionEnabled(false);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setDialogTitle("Export Debugger Source Lookup Configuration");
				int result = chooser.showSaveDialog(dialog.getDialog());
				if (result == JFileChooser.APPROVE_OPTION) {
					List<File> sources = new ArrayList<File>();
					// Exports what the dialog currently shows, which may include edits not yet
					// applied to the lookup state.
					for (String s : dialog.getEntries(SOURCE_DIRS)) {
						sources.add((File) serializers[SOURCE_DIRS].deserialize(s));
					}
					List<File> superSources = new ArrayList<File>();
					for (String s : dialog.getEntries(SUPER_SOURCE_DIRS)) {
						superSources.add((File) serializers[SUPER_SOURCE_DIRS].deserialize(s));
					}
					List<ZipFile> zips = new ArrayList<ZipFile>();
					for (String s : dialog.getEntries(SOURCE_ZIPS)) {
						zips.add((ZipFile) serializers[SOURCE_ZIPS].deserialize(s));
					}
					sourceProperties.exportProperties(chooser.getSelectedFile(), sources,
							superSources, zips);
				}
			}
		});

		dialog.show();

		// Source base
		sourceBase.clear();
		for (String s : sourceDirs) {
			sourceBase.add(new File(s));
		}

		// Super source base
		superSourceBase.clear();
		for (String s : superSourceDirs) {
			superSourceBase.add(new File(s));
		}

		// Source zips
		sourceZips.clear();
		for (String s : sourceZipFiles) {
			try {
				// A zip that cannot be opened is logged and left out of the rebuilt list.
				sourceZips.add(new ZipFile(s));
			} catch (Exception e) {
				Trace.warn("Error while adding source zip", e);
			}
		}

		// Persists the state that was rebuilt from the dialog's lists.
		updateSourceProperties();
	}

	/**
	 * Updates the {@link SourceCodeProperties} with the entries of the current
	 * source directories, their super source directories, the source zipped files and 
	 * the information about the current open source code views.
	 */
	public void updateSourceProperties() {
		// Copies are passed, so the properties object does not share these lists.
		sourceProperties.updateSourceProperties(new ArrayList<File>(sourceBase),
				new ArrayList<ZipFile>(sourceZips), new ArrayList<File>(superSourceBase),
				internal.getOpenFiles(), internal.getSourceFiles(), internal.getSourceUrls());
	}

	public void propertiesChanged() {
		// Unlike updateSourceProperties, this passes the live lists, not copies.
		sourceProperties.propertiesChanged(sourceBase, sourceZips, superSourceBase);
	}

	public void clearProperties() {
		sourceBase.clear();
		sourceZips.clear();
		superSourceBase.clear();
		updateSourceProperties();
	}

	/**
	 * Tries to find the source code file with the given relative path by
	 * checking all source directories and their super source directories.
	 * 
	 * @param path the path and name of the file to find.
	 * @return the local source code file of the class or <code>null</code> if 
	 * 		   no corresponding source file has been found.
	 */
	public File lookup(final String path) {
		// Plain source dirs are checked before super source dirs, in list order, and the first
		// existing file wins.
		for (File f : sourceBase) {
			if (!f.isDirectory()) {
				continue;
			}
			File potentialFile = new File(f, path);
			if (potentialFile.exists()) {
				return potentialFile;
			}
		}
		// Check super source dirs
		for (File f : superSourceBase) {
			// Breadth-first search: each level of subdirectories is checked completely before the
			// next. So root/a/X.java is found before root/b/c/X.java.
			List<File> currentDirs = new ArrayList<File>();
			currentDirs.add(f);
			List<File> toBeSearched = new ArrayList<File>();
			while (!currentDirs.isEmpty()) {
				for (File dir : currentDirs) {
					if (!dir.isDirectory()) {
						continue;
					}
					File potentialFile = new File(dir, path);
					if (potentialFile.exists()) {
						return potentialFile;
					}
					// listFiles returns null if the directory cannot be read.
					File[] files = dir.listFiles(new DirectoryFileFilter());
					if (files != null) {
						toBeSearched.addAll(Arrays.asList(files));
					}
				}
				// Swap current dirs and to be searched
				currentDirs.clear();
				List<File> tmp = currentDirs;
				currentDirs = toBeSearched;
				toBeSearched = tmp;
			}
		}
		return null;
	}

	/**
	 * Tries to find the source code file with the given relative path by looking
	 * at all source zip files.
	 * 
	 * @param path the path and name of the file to find.
	 * @return a {@link ZipData} object holding the content and {@link URL} of the
	 * 		   file; it is not valid if no corresponding source file has been found.
	 */
	public ZipData lookupZip(final String path) {
		for (ZipFile f : sourceZips) {
			// The path must use zip entry names, i.e. '/' separators.
			ZipEntry entry = f.getEntry(path);
			if (entry != null) {
				InputStream is = null;
				BufferedReader reader = null;
				try {
					is = f.getInputStream(entry);
					// Decodes with the platform default charset.
					reader = new BufferedReader(new InputStreamReader(is));

					StringBuilder text = new StringBuilder();
					String line;
					// Lines are rejoined with the platform separator, and a separator follows
					// every line, including the last.
					String lineSeparator = System.getProperty("line.separator");
					while ((line = reader.readLine()) != null) {
						text.append(line);
						text.append(lineSeparator);
					}
					// For example, this yields "jar:file:/x/src.zip!/com/foo/Bar.java".
					return new ZipData(text.toString(), new URL("jar:"
							+ new File(f.getName()).toURI().toURL() + "!/" + path));
				} catch (IOException e) {
					// A read failure is logged, and the search continues with the next zip.
					Trace.warn("Exception while reading from file '" + f.getName() + "'", e);
				}
				finally {
					// Closing the reader also closes the wrapped stream. The stream is closed
					// directly only if the reader was never created.
					if(reader != null) {
						try {
							reader.close();
						}
						catch (IOException e) {
							Trace.warn("Exception while closing reader of file '"
									+ f.getName() + "'", e);
						}
					}
					else if(is != null) {
						try {
							is.close();
						}
						catch (IOException e) {
							Trace.warn("Exception while closing stream of file '"
									+ f.getName() + "'", e);
						}
					}
				}
			}
		}
		// Signals "not found" when no zip holds the entry.
		return new ZipData(null, null);
	}
}

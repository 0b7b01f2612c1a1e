/*
 * Builds exporters that write a time-series model as HTML, CSV, XML or Excel. Each factory creates
 * a fresh viewer of the target format, copies the model against it and gives the copy, not the
 * caller's model, to the matching exporter. The HTML variant without an image factory supplies its
 * own: it treats an annotation's String data as an image key, reads that image's bytes from the
 * image repository and has the renderer turn them into an image.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.impl.csv.CSVModelViewer;
import com.sap.jvm.profiling.presentation.impl.csv.CSVTimeSeriesExporter;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelModelViewer;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelTimeSeriesExporter;
import com.sap.jvm.profiling.presentation.impl.html.HTMLModelViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLTimeSeriesExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlModelViewer;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlTimeSeriesExporter;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationsImageFactory;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TimeSeriesUtils {

	public static HTMLModelExporter getHTMLExporter(TimeSeriesModel model, OSThemeSpec osTheme,
			LineGraphAnnotationsImageFactory imgFactory) {
		HTMLModelViewer viewer = new HTMLModelViewer();
		// The exporter works on this copy, made for the HTML viewer, instead of on the model
		// passed in.
		TimeSeriesModel copy = model.copy(viewer);
		return new HTMLTimeSeriesExporter(copy, osTheme, imgFactory);
	}

	public static HTMLModelExporter getHTMLExporter(TimeSeriesModel model, OSThemeSpec osTheme) {
		HTMLModelViewer viewer = new HTMLModelViewer();
		TimeSeriesModel copy = model.copy(viewer);
		LineGraphAnnotationsImageFactory imgFactory = new LineGraphAnnotationsImageFactory() {

			@Override
			public String provideImageKey(LineGraphAnnotation annotation, Renderer renderer) {
				// Only String data counts as a key; null or any other data gives no key, and
				// provideImage then returns null as well.
				if ((annotation.getData() != null) && (annotation.getData() instanceof String)) {
					return (String) annotation.getData();
				}
				return null;
			}

			@Override
			public Image provideImage(LineGraphAnnotation annotation, Renderer renderer) {
				String iconKey = provideImageKey(annotation, renderer);
				if (iconKey != null) {
					// A null stream means the repository has no image for the key, so control
					// falls through to the final null.
					InputStream stream = ImageRepository.getImageInputStream(iconKey);
					if (stream != null) {
						try {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();

							int nRead;
							// Reads in 16384-byte chunks until read returns -1, so the whole image
							// is collected before it is decoded, whatever its size.
							byte[] data = new byte[16384];
							while ((nRead = stream.read(data, 0, data.length)) != -1) {
								buffer.write(data, 0, nRead);
							}
							byte[] rawImageData = buffer.toByteArray();
							// The renderer receives the complete encoded bytes; decoding them into
							// its own image type is left to it.
							return renderer.getImage(rawImageData);

						} catch (IOException e) {
							// A read failure yields no image instead of passing the exception to
							// the exporter.
							return null;
						} finally {
							// Runs on success and on failure alike, so the stream is closed after
							// every attempt; a failing close is ignored and does not change the
							// returned image.
							try {
								stream.close();
							} catch (IOException e) {
								// unexpected
							}
						}
					}
				}
				return null;
			}
		};
		return new HTMLTimeSeriesExporter(copy, osTheme, imgFactory);
	}

	/**
	 * Same copy-then-export steps, with no theme and no images.
	 */
	public static CSVModelExporter getCSVExporter(TimeSeriesModel model) {
		CSVModelViewer viewer = new CSVModelViewer();
		TimeSeriesModel copy = model.copy(viewer);
		return new CSVTimeSeriesExporter(copy);
	}

	public static XmlModelExporter getXmlExporter(TimeSeriesModel model) {
		XmlModelViewer viewer = new XmlModelViewer();
		TimeSeriesModel copy = model.copy(viewer);
		return new XmlTimeSeriesExporter(copy);
	}

	public static ExcelModelExporter getExcelExporter(TimeSeriesModel model) {
		ExcelModelViewer viewer = new ExcelModelViewer();
		TimeSeriesModel copy = model.copy(viewer);
		return new ExcelTimeSeriesExporter(copy);
	}

}

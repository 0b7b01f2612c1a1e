/*
 * Exports the line graphs of a time series model to an .xls workbook as paired columns: for each
 * visible line graph, one timestamp column in seconds and one value column. A first pass collects
 * an iterator, two titles and a scale for each graph. A second pass then advances all the
 * iterators together, writing one row per step until every series is exhausted, with blank cells
 * for series that ended earlier. Unit and scale come from the typed model when it is available;
 * otherwise there is no unit and the scale is 1.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelTimeSeriesExporter implements ExcelModelExporter
{
	private final TimeSeriesModel model;

	public ExcelTimeSeriesExporter(TimeSeriesModel model)
	{
		this.model = model;
	}

	@Override
	public void writeExcel(File file, boolean includeImages, boolean includeColumnTitles, String title, ProgressReporter reporter) throws IOException {

		HSSFWorkbook wb = new HSSFWorkbook();
		ExcelSink sink = new ExcelSink(wb, title, includeImages);

		final List<Iterator<Value2D>> its = new ArrayList<Iterator<Value2D>>();
		final List<ExcelRendererNode> titles = new ArrayList<ExcelRendererNode>();
		
		final List<Double> scalesList = new ArrayList<Double>();
		long overallWork = 0;
		
		TypedTimeSeriesModel typedModel = null;
		
		if(model instanceof TypedTimeSeriesModel)
		{
			typedModel = (TypedTimeSeriesModel) model;
		}
		
		for(int i = 0; i < model.getNrOfAreas(); i++)
		{
			if(model.isAreaVisible(i))
			{
				for(int j = 0; j < model.getAreaSize(i); j++)
				{
					// Only graph index 0 of each area entry is examined, and graphs that are not a
					// LineGraphVirtualDataSet add no columns.
					final Object graph = model.getGraph(i, j, 0);
					
					if(graph instanceof LineGraphVirtualDataSet)
					{
						final LineGraphVirtualDataSet dataSet = (LineGraphVirtualDataSet) graph;
						titles.add(new ExcelTextNode(I18n.___2("Timestamp for {0} (seconds)", new Object[]{model.getGraphName(i, j)})));
						// Total work is the sum of the data set sizes, which matches one
						// reportNextOrThrow per value read below.
						overallWork += dataSet.getSize();
						
						its.add(dataSet.iterator());
						
						final String unit;
						if(typedModel != null)
						{
							unit = typedModel.getYAxisModel(i, j).getExportUnit();
						}
						else
						{
							unit = "";
						}
						
						if(unit.length() > 0)
						{
							titles.add(new ExcelTextNode(I18n.___2("{0} ({1})", new Object[]{model.getGraphName(i, j), unit})));
						}
						else
						{
							titles.add(new ExcelTextNode(I18n.___2("{0}", new Object[]{model.getGraphName(i, j)})));
						}
						
						if(typedModel != null)
						{
							scalesList.add(typedModel.getYAxisModel(i, j).getScale());
						}
						else
						{
							scalesList.add(1d);
						}
					}
				}
			}
		}
		
		// scales[i] lines up with its.get(i) and values[i] because all three are filled once per
		// exported graph, in the same order.
		final double[] scales = new double[scalesList.size()];
		
		for(int i = 0; i < scales.length; i++)
		{
			scales[i] = scalesList.get(i);
		}

		reporter.setWork(I18n.___2("Exporting as excel spreadsheet... (<%> done)"), overallWork);
		
		//export data
		boolean hasData = true;
		Value2D[] values = new Value2D[its.size()];
		
		//add column titles
		if (includeColumnTitles)
		{
			sink.startRow();
			sink.addColumnTitles(titles);			
		}
		
		//write out all values
		while(hasData)
		{
			// Reset on each pass; it turns true only if at least one iterator yielded a value, so
			// the loop ends once all iterators are empty.
			hasData = false;
			
			for(int i = 0; i < its.size(); i++)
			{
				final Iterator<Value2D> it = its.get(i);
				if(it.hasNext())
				{
					reporter.reportNextOrThrow();
					hasData = true;
					values[i] = its.get(i).next();
				}
				else
				{
					values[i] = null;
				}
			}
			
			if(hasData)
			{
				sink.startRow();
				for(int i = 0; i < its.size(); i++)
				{
					final Value2D value = values[i];
					
					if(value != null)
					{
						// x is scaled by 1e-6 to the seconds the title announces, e.g. x =
						// 2,500,000 becomes 2.5, and y is multiplied by its series scale.
						sink.fillCell(new ExcelDoubleNode(value.x * 1e-6));
						sink.fillCell(new ExcelDoubleNode(value.y * scales[i]));
						hasData = true;
					}
					else
					{
						// Two empty text cells keep later series in their own column pair after
						// this series has run out.
						sink.fillCell(new ExcelTextNode(""));
						sink.fillCell(new ExcelTextNode(""));
					}
				}
			}
		}
		
		//write file
		sink.endTable();

		File directory = file.getParentFile();

		if (directory != null && !directory.exists()) 
		{
			directory.mkdirs();
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
	}
}

package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.CSVModelViewer;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@code ValueSetViewer} which is rendering the model to the CSV format.
 * 
 *
 */
public class CSVValueSetViewerImpl extends CSVAbstractModelViewer implements CSVModelViewer{

	private ValueSetModel model;
	private final String comma;
	private final Quoter quoter;
	
	public CSVValueSetViewerImpl() {
		this.comma = ";";
		this.quoter = new CSVQuoter(comma); 
	}

	public void setModel(ValueSetModel model) {
		this.model = model;
	}

	@Override
	public void writeCSV(PrintStream stream, ProgressReporter progressReporter) throws IOException {
		stream.append(getCSV());
	}
	
	private String getCSV() {
		StringBuilder buffer = new StringBuilder();
		// Every header cell is followed by the separator, so the line ends with a trailing ";".
		buffer.append(comma);
		for (int column = 0; column < model.getNrOfColumns(); column++){
			if(model.isColumnVisible(column)){
				buffer.append(quoter.quote(model.getColumnName(column)));
				buffer.append(comma);
			}
		}
		
		// The column headers and the rows of CSV file should be separated by \r\n.
		buffer.append("\r\n");
		
		for (int row = 0; row < model.getNrOfRows(); row++){		
			// A null row name throws NullPointerException here.
			buffer.append(quoter.quote(model.getRowName(row).toString()));
			buffer.append(comma);
			for (int column = 0; column < model.getNrOfColumns(); column++){
				if(model.isColumnVisible(column)){				
					long value = model.getValue(row, column);
					// The long goes through Double.toString. For example, 42 becomes "42.0" and
					// 10000000 becomes "1.0E7".
					buffer.append(quoter.quote(Double.toString(value)));
					buffer.append(comma);
				}
			}
			// All the rows should be separated by \r\n.	
			buffer.append("\r\n");
		}
		return buffer.toString();
	}
}

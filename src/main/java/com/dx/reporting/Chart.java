/*
 * Builds a chart from an XML element and adds it to a PDF document as a 400 by 300 image. The type
 * attribute chooses among a stacked bar chart, a line chart and a pie chart. The constructor picks
 * the matching data-set class for that type, and process runs its SQL again on every call. Each
 * query's text is passed through Template.parse with the supplied values. From each row, column 1
 * becomes the key and column 2 becomes the number. Types other than bar, line and pie leave
 * dataset null, and process then adds nothing.
 */
package com.dx.reporting;

import com.dx.common.FormattedDate;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class Chart extends ConditionalElement implements ReportObject {
	private String type;
	private String tittel;
	private String xLabel;
	private String yLabel;
	private DataSet dataset;

	public Chart(Element element) {
		type = element.attributeValue("type");

		if (type.equals("bar") || type.equals("line")) {
			dataset = new ReportCategoryDataSet(element);
		} else if (type.equals("pie")) {
			dataset = new ReportPieDataSet(element);
		}
		tittel = element.attributeValue("tittel");
		xLabel = element.attributeValue("x-label");
		yLabel = element.attributeValue("y-label");
	}

	public void process(Document document, PdfWriter writer, Map values) throws Exception {
		if (type.equals("bar")) {
			JFreeChart chart = ChartFactory.createStackedBarChart(tittel, xLabel, yLabel,
				(CategoryDataset) dataset.process(values), PlotOrientation.VERTICAL, true, false, false);
			// Transparent pixels of the ARGB image are replaced with white when it is converted to
			// a PDF image.
			document.add(Image.getInstance(createImage(chart), Color.white));
		} else if (type.equals("line")) {
			JFreeChart chart = ChartFactory.createLineChart(tittel, xLabel, yLabel,
				(CategoryDataset) dataset.process(values), PlotOrientation.VERTICAL, true, false, false);
			document.add(Image.getInstance(createImage(chart), Color.white));
		} else if (type.equals("pie")) {
			JFreeChart chart = ChartFactory.createPieChart(tittel, (PieDataset)dataset.process(values), true, false, false);
			document.add(Image.getInstance(createImage(chart), Color.white));
		}
	}

	private BufferedImage createImage(JFreeChart chart) {
		// ARGB is used, so areas the panel leaves unpainted stay transparent until they are
		// replaced with white.
		BufferedImage image = new BufferedImage(400,300,BufferedImage.TYPE_INT_ARGB);
		ChartPanel panel = new ChartPanel(chart);
		// Setting the bounds gives the panel a size without showing it in a window, so paint
		// renders the chart at exactly 400 by 300.
		panel.setBounds(0,0,400,300);
		panel.paint(image.getGraphics());
		return image;
	}

	private class ReportPieDataSet implements DataSet {
		String sql;

		public ReportPieDataSet(Element element) {
			// Only the first dataset child is read for a pie chart; its trimmed text is the SQL.
			sql = element.element("dataset").getTextTrim();
		}

		public Dataset process(Map values) throws Exception {
			DefaultKeyedValues keyedValues = new DefaultKeyedValues();
			List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, Template.parse(sql,values));
			for (int i=0;i<list.size();i++) {
				DefaultDataObject dataObject = list.get(i);
				// DefaultKeyedValues.addValue replaces the value of a key that already exists, so
				// a duplicate key in the results keeps the last row's number.
				keyedValues.addValue((Comparable<?>) dataObject.getValue(1), (Number) dataObject.getValue(2));
			}
			return new DefaultPieDataset(keyedValues);
		}
	}

	private class ReportCategoryDataSet implements DataSet {
		/**
		 * The dataset is replaced at the start of every process call, so repeated reports do not
		 * pile up values from earlier runs.
		 */
		private DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		private ArrayList<CategoryEntry> entries = new ArrayList<CategoryEntry>();

		public ReportCategoryDataSet(Element element) {
			// Each dataset child becomes one series, named by its name attribute and filled by its
			// SQL text.
			Iterator iterator = element.elementIterator("dataset");
			while (iterator.hasNext()) {
				Element datasetElement = (Element)iterator.next();
				entries.add(new CategoryEntry(datasetElement.getTextTrim(), datasetElement.attributeValue("name")));
			}
		}

		public DefaultCategoryDataset process(Map values) throws Exception {
			dataset = new DefaultCategoryDataset();
			for (int i=0;i<entries.size();i++) {
				CategoryEntry categoryEntry = entries.get(i);
				List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, Template.parse(categoryEntry.sql, values));
				for (int j=0;j<list.size();j++) {
					DefaultDataObject dataObject = list.get(j);
					Comparable rowKey = (Comparable) dataObject.getValue(1);
					if (rowKey instanceof Date) {
						rowKey = new FormattedDate((Date)rowKey);
					}
					Number value = (Number) dataObject.getValue(2);
					// The series key is the entry's tittel and the column key is the row's first
					// value. Example: series A and B each returning the row (Jan, 3) give two
					// values of 3 in category Jan, which the bar chart stacks to 6. A repeated
					// series and key pair overwrites the earlier value.
					dataset.addValue(value, categoryEntry.tittel, rowKey);
				}
			}
			return dataset;
		}
	}
	private class CategoryEntry {
		String sql;
		String tittel;

		public CategoryEntry(String sql, String tittel) {
			this.sql = sql;
			this.tittel = tittel;
		}
	}
	/**
	 * The shared interface lets process cast the result to a CategoryDataset or a PieDataset
	 * according to type.
	 */
	private interface DataSet {
		Dataset process(Map values) throws Exception;
	}
}

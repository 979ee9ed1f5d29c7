/*
 * A chart is built with a title and a date range, then set up through the setters and fed series
 * with addDataSet; createChart draws everything added so far. Setters and addDataSet may come in
 * any order before createChart, and createChart may run again after more series are added.
 */
package ntut.csie.jcis.core.util;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Draws data sets keyed by date as a time-series line chart and writes it as a JPEG.
 */
public class ChartUtil {
	private String m_title;
	private Date m_from;
	private Date m_to;
	private String m_chartType = "LineChart";
	private boolean m_shapesVisible = true;
	private int m_width = 800;
	private int m_height = 600;
	/**
	 * Colors apply by index: the i-th color paints the i-th series added; series past the array's
	 * end keep the renderer's default paint.
	 */
	private Color[] m_colors = new Color[0];
	private String m_valueAxisLabel = "";
	private TimeSeriesCollection m_dataSets = new TimeSeriesCollection();

	public ChartUtil(String aTitle, Date aFrom, Date aTo) {
		m_title = aTitle;
		m_from = aFrom;
		m_to = aTo;
	}

	public void setChartType(String aChartType) {
		m_chartType = aChartType;
	}

	public void setShapesVisible(boolean aVisible) {
		m_shapesVisible = aVisible;
	}

	public void setSize(int aWidth, int aHeight) {
		m_width = aWidth;
		m_height = aHeight;
	}

	public void setColor(Color[] aColors) {
		m_colors = aColors;
	}

	public void setValueAxisLabel(String aLabel) {
		m_valueAxisLabel = aLabel;
	}

	public void addDataSet(String aName, Map<Date, Integer> aValues) {
		TimeSeries series = new TimeSeries(aName);
		for (Map.Entry<Date, Integer> entry : aValues.entrySet()) {
			series.addOrUpdate(new Millisecond(entry.getKey()), entry.getValue());
		}
		// Series keep the order in which they are added, which is the order the colors are matched
		// against.
		m_dataSets.addSeries(series);
	}

	public void createChart(String aPath) {
		JFreeChart chart = ChartFactory.createTimeSeriesChart(m_title, "Date", m_valueAxisLabel,
				m_dataSets, true, false, false);
		XYPlot plot = chart.getXYPlot();
		// The axis range is fixed only when both bounds are set and aTo is strictly later;
		// otherwise the axis fits the data.
		if (m_from != null && m_to != null && m_to.after(m_from))
			((DateAxis) plot.getDomainAxis()).setRange(m_from, m_to);
		// Lines are always drawn; a marker at each data point is drawn only when shapes are
		// visible.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, m_shapesVisible);
		for (int i = 0; i < m_colors.length; i++) {
			renderer.setSeriesPaint(i, m_colors[i]);
		}
		plot.setRenderer(renderer);
		try {
			ChartUtils.saveChartAsJPEG(new File(aPath), chart, m_width, m_height);
		} catch (IOException e) {
			// A write failure becomes an unchecked exception carrying the path.
			throw new RuntimeException("cannot write " + aPath, e);
		}
	}
}

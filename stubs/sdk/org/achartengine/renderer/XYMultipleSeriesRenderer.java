// Stand-in for AChartEngine's XYMultipleSeriesRenderer: the chart's look (series renderers,
// label counts, Y range, colours, margins) and its touch options.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private int xLabels = 5;
	private int yLabels = 5;
	/**
	 * An unset bound is NaN here, which the chart view tests with Double.isNaN; AChartEngine marks
	 * an unset bound with Double.MAX_VALUE instead.
	 */
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private int axesColor = Color.LTGRAY;
	private boolean showLabels = true;
	private boolean showLegend = true;
	/**
	 * These pan and zoom flags are only stored, and GraphicalView here never reads them; in
	 * AChartEngine they decide whether the chart drags and zooms on touch along each axis.
	 */
	private boolean panX = true, panY = true;
	private boolean zoomX = true, zoomY = true;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	private int marginsColor = Color.TRANSPARENT;
	/** Top, left, bottom, right. */
	private int[] margins = { 20, 30, 10, 20 };
	private float pointSize = 3;

	public void addSeriesRenderer(XYSeriesRenderer r) {
		renderers.add(r);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	/** NaN when not set: the data's minimum is used. */
	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	/** NaN when not set: the data's maximum is used. */
	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean show) {
		showLabels = show;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public boolean isPanXEnabled() {
		return panX;
	}

	public boolean isPanYEnabled() {
		return panY;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public boolean isZoomXEnabled() {
		return zoomX;
	}

	public boolean isZoomYEnabled() {
		return zoomY;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int[] getMargins() {
		return margins;
	}

	/** Top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}
}

// Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn (colour, line width,
// values shown, areas filled).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
	/** An area filled beside the line; BOUNDS_ALL fills between the line and the zero line. */
	public static class FillOutsideLine {
		public enum Type {
			BOUNDS_ALL
		}

		private final Type type;
		private int color = Color.argb(125, 0, 0, 200);

		public FillOutsideLine(Type type) {
			this.type = type;
		}

		public Type getType() {
			return type;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}

	private int color = Color.BLUE;
	private float lineWidth = 1;
	private boolean displayChartValues;
	private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
		fills.add(fill);
	}

	public FillOutsideLine[] getFillOutsideLine() {
		return fills.toArray(new FillOutsideLine[fills.size()]);
	}
}

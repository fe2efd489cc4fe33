// Stand-in for AChartEngine's ChartFactory: makes chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** A line chart whose lines are smoothed by smoothness (0 straight, up to about 0.5). */
	public static GraphicalView getCubeLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		return new GraphicalView(context, dataset, renderer, smoothness);
	}
}

// Stand-in for AChartEngine's GraphicalView: a View that draws a line chart of the dataset with
// the renderer's settings (background, margins, axes, optional labels, values and legend, filled
// areas, lines smoothed as cubic curves). Touch pan and zoom are not done.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a cubic line chart straight from the dataset and renderer it is built with, whereas
 * AChartEngine's GraphicalView is built with a chart object and leaves the drawing to it.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final float smoothness;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.smoothness = smoothness;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		if (right <= left || bottom <= top) {
			return;
		}
		// Ranges: X over all points, Y from the renderer where set, else over all points.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (!Double.isNaN(renderer.getYAxisMin())) {
			minY = renderer.getYAxisMin();
		}
		if (!Double.isNaN(renderer.getYAxisMax())) {
			maxY = renderer.getYAxisMax();
		}
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
		float sx = (float) ((right - left) / (maxX - minX));
		float sy = (float) ((bottom - top) / (maxY - minY));

		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setTextSize(10 * getResources().getDisplayMetrics().density);
		// Labels split each axis range into equal steps, giving the asked count plus one values
		// including both ends; AChartEngine instead picks rounded label values near the asked
		// count.
		if (renderer.isShowLabels()) {
			paint.setTextAlign(Paint.Align.CENTER);
			int n = Math.max(renderer.getXLabels(), 1);
			for (int i = 0; i <= n; i++) {
				double x = minX + (maxX - minX) * i / n;
				canvas.drawText(label(x), left + (float) (x - minX) * sx, bottom + paint.getTextSize(), paint);
			}
			paint.setTextAlign(Paint.Align.RIGHT);
			n = Math.max(renderer.getYLabels(), 1);
			for (int i = 0; i <= n; i++) {
				double y = minY + (maxY - minY) * i / n;
				canvas.drawText(label(y), left - 2, bottom - (float) (y - minY) * sy, paint);
			}
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		float zeroY = Math.max(top, Math.min(bottom, bottom + (float) minY * sy));
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
			int n = series.getItemCount();
			if (n == 0) {
				continue;
			}
			float[] px = new float[n], py = new float[n];
			for (int i = 0; i < n; i++) {
				px[i] = left + (float) (series.getX(i) - minX) * sx;
				py[i] = bottom - (float) (series.getY(i) - minY) * sy;
			}
			Path line = new Path();
			line.moveTo(px[0], py[0]);
			for (int i = 1; i < n; i++) {
				int a = Math.max(i - 2, 0), b = Math.min(i + 1, n - 1);
				line.cubicTo(px[i - 1] + (px[i] - px[a]) * smoothness, py[i - 1] + (py[i] - py[a]) * smoothness,
						px[i] - (px[b] - px[i - 1]) * smoothness, py[i] - (py[b] - py[i - 1]) * smoothness,
						px[i], py[i]);
			}
			paint.setStyle(Paint.Style.FILL);
			for (XYSeriesRenderer.FillOutsideLine fill : r.getFillOutsideLine()) {
				Path area = new Path(line);
				area.lineTo(px[n - 1], zeroY);
				area.lineTo(px[0], zeroY);
				area.close();
				paint.setColor(fill.getColor());
				canvas.drawPath(area, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			canvas.drawPath(line, paint);
			if (r.isDisplayChartValues()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.CENTER);
				for (int i = 0; i < n; i++) {
					canvas.drawText(label(series.getY(i)), px[i], py[i] - renderer.getPointSize(), paint);
				}
			}
		}
		canvas.restore();

		// The legend is only each series title in its colour along the bottom edge; AChartEngine
		// also draws the series' line shape beside each title.
		if (renderer.isShowLegend()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			float x = left;
			for (int s = 0; s < count; s++) {
				String title = String.valueOf(dataset.getSeriesAt(s).getTitle());
				paint.setColor(renderer.getSeriesRendererAt(s).getColor());
				canvas.drawText(title, x, getHeight() - 2, paint);
				x += paint.measureText(title) + 10;
			}
		}
	}

	private static String label(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
	}
}

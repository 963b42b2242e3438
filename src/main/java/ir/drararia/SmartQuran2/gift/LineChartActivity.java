/*
 * Reads the title and the encoded series from the launching intent and splits the series into
 * parallel value and label lists. It hands both lists to LineView, which is added to the chartPan
 * frame. LineView keeps those lists and redraws from them on every onDraw, scaling each value
 * against the largest one so the chart fills the padded area whatever the view's size.
 */
package ir.drararia.SmartQuran2.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

import java.util.ArrayList;

/**
 * Shows a gift's activation series ("fillData" of GetChartInfo: "%"-separated "value&label"
 * entries, e.g. "3&1400/01/02%5&1400/01/03") as a line chart under its "title".
 */
public class LineChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		G.loadPrefrences(this);
		if (G.isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.line_chart_activity);

		// Missing extras leave both strings empty, which gives an empty title and a chart with
		// bare axes.
		String title = "", fillData = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title", "");
			fillData = extras.getString("fillData", "");
		}
		((TextView) findViewById(R.id.title)).setText(title);

		ArrayList<Float> values = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();
		// E.g. "3&a%5&b" gives values [3, 5] and labels [a, b]. An entry like "7" or "1&a&b" is
		// dropped, so both lists always stay the same length.
		for (String aG : fillData.split("%")) {
			String[] sp = aG.split("&");
			// An empty series ("") has no entry of two fields.
			if (sp.length == 2) {
				values.add(Float.parseFloat(sp[0]));
				labels.add(sp[1]);
			}
		}
		((FrameLayout) findViewById(R.id.chartPan)).addView(new LineView(this, values, labels));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * Draws the axes, the polyline through the values (the largest at the top, 0 at the bottom),
	 * a dot on each point, the largest value, and the first and last labels under the axis.
	 */
	static class LineView extends View {
		private final ArrayList<Float> values;
		private final ArrayList<String> labels;
		private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint axis = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

		LineView(Context context, ArrayList<Float> values, ArrayList<String> labels) {
			super(context);
			this.values = values;
			this.labels = labels;
			// Stroke widths and text size are given in dp and scaled by density, giving a 3 dp
			// line and 12 dp text.
			float density = context.getResources().getDisplayMetrics().density;
			line.setColor(Color.parseColor("#1B5E20"));
			line.setStrokeWidth(3 * density);
			line.setStyle(Paint.Style.STROKE);
			axis.setColor(Color.GRAY);
			axis.setStrokeWidth(density);
			text.setColor(Color.BLACK);
			text.setTextSize(12 * density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Padding of two text heights on every side leaves room for the largest value left of
			// the axis and for the labels below it.
			float pad = text.getTextSize() * 2;
			float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - pad;
			canvas.drawLine(left, bottom, right, bottom, axis);
			canvas.drawLine(left, top, left, bottom, axis);
			if (values.size() == 0)
				return;

			// Starting from 0 keeps the vertical scale anchored at zero. An all-zero series uses
			// 1, so the division below never divides by zero.
			float max = 0;
			for (float v : values)
				max = Math.max(max, v);
			if (max == 0)
				max = 1;
			// One point sits in the middle; more are spread from the left to the right edge.
			float step = values.size() > 1 ? (right - left) / (values.size() - 1) : 0;
			Path path = new Path();
			for (int i = 0; i < values.size(); i++) {
				float x = values.size() > 1 ? left + i * step : (left + right) / 2;
				// With max 5 and a 200 px plot height, value 5 lands on the top edge and value 3
				// lands 120 px above the bottom axis.
				float y = bottom - values.get(i) / max * (bottom - top);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
				// The dot uses the filled black text paint, with a radius of 1.5 stroke widths.
				canvas.drawCircle(x, y, line.getStrokeWidth() * 1.5f, text);
			}
			canvas.drawPath(path, line);

			canvas.drawText(String.valueOf(Math.round(max)), 0, top, text);
			// labels has one entry per value, so index 0 exists whenever values is not empty.
			canvas.drawText(labels.get(0), left, bottom + text.getTextSize() * 1.5f, text);
			if (labels.size() > 1) {
				String last = labels.get(labels.size() - 1);
				// The last label is shifted left by its measured width so that it ends at the
				// right edge.
				canvas.drawText(last, right - text.measureText(last), bottom + text.getTextSize() * 1.5f, text);
			}
		}
	}
}

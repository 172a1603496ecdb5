/*
 * Draws a round progress indicator: a full circle in one color, then a pie sector in another. The
 * sector starts at the top and sweeps clockwise by progress out of max. setProgress stores the
 * value and invalidates the view, so the next onDraw shows it.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvavo.R;

/**
 * Round progress indicator: a circle whose sector fills in proportion to progress / max.
 */
public class PinProgressButton extends View {

	private int max = 100;
	private int progress;
	private final Paint paintCirculo = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintProgresso = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF area = new RectF();

	public PinProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintCirculo.setColor(getResources().getColor(R.color.pin_progress_default_circle_color));
		paintProgresso.setColor(getResources().getColor(R.color.pin_progress_default_progress_color));
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		area.set(0, 0, getWidth(), getHeight());
		canvas.drawOval(area, paintCirculo);
		// Angle -90 points straight up. For progress 25 and max 100 the sweep is 360 * 25 / 100 =
		// 90 degrees, a quarter of the circle.
		canvas.drawArc(area, -90, 360f * progress / max, true, paintProgresso);
	}
}

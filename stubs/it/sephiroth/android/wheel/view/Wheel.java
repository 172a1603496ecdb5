/*
 * Stand-in for the sephiroth Wheel widget (served by no registry): a horizontal wheel the user
 * drags. Its value runs from -1 to 1; dragging a finger across it changes the value by the distance
 * over the width, and the listener hears the start, each move and the lift. It draws its ticks and
 * where the value stands as plain shapes.
 */
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Wheel extends View {

	public interface OnScrollListener {
		void onScrollStarted(Wheel view, float value, int roundValue);

		void onScroll(Wheel view, float value, int roundValue);

		void onScrollFinished(Wheel view, float value, int roundValue);
	}

	private static final int TICKS = 20;

	private OnScrollListener listener;
	private float value;
	private float ultimoX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Wheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	/** Moves the wheel without telling the listener. */
	public void setValue(float value, boolean animate) {
		this.value = value;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getWidth() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ultimoX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null) {
				listener.onScrollStarted(this, value, Math.round(value));
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			value += (event.getX() - ultimoX) / getWidth();
			ultimoX = event.getX();
			invalidate();
			if (listener != null) {
				listener.onScroll(this, value, Math.round(value));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onScrollFinished(this, value, Math.round(value));
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int largura = getWidth(), altura = getHeight();
		canvas.drawColor(Color.rgb(60, 60, 60));
		paint.setColor(Color.rgb(170, 170, 170));
		paint.setStrokeWidth(2);
		for (int i = 0; i <= TICKS; i++) {
			float x = largura * i / (float) TICKS;
			canvas.drawLine(x, altura / 4f, x, altura * 3 / 4f, paint);
		}
		float v = Math.max(-1f, Math.min(1f, value));
		paint.setColor(Color.rgb(255, 160, 0));
		paint.setStrokeWidth(6);
		float x = (v + 1f) / 2f * largura;
		canvas.drawLine(x, 0, x, altura, paint);
	}
}

package com.galrarel.androidtrade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.galrarel.android.eunitedcapital.R;

/**
 * The ring in CustomListView's header: the arc grows with the pull (progress 0..90), and it spins
 * while the list refreshes.
 */
public class MyCusRingProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public MyCusRingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
	}

	/** 0 draws nothing, 90 an arc of 300 degrees; the gap left shows the spin. */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void startLoading() {
		// The rotation turns the whole view, so the arc spins at whatever progress it was last
		// given.
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cus_progress_rotate));
	}

	public void stopLoading() {
		clearAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// In a 100 px view the stroke is 10 px and the arc's box runs from 10 to 90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// Starts at twelve o'clock (-90) and sweeps clockwise; progress 45 gives 150 degrees, and
		// a progress above 90 sweeps past 300.
		canvas.drawArc(oval, -90, progress * 300f / 90, false, paint);
	}
}

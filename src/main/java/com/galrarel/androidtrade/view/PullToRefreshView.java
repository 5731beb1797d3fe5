package com.galrarel.androidtrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

/**
 * A vertical layout around one scrolling child. Pulling the child down while it is at its top, or
 * startHeaderRefresh, shows a "refreshing" header and calls the listener; onHeaderRefreshComplete
 * hides the header again.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private View header;
	private OnHeaderRefreshListener headerRefreshListener;
	private boolean refreshing;
	private float downY;
	private int touchSlop;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setGravity(Gravity.CENTER);
		// The slop is density-scaled, so the header's spacing scales with the screen.
		headerLayout.setPadding(0, touchSlop, 0, touchSlop);
		headerLayout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText(R.string.pull_to_refresh_footer_refreshing_label);
		text.setPadding(touchSlop, 0, 0, 0);
		headerLayout.addView(text);
		headerLayout.setVisibility(GONE);
		// Added before the children from the layout file, so it stays on top of them.
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		header = headerLayout;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void startHeaderRefresh() {
		refreshing = true;
		header.setVisibility(VISIBLE);
		if (headerRefreshListener != null) {
			// Called synchronously; a listener that calls onHeaderRefreshComplete at once hides
			// the header again before this returns.
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/** Takes over a downward drag that starts while the content cannot scroll further up. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// downY is also set here because a child that consumes the down event keeps it from
		// onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && event.getY() - downY > touchSlop) {
			// The content is the last child, since the header is always child 0; true sends the
			// rest of the gesture to onTouchEvent.
			return !getChildAt(getChildCount() - 1).canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !refreshing && event.getY() - downY > touchSlop) {
			startHeaderRefresh();
		}
		// Returning true keeps the gesture's move and up events coming here; the refresh starts on
		// release, once the finger is more than the touch slop below where it went down.
		return true;
	}
}

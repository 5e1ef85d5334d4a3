/*
 * Adds a touch-driven state machine to ListView. onTouchEvent records where a pull starts at the
 * top of the list. setState stretches the header by half the pulled distance and changes its text.
 * Letting go past pullDistance enters STATE_REFRESHING and calls the listener. Only
 * onRefreshComplete leads back to idle from refreshing, so the caller must call it when loading
 * ends. Every touch is still passed to ListView, so normal scrolling carries on alongside.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.LorlaRa.LiveProject.R;

/**
 * A ListView whose first row (position 0) is a header: pulling the list down past the header
 * while it is at the top and letting go calls the OnRefreshListener. The header shows the pull
 * state and, once set, the last update text. The list's own rows start at position 1.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private LinearLayout header;
	private TextView txtState;
	private TextView txtLastUpdated;
	/**
	 * -1 matches no state, so the first setState call in init always writes the hint text.
	 */
	private int state = -1;
	/**
	 * -1 means no pull is being tracked; any y of 0 or more is a start point.
	 */
	private float startY = -1;
	private int headerPadding;
	private int pullDistance;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 8 dp and 60 dp converted to pixels: the header's resting padding, and how far the finger
		// must move before letting go triggers a refresh.
		headerPadding = Ulti.convertDensityToPixel(context, 8);
		pullDistance = Ulti.convertDensityToPixel(context, 60);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		txtState = new TextView(context);
		txtState.setGravity(Gravity.CENTER);
		header.addView(txtState);
		txtLastUpdated = new TextView(context);
		txtLastUpdated.setGravity(Gravity.CENTER);
		txtLastUpdated.setVisibility(GONE);
		header.addView(txtLastUpdated);
		// Not selectable, so a tap on the header never reaches the item click listener
		addHeaderView(header, null, false);
		setState(STATE_IDLE, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(STATE_IDLE, 0);
	}

	public void onRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * Shows the text under the pull hint; null hides it.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		txtLastUpdated.setText(lastUpdated);
		txtLastUpdated.setVisibility(lastUpdated == null ? GONE : VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts below the top tracks no pull.
			startY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING) {
				// Moves are ignored while refreshing, so the header keeps its resting padding.
				break;
			}
			// A pull can also start when a scroll up reaches the top
			if (startY < 0 && isAtTop()) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// Pixels of finger travel, of which the header grows by half. With pullDistance at
				// 120 px, a 150 px pull shows the release text and adds 75 px of padding.
				int pulled = (int) (event.getY() - startY);
				if (pulled <= 0) {
					// Moving back above the start point returns to idle with no stretch but keeps
					// startY, so pulling down again resumes from the same point.
					setState(STATE_IDLE, 0);
				} else {
					setState(pulled >= pullDistance ? STATE_RELEASE : STATE_PULLING, pulled / 2);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == STATE_RELEASE) {
				startY = -1;
				// startY is cleared and the state set before the listener runs, so a listener that
				// calls onRefreshComplete at once still ends in idle.
				setState(STATE_REFRESHING, 0);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				} else {
					// With no listener nothing would ever end the refresh, so the view returns to
					// idle at once.
					setState(STATE_IDLE, 0);
				}
				break;
			}
			// fall through: a short pull is dropped
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// A refresh in progress is left alone; only onRefreshComplete ends it.
			if (state != STATE_REFRESHING) {
				setState(STATE_IDLE, 0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private boolean isAtTop() {
		// At the top means the header row is the first one shown and its top has not scrolled
		// above the list's padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/**
	 * extraTop is the distance the header is stretched by the pull.
	 */
	private void setState(int newState, int extraTop) {
		// Padding is set even when the state stays the same, because during a pull it changes with
		// every move.
		header.setPadding(0, headerPadding + extraTop, 0, headerPadding);
		if (newState == state) {
			return;
		}
		state = newState;
		switch (state) {
		case STATE_RELEASE:
			txtState.setText("Release to refresh");
			break;
		case STATE_REFRESHING:
			txtState.setText(getContext().getString(R.string.text_loading));
			break;
		default:
			txtState.setText("Pull down to refresh");
			break;
		}
	}
}

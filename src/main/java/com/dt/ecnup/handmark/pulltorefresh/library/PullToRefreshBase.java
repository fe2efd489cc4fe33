/*
 * Turns a downward drag into header states. onInterceptTouchEvent takes the gesture from the child
 * once the finger moves past the touch slop while the child is at its top. onTouchEvent then sizes
 * the header to half the drag and switches between PULL and RELEASE at the header's full height.
 * Lifting the finger in RELEASE enters REFRESHING and calls the listener; anything else snaps back
 * to RESET. setState keeps mState and the header's copy in step, and the header stays in
 * REFRESHING until hideRefreshView.
 */
package com.dt.ecnup.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.pridera.framework.util.Loger;

/**
 * Wraps a scrollable view: pulling it down from its top past the header's height and releasing
 * shows the refreshing header and calls the OnRefreshListener. The subclass places the header
 * (mHeader) and says when its view is at the top.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * States in the order of a pull: RESET at rest, PULL while dragging below full height, RELEASE
	 * once dragged to full height, and REFRESHING until hideRefreshView.
	 */
	static final int RESET = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	/**
	 * Built before createRefreshableView runs, so a subclass can place it inside its view. Package
	 * access lets subclasses read mHeight.
	 */
	final LoadingLayout mHeader;
	private final T mRefreshableView;
	/**
	 * Minimum finger travel, in pixels, before a move counts as a pull.
	 */
	private final int mTouchSlop;
	private OnRefreshListener<T> mListener;
	private int mState = RESET;
	private boolean mDragging;
	/**
	 * Set on touch down, then moved to the finger's position when a drag starts, so the header
	 * height is measured from that point.
	 */
	private float mStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		// mHeader must already exist here because the subclass uses it. The subclass's own fields
		// are still unset while this call runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the wrapped view; mHeader already exists when this runs. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its very top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	/** Shows the refreshing header without calling the listener: the caller sends its own request. */
	public void setRefreshing() {
		// Passing the full header height shows the whole header. The listener is not called.
		setState(REFRESHING, mHeader.mHeight);
	}

	/** Hides the refreshing header once the reload is over. */
	public void hideRefreshView() {
		// Only a refresh in progress is ended; a pull that is still under way is left alone.
		if (mState == REFRESHING) {
			setState(RESET, 0);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mRefreshableView.setEnabled(enabled);
	}

	private void setState(int state, int headerHeight) {
		mState = state;
		mHeader.update(state, headerHeight);
	}

	private boolean canPull() {
		// No new pull can start while a refresh is running or while the view is disabled.
		return isEnabled() && mState != REFRESHING && isReadyForPull();
	}

	private void startDragIfPulled(float y) {
		// Only downward travel counts. For example, with a 16 px slop, a move from y 100 to y 117
		// starts a drag and mStartY becomes 117.
		if (y - mStartY > mTouchSlop && canPull()) {
			mDragging = true;
			// Rebasing here makes the header grow from zero instead of jumping by the slop.
			mStartY = y;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Each gesture starts fresh, so a drag never carries over from the previous gesture.
		if (action == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mDragging = false;
		} else if (action == MotionEvent.ACTION_MOVE && !mDragging) {
			startDragIfPulled(ev.getY());
		}
		// Returning true takes the rest of the gesture away from the child, which then receives
		// ACTION_CANCEL.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. an empty list).
			mStartY = ev.getY();
			mDragging = false;
			// The down is claimed only when a pull is possible; claiming it lets later moves reach
			// this view.
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(ev.getY());
			}
			if (mDragging) {
				// Half the finger's travel, so the header resists the pull.
				int height = Math.max(0, (int) ((ev.getY() - mStartY) / 2));
				// Reaching the header's full height switches to RELEASE. For example, a 120 px
				// header (60 dp at density 2) needs 240 px of finger travel.
				setState(height >= mHeader.mHeight ? RELEASE : PULL, height);
			}
			// Moves are consumed even before a drag starts, because this view already owns the
			// gesture at this point.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// A cancel never triggers a refresh, even when the drag is past the threshold.
				if (mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(REFRESHING, mHeader.mHeight);
					Loger.d("PullToRefresh: pulled, refreshing");
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else {
					// Lifting short of full height, or a cancel, hides the header.
					setState(RESET, 0);
				}
			}
			return true;
		}
		return false;
	}

	/** The header: arrow or progress beside the state label and the last-updated label. */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		/**
		 * 60 dp in pixels (120 at density 2). It serves as both the height shown while refreshing
		 * and the release threshold.
		 */
		final int mHeight;
		private final LinearLayout mContent;
		private final ImageView mImage;
		private final ProgressBar mProgress;
		private final TextView mLabel, mSubLabel;
		private CharSequence mPullLabel = "下拉刷新", mReleaseLabel = "松开刷新", mRefreshingLabel = "正在刷新...";
		/**
		 * The header's own copy of the state, used only to choose the label.
		 */
		private int mState = RESET;

		LoadingLayout(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			mHeight = (int) (60 * density);
			mContent = new LinearLayout(context);
			mContent.setGravity(Gravity.CENTER);
			mImage = new ImageView(context);
			mImage.setImageResource(android.R.drawable.arrow_down_float);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(GONE);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding((int) (10 * density), 0, 0, 0);
			mLabel = new TextView(context);
			mSubLabel = new TextView(context);
			mSubLabel.setTextSize(12);
			mSubLabel.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			mContent.addView(mImage);
			mContent.addView(mProgress);
			mContent.addView(texts);
			mContent.setVisibility(GONE);
			// The content starts at zero height and is anchored to the bottom, so it grows upward
			// as update raises the height.
			addView(mContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
		}

		void update(int state, int height) {
			mState = state;
			// A height of zero hides the content entirely; negative heights are clamped to 0
			// below.
			mContent.setVisibility(height > 0 ? VISIBLE : GONE);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
			lp.height = Math.max(height, 0);
			mContent.setLayoutParams(lp);
			mImage.setVisibility(state == REFRESHING ? GONE : VISIBLE);
			// The arrow flips to point up once letting go would start a refresh.
			mImage.setRotation(state == RELEASE ? 180 : 0);
			mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
			relabel();
		}

		private void relabel() {
			// RESET and PULL both show the pull label.
			mLabel.setText(mState == REFRESHING ? mRefreshingLabel : mState == RELEASE ? mReleaseLabel : mPullLabel);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			// Relabels at once, so a label changed mid-state shows without waiting for the next
			// update.
			relabel();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			relabel();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			relabel();
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			// A null or empty label hides the sub label so it takes no space.
			mSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mSubLabel.setTypeface(tf);
		}
	}
}

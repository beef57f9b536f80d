/*
 * A frame layout that adds a tip bar above and below its content and moves all children together
 * when the user drags past the content's top or bottom. Every touch goes through trackPull, which
 * decides on the first move beyond the touch slop whether a pull has started. Once one has, the
 * layout intercepts the gesture and shifts the children by half the finger distance. On release
 * with an offset of at least one tip height, it enters refreshing or loading and calls the
 * listener; otherwise everything settles back. The caller ends that state with
 * setRefreshing(false) or setLoading(false), which also moves the children back.
 */
package com.drarivel.books.widget.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多: 内容(列表或 ScrollView)在顶部下拉 / 在底部上拉超过提示条高度后松手,
 * 回调 OnRefreshListener.onRefresh / OnLoadListener.onLoadMore; 完成后调用 setRefreshing(false) / setLoading(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

	/** 上下拉刷新模式: BOTH 上下都可以, PULL_FROM_END 只允许从底部上拉 */
	public enum Mode {
		BOTH, PULL_FROM_END
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoadMore();
	}

	private Mode mode = Mode.BOTH;
	private boolean loadNoFull, refreshing, loading;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private TextView header, footer;
	/**
	 * tipHeight is 50dp in pixels, such as 150 at density 3; it is both the tip size and the
	 * release threshold.
	 */
	private int tipHeight, touchSlop;
	private float downY, offset;
	private int pull; // 1 下拉, -1 上拉, 0 没有拉

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		tipHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = addTip(Gravity.TOP);
		footer = addTip(Gravity.BOTTOM);
		// At offset 0 the tips sit just outside the visible area.
		settle();
	}

	private TextView addTip(int gravity) {
		TextView tip = new TextView(getContext());
		tip.setGravity(Gravity.CENTER);
		addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight, gravity));
		return tip;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** 内容小于屏幕高度时是否可以上拉加载 */
	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		settle();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		settle();
	}

	/** 回到 刷新中/加载中/原来 的位置 */
	private void settle() {
		move(refreshing ? tipHeight : loading ? -tipHeight : 0);
	}

	/** 内容和提示条一起移动 y */
	private void move(float y) {
		offset = y;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Tips sit one tipHeight beyond the content: at y=0 the header is just above and the
			// footer just below, and at y=tipHeight the header is fully shown.
			child.setTranslationY(y + (child == header ? -tipHeight : child == footer ? tipHeight : 0));
		}
		header.setText(refreshing ? "正在刷新…" : y >= tipHeight ? "松开刷新" : "下拉刷新");
		footer.setText(loading ? "正在加载…" : -y >= tipHeight ? "松开加载更多" : "上拉加载更多");
	}

	/** 第一个可见的列表或 ScrollView */
	private static View findScrollable(View v) {
		// Returns a visible list or ScrollView itself, null for any hidden view, and for other
		// views searches children depth-first.
		if (v.getVisibility() != VISIBLE || v instanceof AbsListView || v instanceof ScrollView) {
			return v.getVisibility() == VISIBLE ? v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findScrollable(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 内容能否往 dir 方向(-1 上, 1 下)继续滚动 */
	private static boolean canScroll(View v, int dir) {
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			int count = list.getChildCount();
			// A list with no children counts as unscrollable both ways. Otherwise it can scroll up
			// if rows lie above the first visible one or the first row is cut by the top padding,
			// and the same applies at the bottom.
			return count > 0 && (dir < 0 ? list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop()
					: list.getLastVisiblePosition() < list.getCount() - 1 || list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom());
		}
		// With no content found it is never scrollable, so pulls then depend only on mode and
		// loadNoFull.
		return v != null && v.canScrollVertically(dir);
	}

	/** 记下按下的位置, 判断是否开始下拉(顶部)或上拉(底部) */
	private boolean trackPull(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			pull = 0;
		} else if (pull == 0 && !refreshing && !loading && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = e.getY() - downY;
			View content = findScrollable(this);
			if (dy > touchSlop && mode == Mode.BOTH && !canScroll(content, -1)) {
				pull = 1;
			} else if (dy < -touchSlop && !canScroll(content, 1) && (loadNoFull || canScroll(content, -1))) {
				pull = -1;
			}
		}
		return pull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return trackPull(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (trackPull(e)) {
			int action = e.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE) {
				// Halving adds resistance, so 300 px of finger travel moves the content 150 px;
				// the clamp stops a pull-down from going negative and a pull-up from going
				// positive.
				float dy = (e.getY() - downY) / 2;
				move(pull > 0 ? Math.max(dy, 0) : Math.min(dy, 0));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// pull is cleared before a listener runs, so the next gesture starts fresh.
				int pullDirection = pull;
				pull = 0;
				// With tipHeight 150, releasing at offset 149 settles back, and 150 or more
				// triggers.
				if (Math.abs(offset) < tipHeight) {
					settle();
				} else if (pullDirection > 0) {
					setRefreshing(true);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					setLoading(true);
					if (loadListener != null) {
						loadListener.onLoadMore();
					}
				}
			}
		}
		// Always consuming the event keeps the gesture coming here even before a pull starts, so
		// trackPull sees the later moves.
		return true;
	}
}

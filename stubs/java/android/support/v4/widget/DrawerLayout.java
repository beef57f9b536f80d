/* Stand-in for support-v4 DrawerLayout (newer than the served r7): the content child fills the layout; a
 * child with layout_gravity left/start (or right/end) is a drawer at that edge, as wide as its layout_width,
 * shown over the dimmed content when open and hidden when closed. A touch outside an open drawer closes it.
 * No drag gestures. */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DrawerLayout extends ViewGroup {

	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The user cannot open a drawer here anyway (no drag); locking closed closes the drawers. */
	public void setDrawerLockMode(int lockMode) {
		// Only locked-closed does anything in this stub; the support DrawerLayout also stores the
		// mode, and for LOCK_MODE_LOCKED_OPEN opens the drawers.
		if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
			closeDrawers();
		}
	}

	public void openDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		// With no drawer at that edge this stub does nothing, unlike the support DrawerLayout,
		// which throws IllegalArgumentException. Here the drawer just turns visible or invisible
		// at once, with no slide animation.
		if (drawer != null) {
			drawer.setVisibility(VISIBLE);
			invalidate();
		}
	}

	public void closeDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer != null) {
			drawer.setVisibility(INVISIBLE);
			invalidate();
		}
	}

	public void closeDrawers() {
		closeDrawer(Gravity.LEFT);
		closeDrawer(Gravity.RIGHT);
	}

	// left or right edge; start/end are taken as left/right
	private static int edge(int gravity) {
		return gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	private boolean isDrawer(View child) {
		int edge = edge(((LayoutParams) child.getLayoutParams()).gravity);
		return edge == Gravity.LEFT || edge == Gravity.RIGHT;
	}

	private View findDrawer(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawer(child) && edge(((LayoutParams) child.getLayoutParams()).gravity) == edge(gravity)) {
				return child;
			}
		}
		return null;
	}

	private View openDrawerView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawer(child) && child.getVisibility() == VISIBLE) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		closeDrawers();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int h = MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
			if (isDrawer(child)) {
				child.measure(getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width), h);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY), h);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = lp.leftMargin;
			if (isDrawer(child) && edge(lp.gravity) == Gravity.RIGHT) {
				left = r - l - lp.rightMargin - child.getMeasuredWidth();
			}
			child.layout(left, lp.topMargin, left + child.getMeasuredWidth(), lp.topMargin + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (!isDrawer(child) && openDrawerView() != null) {
			canvas.drawColor(0x99000000);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View drawer = openDrawerView();
		if (drawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight())) {
			closeDrawers();
			return true;
		}
		return false;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	static class LayoutParams extends MarginLayoutParams {
		int gravity = Gravity.NO_GRAVITY;

		LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_gravity });
			gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();
		}

		LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}

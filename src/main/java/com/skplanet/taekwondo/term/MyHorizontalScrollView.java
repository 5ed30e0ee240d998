/*
 * Lays its children side by side in a horizontal LinearLayout and controls the scroll position
 * only from code. initViews adds the children hidden and registers a one-time layout listener.
 * After the first layout, that listener asks the SizeCallback for each child's size, adds the
 * children back at those sizes and scrolls to the left edge of the chosen child. The target
 * position is also kept in mScrollToViewPos, so onLayout can apply it once the children have a
 * width. Touch handlers return false, so the view never scrolls by dragging.
 */
package com.skplanet.taekwondo.term;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Root of horz_scroll_with_list_menu: holds the quick menu and the screen side by side and
 * slides between them. Only the quick-menu button scrolls it (smoothScrollTo); touch scrolling
 * is blocked so the menu cannot be dragged half open.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Lets the activity size each child once the scroll view's own size is known.
	 */
	public interface SizeCallback {
		/** Called once, after the first layout and before getViewSize. */
		public void onGlobalLayout();

		/** Puts the width and height of child idx into dims[0] and dims[1]. */
		public void getViewSize(int idx, int w, int h, int[] dims);
	}

	/** Scroll position still to be applied after the next layout; -1 when none. */
	private int mScrollToViewPos = -1;

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The edges look better without fading.
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * Puts the children side by side in a horizontal LinearLayout (the layout's own child, or a
	 * new one). They are added invisible so they get measured; after the first layout they are
	 * sized through sizeCallback and the view scrolls to child scrollToViewIdx.
	 */
	public void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback,
			Context ctx) {
		ViewGroup parent;
		// A LinearLayout from the XML is reused and set to horizontal. Any other ViewGroup is used
		// as it is.
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			parent = (ViewGroup) getChildAt(0);
			if (parent instanceof LinearLayout) {
				((LinearLayout) parent).setOrientation(LinearLayout.HORIZONTAL);
			}
		} else {
			LinearLayout layout = new LinearLayout(ctx);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			parent = layout;
		}

		for (int i = 0; i < children.length; i++) {
			// Invisible children still take part in measuring, so the first layout pass has real
			// content while nothing is drawn yet.
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}

		// The listener runs after the first layout, when this view's measured width and height are
		// known.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new MyOnGlobalLayoutListener(parent, children, scrollToViewIdx, sizeCallback));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Do not let the user drag the menu.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches go to the children.
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The posted scrollTo can run before the re-added children have a width and be clamped to
		// 0. This check applies the position again on the first layout where the content is wide
		// enough, then clears it so later layouts do not jump back.
		super.onLayout(changed, l, t, r, b);
		// The re-added children are laid out now, so the scroll is no longer cut short.
		if (mScrollToViewPos >= 0 && getChildCount() > 0 && getChildAt(0).getWidth() > 0) {
			scrollTo(mScrollToViewPos, 0);
			mScrollToViewPos = -1;
		}
	}

	/**
	 * Runs once, after the first layout: sizes the children and hides the ones left of
	 * scrollToViewIdx by scrolling to its left edge.
	 */
	class MyOnGlobalLayoutListener implements OnGlobalLayoutListener {
		ViewGroup parent;
		View[] children;
		int scrollToViewIdx;
		SizeCallback sizeCallback;

		public MyOnGlobalLayoutListener(ViewGroup parent, View[] children,
				int scrollToViewIdx, SizeCallback sizeCallback) {
			this.parent = parent;
			this.children = children;
			this.scrollToViewIdx = scrollToViewIdx;
			this.sizeCallback = sizeCallback;
		}

		public void onGlobalLayout() {
			final MyHorizontalScrollView me = MyHorizontalScrollView.this;
			// Removing the listener first makes it run once, even though the re-adding below
			// triggers more layout passes.
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			sizeCallback.onGlobalLayout();

			for (int i = 0; i < children.length; i++) {
				// removeViewInLayout detaches each child without asking for a new layout in the
				// middle of this callback.
				parent.removeViewInLayout(children[i]);
			}

			final int w = me.getMeasuredWidth();
			final int h = me.getMeasuredHeight();
			int[] dims = new int[2];
			int scrollToViewPos = 0;
			// The position is the sum of the widths of the children before scrollToViewIdx. For
			// example, widths 300 and 480 with index 1 give 300, so only the second child is
			// visible.
			for (int i = 0; i < children.length; i++) {
				sizeCallback.getViewSize(i, w, h, dims);
				children[i].setVisibility(View.VISIBLE);
				parent.addView(children[i], dims[0], dims[1]);
				if (i < scrollToViewIdx) {
					scrollToViewPos += dims[0];
				}
			}

			final int pos = scrollToViewPos;
			mScrollToViewPos = pos;
			// Posting defers the scroll until after the layout that the addView calls schedule.
			me.post(new Runnable() {
				public void run() {
					me.scrollTo(pos, 0);
				}
			});
		}
	}
}

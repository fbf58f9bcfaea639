/*
 * Builds one tab per ViewPager page into a horizontal LinearLayout inside a scroll view, and keeps
 * the tab text colours and a drawn underline in step with the pager. setViewPager rebuilds the
 * tabs and attaches a page-change listener. That listener feeds moveIndicator, which records the
 * position and fractional offset that dispatchDraw also reads, and scrolls the row so the
 * indicated tab stays centred. dispatchDraw then paints the underline, moved between a tab and the
 * next one by that offset. Tab layout params are fixed when the tabs are created, so
 * setDistributeEvenly must come before setViewPager to take effect.
 */
package com.dorsavia.eventcast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs (one TextView per page, titled by the adapter's getPageTitle) for a ViewPager.
 * Tapping a tab shows its page; an underline in the colorizer's colour marks the current page and slides with the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Lets the caller pick a colour per tab position; it colours both the underline and the tab
     * text.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final LinearLayout tabRow;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private boolean distributeEvenly = false;
    /**
     * Page index and the 0..1 fraction of the way towards the next page, written by moveIndicator
     * and read by dispatchDraw; an offset of 0 means the underline sits on a single tab.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            moveIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            if (currentOffset == 0f) { // a jump without scrolling (otherwise onPageScrolled moves it)
                moveIndicator(position, 0f);
            }
            updateTabTextColors(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Converted from 3 dp to pixels once at construction.
        indicatorHeight = dp(3);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        // With setFillViewport the row is at least as wide as the view, so evenly distributed tabs
        // stretch across the full width.
        addView(tabRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Redraws so the underline takes the new colour at once; tab text colours change only on
        // the next page selection or setViewPager call.
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first so it no longer moves this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        tabRow.removeAllViews();
        // With no pager or adapter the row stays empty, and dispatchDraw then finds no tab to
        // underline.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setAllCaps(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tab.setPadding(dp(16), dp(12), dp(16), dp(12));
            // Captured per tab so each click listener selects its own page.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when tapped, so the tap goes to whichever pager is attached
                    // at that moment.
                    SlidingTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            // Evenly: zero width with weight 1 gives each tab an equal share, e.g. a third each
            // for three tabs; otherwise each tab is as wide as its text plus 16 dp of padding on
            // each side.
            tabRow.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        currentPosition = viewPager.getCurrentItem();
        currentOffset = 0f;
        updateTabTextColors(currentPosition);
        // Deferred until after layout, because tab positions and widths are zero until the row has
        // been measured, and moveIndicator scrolls by them.
        post(new Runnable() {
            @Override
            public void run() {
                moveIndicator(currentPosition, 0f);
            }
        });
    }

    private void moveIndicator(int position, float offset) {
        currentPosition = position;
        currentOffset = offset;
        View tab = tabRow.getChildAt(position);
        if (tab != null) {
            // keep the indicated tab centred where the row is wider than the view
            int target = tab.getLeft() + Math.round(offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            // Example: a 100 px tab at left 400 in a 300 px view with offset 0.5 gives 400 + 50 -
            // 100 = 350. The first tabs would give a negative target, so it is clamped at 0.
            scrollTo(Math.max(0, target), 0);
        }
        // Redraws the underline at its new position even when the scroll position did not change.
        invalidate();
    }

    private void updateTabTextColors(int selected) {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            // The selected tab gets the full colour; the others get the same colour at alpha 170
            // of 255, about two thirds opaque.
            int color = indicatorColor(i);
            ((TextView) tabRow.getChildAt(i)).setTextColor(i == selected ? color
                    : Color.argb(170, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    private int indicatorColor(int position) {
        // White when no colorizer is set.
        return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : Color.WHITE;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the underline paints over the tabs.
        super.dispatchDraw(canvas);
        View tab = tabRow.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabRow.getChildAt(currentPosition + 1);
        // Example: between a tab spanning 0..100 and a next tab spanning 100..250, offset 0.4
        // gives left 40 and right 160.
        if (next != null && currentOffset > 0f) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        indicatorPaint.setColor(indicatorColor(currentPosition));
        // The underline is indicatorHeight tall along the bottom of the row; tab coordinates are
        // relative to the row, so the row's left edge is added.
        float bottom = tabRow.getTop() + tabRow.getHeight();
        canvas.drawRect(tabRow.getLeft() + left, bottom - indicatorHeight, tabRow.getLeft() + right, bottom, indicatorPaint);
    }

    private int dp(int value) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

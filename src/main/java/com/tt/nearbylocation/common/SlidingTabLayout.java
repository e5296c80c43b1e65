/*
 * Builds one TextView tab per page of a ViewPager's adapter inside a horizontally scrolling strip.
 * setViewPager creates the tabs, makes each tab's click call setCurrentItem, and registers a page
 * change listener so the tab colours follow swipes as well as clicks. setDistributeEvenly only
 * affects tabs built by a later setViewPager, while the colorizer is read each time the selection
 * is marked.
 */
package com.tt.nearbylocation.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.nearbylocation.R;

/**
 * A strip of tabs, one per page title of a ViewPager's adapter. Tapping a tab shows its page, and
 * the selected tab takes the colour its TabColorizer gives.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final LinearLayout tabStrip;
    private boolean distributeEvenly;
    private TabColorizer tabColorizer;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the strip stretch to the full width when the tabs are narrower than the view, which
        // evenly distributed tabs need in order to share that width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Drops tabs from an earlier call so the strip matches the current adapter; the pager must
        // already have its adapter.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener keeps its own page index instead of the loop
            // counter.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // setPadding takes pixels.
            tab.setPadding(24, 24, 24, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Even tabs get width 0 and weight 1, so each of n tabs takes 1/n of the strip, e.g.
            // two tabs take half each; otherwise a tab is as wide as its title.
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelectedTab(position);
            }
        });
        // Colours the starting page, since onPageSelected fires only on later changes.
        markSelectedTab(viewPager.getCurrentItem());
    }

    private void markSelectedTab(int selected) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            // Only the selected tab gets the colorizer's colour; the others, and every tab when no
            // colorizer is set, get ColorTextDim.
            tab.setTextColor(i == selected && tabColorizer != null ? tabColorizer.getIndicatorColor(i)
                    : ContextCompat.getColor(getContext(), R.color.ColorTextDim));
        }
    }
}

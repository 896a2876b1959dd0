/*
 * A ViewPager whose touch handlers always return false, so it never pages by swipe. init builds
 * the adapter from DocsFragment.mContext and attaches it, and refresh later reattaches that same
 * adapter.
 */
package com.galredor.moafactory.ui.docs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.DocsFragment;

public class CustomViewPager extends ViewPager {
    private boolean mEnabled = true;

    protected ViewPagerAdapter mAdapter = null;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false here lets child views receive every touch, and false in onTouchEvent keeps
     * the pager from consuming any.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public void init() {
        mAdapter = new ViewPagerAdapter(DocsFragment.mContext);

        this.setAdapter(mAdapter);

        this.setPageMargin(20);
        this.setPageMarginDrawable(R.color.board_view_bg);

        this.setPagingEnabled(false);
    }

    public void refresh() {
        this.setAdapter(mAdapter);
    }
}

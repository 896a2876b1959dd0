/*
 * Adapts the active board's page list to a ViewPager without caching any views. The count and the
 * views are fetched through DocsFragment.mThis on every call. POSITION_NONE makes
 * notifyDataSetChanged destroy and re-add every page.
 */
package com.galredor.moafactory.ui.docs.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.data.DocsListManage;

/**
 * The pages are the BoardViews of the active board. Every item reports POSITION_NONE, so each
 * refresh rebuilds the pages from the board.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext = null;

    public ViewPagerAdapter(Context context) {
        mContext = context;
    }

    private DocsListManage getDocsListManage() {
        // Before the fragment exists the pager sees zero pages, so instantiateItem is not called
        // then.
        if (DocsFragment.mThis == null) return null;
        return DocsFragment.mThis.mUserDocsManage.getDocsListManage();
    }

    @Override
    public int getCount() {
        DocsListManage docsListManage = getDocsListManage();
        if (docsListManage == null) return 0;
        return docsListManage.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view belongs to the page list, not to this adapter; destroyItem only detaches it
        // from the pager.
        View view = getDocsListManage().findView(position);

        // A page view may still sit in a pager built for an earlier fragment view.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

package cn.soldedor.dialect.gdh.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class DialogPagerAdapter extends PagerAdapter {

    private List pages;

    @Override
    public final int getCount() {
        return this.pages != null ? this.pages.size() : 0;
    }

    @Override
    public final int getItemPosition(Object obj) {
        return super.getItemPosition(obj);
    }

    /**
     * pages must be set before the pager asks for items, and i indexes it directly.
     */
    @Override
    public final Object instantiateItem(View view, int i) {
        ((ViewPager) view).addView((View) this.pages.get(i));
        // Returns the page view itself, which isViewFromObject matches by identity.
        return this.pages.get(i);
    }

    /**
     * Always notifies, even for null, after which getCount reports 0.
     */
    public final void setPages(List list) {
        this.pages = list;
        notifyDataSetChanged();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final void destroyItem(View view, int i, Object obj) {
        ((ViewPager) view).removeView((View) this.pages.get(i));
    }
}

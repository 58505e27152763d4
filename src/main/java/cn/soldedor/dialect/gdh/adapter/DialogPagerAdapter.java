/*
 * PagerAdapter whose pages are ready-made View objects. instantiateItem adds the view at a
 * position to the ViewPager and returns that view as its key, destroyItem removes it again, and
 * isViewFromObject compares by identity because key and view are the same object.
 */
package cn.soldedor.dialect.gdh.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class DialogPagerAdapter extends PagerAdapter {

    /**
     * Null until setPages is called, and getCount reports 0 until then.
     */
    private List pages;

    @Override
    public final int getCount() {
        return this.pages != null ? this.pages.size() : 0;
    }

    @Override
    public final int getItemPosition(Object object) {
        // The default reports every page as unchanged, so notifyDataSetChanged does not rebuild
        // pages that already exist.
        return super.getItemPosition(object);
    }

    /**
     * pages must be set before the pager asks for items, and position indexes it directly.
     */
    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) this.pages.get(position));
        return this.pages.get(position);
    }

    public final void setPages(List list) {
        this.pages = list;
        notifyDataSetChanged();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Finds the view by position in the current list, so the list must still hold it at that
     * index.
     */
    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) this.pages.get(position));
    }
}

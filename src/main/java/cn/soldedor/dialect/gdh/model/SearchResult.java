package cn.soldedor.dialect.gdh.model;

import java.util.List;

/**
 * A group of the favourites list: its title, its kind (count) and its rows.
 */
public final class SearchResult {

    /**
     * The group's kind, not its number of rows. Use the items list for the size.
     */
    private int count;
    private String title;
    /**
     * Null until setItems is called.
     */
    private List items;

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final List getItems() {
        return this.items;
    }

    public final void setItems(List items) {
        this.items = items;
    }
}

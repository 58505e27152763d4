/*
 * Expandable-list adapter whose groups are SearchResult objects. Each group's title becomes the
 * group row, and its list of strings becomes the children. The SearchResult's getCount() decides
 * how each child string is parsed and which MyTextView fields are filled, so the stored strings
 * must follow that format. Group rows show expansion state in both an icon and setChosen. Group
 * methods accept a null list, but child methods index groups directly and need setGroups to have
 * supplied one.
 */
package cn.soldedor.dialect.gdh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.app.MyImageView;
import cn.soldedor.dialect.gdh.app.MyTextView;
import cn.soldedor.dialect.gdh.model.SearchResult;

import ikey.ayukyo.yueyuxd.R;

import java.util.List;

public final class CollectListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List groups;

    public CollectListAdapter(Context context) {
        this.context = context;
        // Starts null, not as an empty list, so getGroupCount reports 0 until setGroups runs.
        this.groups = null;
    }

    /**
     * The list is stored and notified even when null or empty, so the list drops its old groups.
     */
    public final void setGroups(List list) {
        this.groups = list;
        notifyDataSetChanged();
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are positions and shift when the groups change, so the list must not keep them
        // across data changes.
        return false;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        Object obj;
        // Unlike getGroup, this assumes groups is non-null and groupPosition is in range.
        SearchResult searchResult = (SearchResult) this.groups.get(groupPosition);
        if (searchResult == null || searchResult.getItems() == null) {
            obj = null;
        } else {
            List items = searchResult.getItems();
            // An empty item list yields null; otherwise childPosition must be a valid index.
            obj = items.size() > 0 ? items.get(childPosition) : null;
        }
        return obj;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Needs groups to be non-null and groupPosition to be valid. A null group or a null item
        // list counts as zero children.
        SearchResult searchResult = (SearchResult) this.groups.get(groupPosition);
        return (searchResult == null || searchResult.getItems() == null) ? 0 : searchResult.getItems().size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        // A null or empty list yields null. Otherwise groupPosition must be in range.
        return (this.groups == null || this.groups.size() <= 0) ? null : this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // The group here must be non-null. With a null or empty item list, the view passed in is
        // returned as is.
        SearchResult searchResult = (SearchResult) this.groups.get(groupPosition);
        List items = searchResult.getItems();
        if (items != null && items.size() > 0) {
            // A row is reused only if its id equals R.id.expandinfoitem; otherwise a new row is
            // inflated.
            if (view == null || view.getId() != R.id.expandinfoitem) {
                view = View.inflate(this.context, R.layout.expandinfoitem, null);
            }
            MyTextView myTextView = (MyTextView) view.findViewById(R.id.collect_item_text);
            // Children must be Strings, or this cast fails.
            String str = (String) items.get(childPosition);
            String[] split;
            switch (searchResult.getCount()) {
                case 0:
                    // Entry is a date encoded as MMdd
                    myTextView.setPosition(0);
                    myTextView.setPhonetic(str);
                    // Example: "0305" gives month 3 and day 5, since parseInt drops leading zeros,
                    // and is shown as 3 月 5 日. The raw string goes to setPhonetic. A string
                    // shorter than two characters or not numeric throws.
                    int month = Integer.parseInt(str.substring(0, 2));
                    int day = Integer.parseInt(str.substring(2));
                    myTextView.setText(new StringBuilder(String.valueOf(month)).append(" 月 ").append(day).append(" 日").toString());
                    break;
                case 1:
                    // Expects at least three colon-separated fields. For example, "a:b:c" sets the
                    // example to b and the translation to c, and shows c(a). Fewer fields throw
                    // ArrayIndexOutOfBoundsException, and String.split drops trailing empty
                    // fields.
                    split = str.split(":");
                    myTextView.setPosition(1);
                    myTextView.setExample(split[1]);
                    myTextView.setTranslation(split[2]);
                    myTextView.setText(new StringBuilder(String.valueOf(split[2])).append("(").append(split[0]).append(")").toString());
                    break;
                case 2:
                    // Tab-separated pair: the first part goes to setPhonetic and the second
                    // becomes the text. A string without a tab throws on split[1].
                    split = str.split("\t");
                    myTextView.setPosition(2);
                    myTextView.setPhonetic(split[0]);
                    myTextView.setText(split[1]);
                    break;
                case 3:
                    // Like case 1 with a fourth field for setDefinition. For example, "a:b:c:d"
                    // shows c(a) with definition d. An empty last field is dropped by split and
                    // leaves too few parts.
                    split = str.split(":");
                    myTextView.setPosition(3);
                    myTextView.setExample(split[1]);
                    myTextView.setTranslation(split[2]);
                    myTextView.setDefinition(split[3]);
                    myTextView.setText(new StringBuilder(String.valueOf(split[2])).append("(").append(split[0]).append(")").toString());
                    break;
                // Any other count leaves the text as it was, which on a recycled row is the
                // previous entry's content.
                default:
                    break;
            }
            // Every child row gets the same background; there is no even/odd alternation.
            view.setBackgroundResource(R.drawable.listitem_background01);
        }
        return view;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // With a null or empty groups list, the view passed in is returned unchanged, and it may
        // be null.
        if (this.groups != null && this.groups.size() > 0) {
            if (view == null || view.getId() != R.id.expandinfo) {
                view = View.inflate(this.context, R.layout.expandinfo, null);
            }
            ((TextView) view.findViewById(R.id.collect_text)).setText(((SearchResult) this.groups.get(groupPosition)).getTitle());
            MyImageView myImageView = (MyImageView) view.findViewById(R.id.collect_image);
            // The icon and the setChosen flag both follow isExpanded, so they stay in step.
            if (isExpanded) {
                myImageView.setImageResource(R.drawable.expanded);
            } else {
                myImageView.setImageResource(R.drawable.collapse);
            }
            myImageView.setChosen(isExpanded);
            view.setBackgroundResource(R.drawable.listitem_background02);
        }
        return view;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks reach the list's child click listener.
        return true;
    }
}

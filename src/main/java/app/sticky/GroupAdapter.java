/*
 * Adapter over a flat item list built from groups of children. groups keeps the parent order, and
 * groupChildren maps each parent to its children. setData and addToLastGroup fill both the map and
 * the flat items, removeChildAt keeps the counts in step, and the per-group child counts can be
 * read, for example to place headers.
 */
package app.sticky;

import android.annotation.SuppressLint;
import android.content.Context;

import ui.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public abstract class GroupAdapter<Parent, Child> extends BaseListAdapter<Child> {
    protected LinkedHashMap<Parent, List<Child>> groupChildren = new LinkedHashMap<>();
    protected List<Parent> groups = new ArrayList<>();

    public GroupAdapter(Context context, int mode)
    {
        super(context, mode);
    }

    private int findGroupIndex(int childPosition)
    {
        //modes 1 and 3 start with one extra item
        int itemCount = 0;
        // Modes 1 and 3 have one leading item, so counting starts at 1.
        if (this.mode == 1 || this.mode == 3) {
            itemCount = 1;
        }

        // Positions up to the leading item, including position 0 in every mode, map to the first
        // group.
        if(childPosition <= itemCount)
            return 0;

        int group = 0;
        // Walks the groups in map order and adds up their sizes; e.g. in mode 1 with sizes [3,2],
        // position 2 gives group 0 and position 4 gives group 1.
        for (Parent item : groupChildren.keySet()) {
            itemCount += Objects.requireNonNull(groupChildren.get(item)).size();
            if(childPosition < itemCount)
                return group;
            group++;
        }
        // Positions past the last child fall back to group 0.
        return 0;
    }

    private void removeLastChildOfGroup(int groupIndex){
        if(groupIndex >= groups.size()) return;
        List<Child> groupList = groupChildren.get(groups.get(groupIndex));
        if(groupList != null && groupList.size() != 0)
        {
            groupList.remove(groupList.size() - 1);
        }
    }

    public final void clearAll(){
        groups.clear();
        groupChildren.clear();
        clear();
    }

    protected int getChildCount(int groupPosition)
    {
        if (groups != null && groupChildren.size() != 0 )
        {
            if(groupChildren.get(groups.get(groupPosition)) == null)
                return 0;

            return Objects.requireNonNull(groupChildren.get(groups.get(groupPosition))).size();
        }
        return 0;
    }

    public boolean removeChildAt(int position){
        int groupIndex = findGroupIndex(position);
        // Drops the group's last child instead of the one at position; only its count matters
        // here, while the flat list below loses the actual item.
        removeLastChildOfGroup(groupIndex);
        int currentChildSize = getChildCount(groupIndex);
        remove(position);
        if(groups.size() == 0) return false;
        // Once the group has no children, it is dropped, and true tells the caller a group
        // disappeared.
        if(currentChildSize <= 0)
        {
            // The group's entry leaves both groupChildren and the list of groups.
            groupChildren.remove(groups.remove(groupIndex));
            return true;
        }
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(final LinkedHashMap<Parent, List<Child>> childs, final List<Parent> parents) {
        // A null argument leaves all current data untouched.
        if (childs == null || parents == null) return;
        groupChildren.clear();
        groups.clear();
        groupChildren.putAll(childs);
        groups.addAll(parents);

        List<Child> list = items;
        list.clear();

        // The flat list follows the map's key order, not the order of parents; a key mapped to
        // null throws.
        for (Parent key : groupChildren.keySet()) {
            list.addAll((Collection) Objects.requireNonNull(groupChildren.get(key)));
        }
        notifyDataSetChanged();
    }

    /** Adds a next page of children to the items and to the last group, whose count places its header. */
    public void addToLastGroup(List<Child> children) {
        // With no groups, the children only go into the flat list.
        if (!groups.isEmpty())
            groupChildren.get(groups.get(groups.size() - 1)).addAll(children);
        addAll(children);
    }

    protected Parent getGroup(int groupPosition){
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, not served): an item whose sub-items
// the adapter shows under it when it is expanded.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}

// Stand-in for bigkoo AlertView (com.bigkoo:alertview, not served): the listener told which item was chosen.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position: AlertView.CANCELPOSITION for the cancel button, else the index in destructive then others. */
    void onItemClick(Object o, int position);
}

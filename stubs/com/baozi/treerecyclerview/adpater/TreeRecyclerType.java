// Stand-in for treerecyclerview's TreeRecyclerType: how the adapter shows groups.
package com.baozi.treerecyclerview.adpater;

public enum TreeRecyclerType {
    /** A group's children show while the group is expanded; a tap on a group toggles it. */
    SHOW_EXPAND
}

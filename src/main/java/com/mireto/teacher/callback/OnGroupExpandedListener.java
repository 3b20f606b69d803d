/*
 * A one-method callback that receives a group position as an int.
 */
package com.mireto.teacher.callback;

public interface OnGroupExpandedListener {
    void onGroupExpanded(int groupPosition);
}

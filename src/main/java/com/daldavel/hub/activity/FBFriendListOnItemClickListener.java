/*
 * Item-click listener whose handler does nothing when a row is tapped.
 */
package com.daldavel.hub.activity;

import android.view.View;
import android.widget.AdapterView;

class FBFriendListOnItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}

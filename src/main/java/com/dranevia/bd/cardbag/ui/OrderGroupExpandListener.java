/*
 * Loops over every index of activity.groupTitles and calls collapseGroup on each one except the
 * group just expanded; calling it on a group that is already closed changes nothing.
 */
package com.dranevia.bd.cardbag.ui;

import android.widget.ExpandableListView;

/**
 * 组展开监听事件,展开某组时需要收起其它已展开的组
 */
class OrderGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

	final OrderNfcActivity activity;

	OrderGroupExpandListener(OrderNfcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		for (int i = 0; i < activity.groupTitles.length; i++) {
			if (groupPosition != i) {
				activity.listView.collapseGroup(i);
			}
		}
	}
}

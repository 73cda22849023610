/*
 * Presents activity.childMap as an expandable list, with one group per entry of groupTitles
 * showing its title and order count, and one row per CardInfo under it. Each row's status picks
 * its label and decides which of the refund, invoice and recharge-query buttons is visible. Those
 * buttons' listeners are built per row with that row's order: two post to the activity's handler
 * and one opens PayResultActivity. The adapter keeps no copy of the data and ignores observers, so
 * changes appear only when OrderHandler sets it on the list again.
 */
package com.dranevia.bd.cardbag.ui;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.info.CardInfo;

import java.util.ArrayList;

class OrderListAdapter implements ExpandableListAdapter {
    final OrderNfcActivity activity;

    OrderListAdapter(OrderNfcActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no list yet; otherwise childPosition must be within that
        // list.
        return activity.childMap.get(activity.groupTitles[groupPosition]) != null ? ((ArrayList) activity.childMap
                .get(activity.groupTitles[groupPosition])).get(childPosition)
                : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id here is 0 and hasStableIds is false, so the list cannot track rows by id across
        // rebuilds.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are found only when no recycled view is offered.
        // Recycled views bring their holder back through the tag.
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder(activity);
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.order_child_item, null);
            holder.status = convertView
                    .findViewById(R.id.orderStatusTV);
            holder.orderId = convertView
                    .findViewById(R.id.order_id);
            holder.amount = convertView
                    .findViewById(R.id.order_amount);
            holder.time = convertView
                    .findViewById(R.id.order_time);
            holder.refundButton = convertView
                    .findViewById(R.id.refundBtn);
            holder.qcButton = convertView
                    .findViewById(R.id.qcBtn);
            holder.invoiceButton = convertView
                    .findViewById(R.id.invoiceBtn);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The cast assumes the group has a list. When it has none, getChildrenCount reports 0, so
        // no child is ever asked for there.
        CardInfo info = (CardInfo) ((ArrayList) activity.childMap
                .get(activity.groupTitles[groupPosition])).get(
                        childPosition);
        String status = info.getStatus();
        String payChannel = info.getPayChannel();
        // A status outside "1" to "8", or an empty one, leaves the label blank.
        String orderStatusStr = "";
        if ("1".equals(status)) { // 订单处理中
            orderStatusStr = activity.getString(R.string.order_status_wait);
        } else if ("2".equals(status)) { // 支付成功
            orderStatusStr = activity.getString(R.string.order_status_pay_success);
        } else if ("3".equals(status)) { // 支付失败
            orderStatusStr = activity.getString(R.string.order_status_pay_fail);
        } else if ("4".equals(status)) { // 充值失败
            orderStatusStr = activity.getString(R.string.order_status_qc_fail);
        } else if ("5".equals(status)) { // 充值结果未知
            orderStatusStr = activity.getString(R.string.order_status_qc_unknown);
        } else if ("6".equals(status)) { // 充值成功
            orderStatusStr = activity.getString(R.string.order_status_qc_success);
        } else if ("7".equals(status)) { // 退款成功
            orderStatusStr = activity.getString(R.string.order_status_refund_success);
        } else if ("8".equals(status)) { // 退款失败
            orderStatusStr = activity.getString(R.string.order_status_refund_fail);
        }
        if (info != null) {
            holder.orderId.setText("订单: "
                    + info.getOrderNumber());
            holder.amount.setText("金额: "
                    + info.getAmount());
            holder.time.setText("时间: "
                    + info.getOrderDate());
            holder.status.setText(orderStatusStr);
        }
        // 4:充值失败 8:退款失败
        if ("4".equals(status) || "8".equals(status)) {
            if (!"3".equals(payChannel)) {
                holder.refundButton.setVisibility(View.VISIBLE);
            } else {
                holder.refundButton.setVisibility(View.GONE);
            }
        } else {
            holder.refundButton.setVisibility(View.GONE);
        }
        // 退款
        holder.refundButton.setOnClickListener(new RefundClickListener(this, info));
        // 发票
        if ("6".equals(status)) {
            if ("0".equals(info.getCredentials())) {// 发票未领取
                holder.invoiceButton.setVisibility(View.VISIBLE);
                holder.invoiceButton.setBackgroundResource(R.drawable.login_btn);
                holder.invoiceButton.setText("领取发票");
                holder.invoiceButton.setEnabled(true);
            } else {
                holder.invoiceButton.setVisibility(View.VISIBLE);
                holder.invoiceButton.setBackgroundResource(R.drawable.regist_new_btn_down_bg);
                holder.invoiceButton.setText("发票已领");
                holder.invoiceButton.setEnabled(false);
            }
        } else {
            holder.invoiceButton.setVisibility(View.GONE);
        }
        holder.invoiceButton.setOnClickListener(new InvoiceClickListener(this, info));
        // 查询充值结果
        if ("2".equals(status)) {
            holder.qcButton.setVisibility(View.VISIBLE);
        } else {
            holder.qcButton.setVisibility(View.GONE);
        }
        holder.qcButton.setOnClickListener(new PayResultClickListener(this, info));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no list counts as empty, which also keeps getChildView from reading a
        // missing entry.
        return activity.childMap.get(activity.groupTitles[groupPosition]) != null ? ((ArrayList) activity.childMap
                .get(activity.groupTitles[groupPosition])).size()
                : 0;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups are fixed by groupTitles; their count never depends on whether orders were
        // loaded.
        return activity.groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return activity.groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder(activity);
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.order_group_item, null);
            holder.title = convertView
                    .findViewById(R.id.group_title);
            holder.count = convertView
                    .findViewById(R.id.group_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The count shows the size of the group's list in brackets, for example "(3)" for three
        // orders, and "(0)" before any list exists.
        holder.title.setText(activity.groupTitles[groupPosition]);
        if (activity.childMap.get(activity.groupTitles[groupPosition]) != null) {
            holder.count.setText("("
                    + ((ArrayList) activity.childMap
                    .get(activity.groupTitles[groupPosition])).size()
                    + ")");
        } else {
            holder.count.setText("(0)");
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public boolean isEmpty() {
        // It always reports false, even with no orders, because the group headers always exist.
        return false;
    }
}

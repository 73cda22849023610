/*
 * Turns the numeric codes it receives into updates of its OrderNfcActivity: reloading from page 1,
 * toasts, filling the order list, and the refund notice and invoice confirmation dialogs. Order
 * replies carry data_count and data in the message Bundle. parseOrders splits the JSON array into
 * four lists in activity.childMap, keyed by groupTitles, and OrderListAdapter reads those lists.
 * The adapter ignores data-set observers, so each place here that changes childMap then calls
 * setAdapter again to make the list rebuild.
 */
package com.dranevia.bd.cardbag.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.info.CardInfo;
import com.dranevia.bd.cardbag.ui.dialog.DialogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理服务器返回的消息
 */
class OrderHandler extends Handler {
    final OrderNfcActivity activity;
    OrderHandler(OrderNfcActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds fresh lists from this response alone and puts them under the four group titles. A
     * later page therefore replaces the rows shown so far instead of adding to them, and nothing
     * here touches cardList.
     */
    private void parseOrders(String rsp) {
        try {
            JSONArray jsonArray = new JSONArray(rsp);
            ArrayList<CardInfo> orderList0 = new ArrayList<CardInfo>();
            ArrayList<CardInfo> orderList1 = new ArrayList<CardInfo>();
            ArrayList<CardInfo> orderList2 = new ArrayList<CardInfo>();
            ArrayList<CardInfo> orderList3 = new ArrayList<CardInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                CardInfo info = new CardInfo();
                JSONObject obj = jsonArray.getJSONObject(i);
                info.setOrderNumber(obj.optString("order_num"));
                info.setAmount(obj.optString("amount"));
                info.setOrderDate(obj.optString("order_date"));
                info.setPayChannel(obj.optString("order_chanel"));
                // 1:处理中；2:支付成功；3:支付失败；4:充值失败；5:充值结果未知；
                // 6:充值成功；7:退款成功；8:退款失败
                info.setStatus(obj.optString("order_status"));
                info.setCredentials(obj.optString("credentials"));
                // The group follows the status. Statuses "1" to "5" go to groupTitles[0], "6" to
                // [1], "8" to [2] and "7" to [3]. For example, an order with status "7" lands in
                // the fourth group. A missing key gives "" through optString, so that order joins
                // no list.
                String status = info.getStatus();
                if ("1".equals(status)) {
                    orderList0.add(info);
                } else if ("2".equals(status)) {
                    orderList0.add(info);
                } else if ("3".equals(status)) {
                    orderList0.add(info);
                } else if ("4".equals(status)) {
                    orderList0.add(info);
                } else if ("5".equals(status)) {
                    orderList0.add(info);
                } else if ("6".equals(status)) {
                    orderList1.add(info);
                } else if ("7".equals(status)) {
                    orderList3.add(info);
                } else if ("8".equals(status)) {
                    orderList2.add(info);
                }
                // The four puts run inside the loop, once per element. An empty array never
                // reaches them, which leaves childMap as it was.
                activity.childMap.put(activity.groupTitles[0], orderList0);
                activity.childMap.put(activity.groupTitles[1], orderList1);
                activity.childMap.put(activity.groupTitles[2], orderList2);
                activity.childMap.put(activity.groupTitles[3], orderList3);
            }
        } catch (JSONException e) {
            // On a malformed response the trace is printed, and entries put by earlier elements
            // stay in childMap.
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 关闭进度对话框 
        activity.loadingDialog.dismiss();
        // The dismiss runs before the switch, so every code closes the loading dialog, including
        // 109 and 62, which only open dialogs.
        switch (msg.what) {
        case 60:
            // Starts again from page 1 and drops cached orders before reloading, so the new first
            // page is not mixed with old rows; setting the adapter again lets the list forget the
            // dropped rows. pageCount stays 0 until case 80 knows the count.
            activity.pageNo = 1;
            activity.pageCount = 0;
            activity.cardList.clear();
            activity.childMap.clear();
            activity.listView.setAdapter(activity.adapter);
            // An empty card number means the card could not be read, so no query is sent.
            if (!"".equals(activity.cardNumber)) {
                activity.loadOrders(activity.cardNumber, String.valueOf(activity.pageNo));
            } else {
                Toast.makeText(activity, "读取卡号失败,无法查询订单!", Toast.LENGTH_SHORT).show();
            }
            break;
        case 61:
            // A network error only shows a toast; paging and the cached orders stay as they were.
            Toast.makeText(activity, "网络异常,请稍后再试!", Toast.LENGTH_SHORT).show();
            break;
        case 80:
            Bundle bundle = msg.getData();
            String dataCount = bundle.getString("data_count");
            String data = bundle.getString("data");
            // The pages hold 10 orders, rounded up. For example, 25 orders give 25/10+1 = 3 pages
            // and 20 give exactly 2. The whole list goes into parseOrders in one call.
            int count = Integer.parseInt(dataCount);
            if (count > 0) {
                if (count % 10 == 0) {
                    activity.pageCount = count / 10;
                } else {
                    activity.pageCount = count / 10 + 1;
                }
                parseOrders(data);
                activity.listView.setAdapter(activity.adapter);
                // Opens group 1, the list of status "6" (recharge success) orders, once the new
                // data is attached.
                activity.listView.expandGroup(1);
            } else {
                // A count of zero or less leaves the list untouched and only shows a toast.
                Toast.makeText(activity, "没有任何订单记录!", Toast.LENGTH_SHORT).show();
            }
            break;
        case 81:
            if (activity.loadingDialog != null) {
                if (activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            }
            Toast.makeText(activity, "查询订单记录失败!", Toast.LENGTH_SHORT).show();
            break;
        case 107:
            // 退款成功
            if (activity.confirmDialog != null) {
                if (activity.confirmDialog.isShowing()) {
                    activity.confirmDialog.dismiss();
                }
            }
            Toast.makeText(activity, "退款成功!", Toast.LENGTH_SHORT).show();
            // Repeats the reset and reload of message 60, so the refunded order shows up again,
            // under its new status, from page 1.
            activity.pageNo = 1;
            activity.pageCount = 0;
            activity.cardList.clear();
            activity.childMap.clear();
            activity.listView.setAdapter(activity.adapter);
            if (!"".equals(activity.cardNumber)) {
                activity.loadOrders(activity.cardNumber, String.valueOf(activity.pageNo));
            } else {
                Toast.makeText(activity, "读取卡号失败,无法查询订单!", Toast.LENGTH_SHORT).show();
            }
            break;
        case 108:
            // 退款失败
            if (activity.confirmDialog != null) {
                if (activity.confirmDialog.isShowing()) {
                    activity.confirmDialog.dismiss();
                }
            }
            // A failed refund keeps the current list and does not reload.
            Toast.makeText(activity, "退款失败!", Toast.LENGTH_SHORT).show();
            break;
        case 109:
            // RefundClickListener sends 109 just before it starts the refund request; case 107 or
            // 108 later closes this dialog.
            activity.confirmDialog = DialogFactory.create(
                    activity, R.string.refund_notice);
            activity.confirmDialog.show();
            break;
        case 62: {
            // 显示发票操作提示
            final String orderNum = (String) msg.obj;
                    // Cancel only dismisses the dialog. Confirm dismisses it and requests the
                    // invoice for orderNum.
                    activity.tipDialog = DialogFactory.create(
                    activity,
                    "点击该按钮之前确认已领取到纸质发票?",
                    "取消",
                    "确定",
                    new DismissDialogListener(this),
                    new InvoiceConfirmListener(this, orderNum));
            activity.tipDialog.show();
        }
            break;
        }
    }
}

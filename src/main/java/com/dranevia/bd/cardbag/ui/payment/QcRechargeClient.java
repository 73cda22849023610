/*
 * Sends signed JSON requests for the recharge flow and turns each server reply into an
 * android.os.Message on a Handler the caller supplies. Each request method builds a JSON body with
 * a "tag" operation code and passes it to SignedRequestTask, with this object as the
 * RequestCallback. The same code comes back as operType, and onSuccess or onFailure dispatch on
 * it. The per-operation handlers parse the reply and treat result "00" as success. They post one
 * what code for success and another for failure, putting returned fields in the Message's Bundle
 * and error text in msg.obj. Replies that carry an APDU are forwarded only after verifyApduMac
 * checks them against AppState.transKey.
 */
package com.dranevia.bd.cardbag.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dranevia.bd.config.AppState;
import com.dranevia.bd.net.RequestCallback;
import com.dranevia.bd.net.SignedRequestTask;
import com.dranevia.bd.util.HexUtil;
import com.dranevia.bd.util.LogUtil;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值相关网络请求及结果处理类.
 */
public class QcRechargeClient implements RequestCallback {

  /**
   * Tag passed to LogUtil.logError for every log line from this class, including the full request
   * bodies and the reply traces.
   */
  private static final String LOG_TAG = "QcFragmentManager";

  /**
   * Sole output channel: every reply, error and parse failure is reported by sending a Message
   * here, so the owner reads results in handleMessage, keyed by what.
   */
  private Handler handler;
  private Context context;

  /**
   * Both arguments are stored as given; the handler must be non-null before any reply or failure
   * arrives, because every result path calls it.
   */
  public QcRechargeClient(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  /**
   * onStart, onProgress and onCancel only log; no Message is posted for them, so the handler hears
   * nothing when a request starts, progresses or is cancelled.
   */
  @Override
  public void onStart() {
    LogUtil.logError(LOG_TAG, "http request Start!");
  }

  @Override
  public void onProgress(int progress, String operType) {
    LogUtil.logError(LOG_TAG, "http request Processing! operType: " + operType);
  }

  @Override
  public void onCancel(String operType) {
    LogUtil.logError(LOG_TAG, "http request Canceled!  operType: " + operType);
  }

  /**
   * Routes a reply body by the operation code the request was launched with, and A5 and A00 share
   * onQcResponse. An operType not in the chain posts nothing, so a reply tagged A10, for example,
   * is dropped silently.
   */
  @Override
  public void onSuccess(String result, String operType) {
    if ("A0".equals(operType)) { // 创建订单
      onCreateOrderResponse(result);
    } else if ("A1".equals(operType)) { // 预支付
      onPrepayResponse(result);
    } else if ("A2".equals(operType)) { // 查询支付结果
      onQueryPayResultResponse(result);
    } else if ("A3".equals(operType)) { // 获取充值的mac
      onGetQcMacResponse(result);
    } else if ("A4".equals(operType)) { // 充值准备数据
      onQcPrepareResponse(result);
    } else if ("A5".equals(operType) || "A00".equals(operType)) { // 充值
      onQcResponse(result);
    } else if ("A6".equals(operType)) { // 充值确认
      onConfirmResponse(result);
    } else if ("A11".equals(operType)) { // 获取随机数
      onGetRandomResponse(result);
    } else if ("A7".equals(operType)) { // 退款
      onRefundResponse(result);
    } else if ("A8".equals(operType)) { // 查询订单列表
      onQueryQcOrdersResponse(result);
    } else if ("A9".equals(operType)) { // 支付
      onPayResponse(result);
    } else if ("A12".equals(operType)) { // 查询消费返利金额
      onQueryRebateResponse(result);
    }
  }

  /**
   * Maps the operation code to a failure what code, for example a failed A4 request posts 102, the
   * same code onQcPrepareResponse posts when the reply carries a non-00 result.
   */
  @Override
  public void onFailure(String errorMsg, String operType) {
    LogUtil.logError(LOG_TAG, "http request Error! operType: " + operType);
    // The transport's error text travels in obj, as with reply-level failures, so one display path
    // can show both kinds of error.
    Message msg = new Message();
    msg.obj = errorMsg;
    if ("A0".equals(operType)) {
      msg.what = 61;
    } else if ("A1".equals(operType)) {
      msg.what = 91;
    } else if ("A2".equals(operType)) {
      msg.what = 93;
    } else if ("A3".equals(operType)) {
      msg.what = 95;
    } else if ("A4".equals(operType)) {
      msg.what = 102;
    } else if ("A5".equals(operType) || "A00".equals(operType)) {
      msg.what = 104;
    } else if ("A6".equals(operType)) {
      msg.what = 1061;
    } else if ("A11".equals(operType)) {
      msg.what = 115;
    } else if ("A7".equals(operType)) {
      msg.what = 108;
    } else if ("A8".equals(operType)) {
      msg.what = 81;
    } else if ("A9".equals(operType)) {
      msg.what = 51;
    } else if ("A12".equals(operType)) {
      msg.what = 55;
    }
    handler.sendMessage(msg);
  }

  /**
   * 请求获取随机数.
   *
   * @param telephone the telephone
   */
  public void requestGetRandom(String telephone) {
    // Builds the body {"tag":"A11","telephone":...}; the same tag, passed again to
    // SignedRequestTask, becomes the operType that routes the reply to onGetRandomResponse.
    try {
      JSONObject req = new JSONObject();
      req.put("tag", "A11");
      req.put("telephone", telephone);
      String jsonStr = req.toString();
      LogUtil.logError(LOG_TAG, jsonStr);
      // AppState.transKey is handed to the task as a second argument; the result arrives later
      // through onSuccess or onFailure, not as a return value.
      new SignedRequestTask(this, "A11").execute(jsonStr, AppState.transKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 请求查询支付结果.
   *
   * @param telephone the telephone
   * @param orderNum the order_num
   */
  public void requestQueryPayResult(String telephone, String orderNum) {
    try {
      JSONObject req = new JSONObject();
      // Same pattern with tag A2 and order_num; the reply is handled by onQueryPayResultResponse.
      req.put("tag", "A2");
      req.put("telephone", telephone);
      req.put("order_num", orderNum);
      String jsonStr = req.toString();
      LogUtil.logError(LOG_TAG, jsonStr);
      new SignedRequestTask(this, "A2").execute(jsonStr, AppState.transKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 请求充值退款.
   *
   * @param telephone the telephone
   * @param orderNo the order_no
   */
  public void requestRefund(String telephone, String orderNo) {
    try {
      JSONObject req = new JSONObject();
      req.put("tag", "A7");
      req.put("telephone", telephone);
      // The refund body names the order field order_no, not order_num as in the A2 query; the
      // reply reaches onRefundResponse.
      req.put("order_no", orderNo);
      String jsonStr = req.toString();
      LogUtil.logError(LOG_TAG, jsonStr);
      new SignedRequestTask(this, "A7").execute(jsonStr, AppState.transKey);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 请求查询订单列表.
   *
   * @param telephone the telephone
   * @param cardNo the card_no
   * @param page the page
   */
  public void requestQueryOrders(String telephone, String cardNo, String page) {
    try {
      JSONObject req = new JSONObject();
      // Tag A8 with card number and page, both sent as strings; the reply reaches
      // onQueryQcOrdersResponse.
      req.put("tag", "A8");
      req.put("telephone", telephone);
      req.put("card_no", cardNo);
      req.put("page", page);
      String jsonStr = req.toString();
      LogUtil.logError(LOG_TAG, jsonStr);
      // Only the body is passed to the task here, without AppState.transKey as a second argument.
      new SignedRequestTask(this, "A8").execute(jsonStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 创建订单返回结果处理.
   *
   * @param result the result
   */
  public void onCreateOrderResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_QC_CREATE_ORDER");
    try {
      // A body that is not valid JSON throws JSONException and is reported as failure 61 with
      // fixed text; a missing field reads as an empty string through optString rather than null.
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // Only result "00" counts as success: order number, date and balance go into the Bundle with
      // what 60. Any other result, including an absent one, sends the description with 61.
      if ("00".equals(res)) {
        String deposit_order_num = json.optString("order_num");
        String order_date = json.optString("order_date");
        String balance = json.optString("balance");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("order_num", deposit_order_num);
        data.putString("order_date", order_date);
        data.putString("balance", balance);
        msg.setData(data);
        msg.what = 60;
        handler.sendMessage(msg);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 61;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "创建订单失败!";
      msg.what = 61;
      handler.sendMessage(msg);
    }
  }

  /**
   * 预支付返回结果处理.
   *
   * @param result the result
   */
  private void onPrepayResponse(String result) {
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // On success all eight payment parameters are copied unchanged into the Bundle under their
      // JSON keys, with what 90; the key package is read into packageTemp because package is a
      // Java keyword.
      if ("00".equals(res)) {
        String order_num = json.optString("order_num");
        String appid = json.optString("appid");
        String noncestr = json.optString("noncestr");
        String packageTemp = json.optString("package");
        String timestamp = json.optString("timestamp");
        String partnerid = json.optString("partnerid");
        String prepayid = json.optString("prepayid");
        String sign = json.optString("sign");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("order_num", order_num);
        data.putString("appid", appid);
        data.putString("noncestr", noncestr);
        data.putString("package", packageTemp);
        data.putString("timestamp", timestamp);
        data.putString("partnerid", partnerid);
        data.putString("prepayid", prepayid);
        data.putString("sign", sign);
        msg.setData(data);
        msg.what = 90;
        handler.sendMessage(msg);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 91;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "微信支付失败!";
      msg.what = 91;
      handler.sendMessage(msg);
    }
  }

  /**
   * 查询支付结果返回结果处理.
   *
   * @param result the result
   */
  private void onQueryPayResultResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_QUERY_PAY_RESULT");
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // Four outcomes: 00 posts 92, 02 posts 53 and 01 posts 51, all as empty messages without
      // data; any other result posts 93 with the description. For example, {"result":"01"} sends
      // what 51, the same code onFailure uses for A9.
      if ("00".equals(res)) {
        handler.sendEmptyMessage(92);
      } else if ("02".equals(res)) {
        handler.sendEmptyMessage(53);
      } else if ("01".equals(res)) {
        handler.sendEmptyMessage(51);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 93;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "查询支付结果失败!";
      msg.what = 93;
      handler.sendMessage(msg);
    }
  }

  /**
   * 获取充值的mac返回结果处理.
   *
   * @param result the result
   */
  private void onGetQcMacResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_GET_QC_MAC");
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // A 00 result is not enough: the APDU must also pass verifyApduMac, or the reply is reported
      // as failure 95 with the same fixed text as a parse error.
      if ("00".equals(res)) {
        String apdu = json.optString("APDU");
        String apduMac = json.optString("APDUMAC");
        if (verifyApduMac(apdu, apduMac)) {
          // transtime and termno are forwarded with the verified APDU, but the MAC covers only the
          // APDU string.
          String transTime = json.optString("transtime");
          String termNo = json.optString("termno");
          Message msg = new Message();
          Bundle data = new Bundle();
          data.putString("apdu", apdu);
          data.putString("transtime", transTime);
          data.putString("termno", termNo);
          msg.setData(data);
          msg.what = 94;
          handler.sendMessage(msg);
        } else {
          Message msg = new Message();
          msg.obj = "充值失败!";
          msg.what = 95;
          handler.sendMessage(msg);
        }
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 95;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "充值失败!";
      msg.what = 95;
      handler.sendMessage(msg);
    }
  }

  /**
   * 验证apdu返回的mac值.
   */
  public boolean verifyApduMac(String apdu, String apduMac) {
    // Computes MD5 over apdu followed directly by AppState.transKey, hex-encodes the digest with
    // HexUtil.toHex and compares it with apduMac, ignoring case. Any exception is printed and
    // yields false, so callers see a failed computation the same way as a mismatch.
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // getBytes() uses the platform default charset, so the hashed bytes depend on it for any
      // non-ASCII text in the APDU or key.
      md.update((apdu + AppState.transKey).getBytes());
      if (HexUtil.toHex(md.digest()).equalsIgnoreCase(apduMac)) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * 充值准备数据返回结果处理.
   *
   * @param result the result
   */
  private void onQcPrepareResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_QC_PREPARE");
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // Same verify-then-forward pattern as onGetQcMacResponse, but only the APDU is passed on;
      // success posts 101 and every failure path posts 102.
      if ("00".equals(res)) {
        String apdu = json.optString("APDU");
        String apduMac = json.optString("APDUMAC");
        if (verifyApduMac(apdu, apduMac)) {
          Message msg = new Message();
          Bundle data = new Bundle();
          data.putString("apdu", apdu);
          msg.setData(data);
          msg.what = 101;
          handler.sendMessage(msg);
        } else {
          Message msg = new Message();
          msg.obj = "充值失败!";
          msg.what = 102;
          handler.sendMessage(msg);
        }
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 102;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "充值失败!";
      msg.what = 102;
      handler.sendMessage(msg);
    }
  }

  /**
   * 充值返回结果处理.
   *
   * @param result the result
   */
  public void onQcResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_QC");
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // Reached for both A5 and A00 replies; success posts 103 with the verified APDU, and every
      // failure path posts 104.
      if ("00".equals(res)) {
        String apdu = json.optString("APDU");
        String apduMac = json.optString("APDUMAC");
        if (verifyApduMac(apdu, apduMac)) {
          Message msg = new Message();
          Bundle data = new Bundle();
          data.putString("apdu", apdu);
          msg.setData(data);
          msg.what = 103;
          handler.sendMessage(msg);
        } else {
          Message msg = new Message();
          msg.obj = "充值失败!";
          msg.what = 104;
          handler.sendMessage(msg);
        }
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 104;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "充值失败!";
      msg.what = 104;
      handler.sendMessage(msg);
    }
  }

  /**
   * 充值确认.
   *
   * @param result the result
   */
  public void onConfirmResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_QC_CONFIRM");
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // Success also carries the server description in obj, with what 105; a non-00 result posts
      // 106.
      if ("00".equals(res)) {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 105;
        handler.sendMessage(msg);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 106;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "充值确认失败!";
      msg.what = 106;
      handler.sendMessage(msg);
    }
  }

  /**
   * 获取随机数返回结果处理.
   *
   * @param result the result
   */
  public void onGetRandomResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_QC_GET_RANDOM");
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // The verified APDU goes out with 114; a bad MAC, a non-00 result or a parse error all post
      // 115.
      if ("00".equals(res)) {
        String apdu = json.optString("APDU");
        String apduMac = json.optString("APDUMAC");
        if (verifyApduMac(apdu, apduMac)) {
          Message msg = new Message();
          Bundle data = new Bundle();
          data.putString("apdu", apdu);
          msg.setData(data);
          msg.what = 114;
          handler.sendMessage(msg);
        } else {
          Message msg = new Message();
          msg.obj = "充值失败!";
          msg.what = 115;
          handler.sendMessage(msg);
        }
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 115;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "充值失败!";
      msg.what = 115;
      handler.sendMessage(msg);
    }
  }

  /**
   * 充值退款返回结果处理.
   *
   * @param result the result
   */
  public void onRefundResponse(String result) {
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // Success posts the bare code 107 with no data; failures carry the description or the fixed
      // text with 108.
      if ("00".equals(res)) {
        handler.sendEmptyMessage(107);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 108;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "退款失败!";
      msg.what = 108;
      handler.sendMessage(msg);
    }
  }

  /**
   * 支付返回结果处理.
   *
   * @param result the result
   */
  public void onPayResponse(String result) {
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // Five outcomes: 00, 02 and 03 post empty messages 50, 52 and 53; 04 posts 56 with the
      // description; anything else, including a missing result, posts 51. Code 53 is also what
      // onQueryPayResultResponse sends for its 02 result.
      if ("00".equals(res)) {
        handler.sendEmptyMessage(50);
      } else if ("02".equals(res)) {
        handler.sendEmptyMessage(52);
      } else if ("03".equals(res)) {
        handler.sendEmptyMessage(53);
      } else if ("04".equals(res)) {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 56;
        handler.sendMessage(msg);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 51;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "支付失败!";
      msg.what = 51;
      handler.sendMessage(msg);
    }
  }

  /**
   * 查询订单列表返回结果处理.
   *
   * @param result the result
   */
  private void onQueryQcOrdersResponse(String result) {
    LogUtil.logError(LOG_TAG, "onHttpResponse OperateType.TYPE_QUERY_QC_ORDERS");
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // data_count and data are read before the result is checked but are used only on success.
      // Because data is read with optString, a JSON array or object there is passed on as JSON
      // text that the receiver must parse again.
      String dataCount = json.optString("data_count");
      String data = json.optString("data");
      if ("00".equals(res)) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data_count", dataCount);
        bundle.putString("data", data);
        msg.setData(bundle);
        msg.what = 80;
        handler.sendMessage(msg);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 81;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "查询订单列表失败!";
      msg.what = 81;
      handler.sendMessage(msg);
    }
  }

  /**
   * 查询消费返利金额返回结果处理.
   *
   * @param result the result
   */
  public void onQueryRebateResponse(String result) {
    try {
      JSONObject json = new JSONObject(result);
      String res = json.optString("result");
      String des = json.optString("description");
      // On 00 the trans_ret_id and balance strings go out in the Bundle with what 54; otherwise 55
      // carries the description.
      if ("00".equals(res)) {
        String transRetId = json.optString("trans_ret_id");
        String balance = json.optString("balance");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("trans_ret_id", transRetId);
        data.putString("balance", balance);
        msg.setData(data);
        msg.what = 54;
        handler.sendMessage(msg);
      } else {
        Message msg = new Message();
        msg.obj = des;
        msg.what = 55;
        handler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Message msg = new Message();
      msg.obj = "查询消费返利金额失败!";
      msg.what = 55;
      handler.sendMessage(msg);
    }
  }
}

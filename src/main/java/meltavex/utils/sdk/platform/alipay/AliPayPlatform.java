/*
 * Drives an Alipay payment through the SDK's PayTask, using an order string built here from the
 * caller's parameters and the partner and seller ids stored by initDevInfo. purchase checks eight
 * string parameters and builds the order with getOrderInfo1. It then appends the URL-encoded
 * signature and a fixed RSA sign type, and calls PayTask.pay on a new thread. The raw result
 * string comes back through a Handler on the main looper, which maps the status to onComplete,
 * onCancel or onError on the response listener and then clears it. initDevInfo must run before
 * purchase, or the ids appear in the order as the text null.
 */
package meltavex.utils.sdk.platform.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class AliPayPlatform extends Platform {

    /**
     * Platform identifier returned by id(); AliPayNewPlatform reports 68.
     */
    public static final int ID = 50;
    /**
     * Message what value linking the worker thread's result message to the handler case that
     * handles it.
     */
    private static final int HANDLER_PAY_RESULT = 0;
    /**
     * Set by initDevInfo and copied into the partner and seller_id fields of every order string.
     */
    private String partnerId, sellerId;

    /**
     * Bound to the main looper so listener callbacks run on the UI thread, even though the payment
     * runs on a worker thread; field initializers run after super(context) returns, so the
     * inherited context is read only after the superclass constructor has finished.
     */
    private Handler mainLooperHandler = new Handler(context.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case HANDLER_PAY_RESULT:
                // msg.obj is the raw string returned by PayTask.pay in purchase.
                PayResult payResult = new PayResult((String) msg.obj);
                SDKUtilAction.getInstance().log("Alipay handleMessage ---- 1 - " + payResult.toString());

                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                payResult.getResult();// 同步返回需要验证的信息

                // A null status matches none of the codes below, so it ends in onError with the
                // message resultStatus:null.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {// 9000
                    // 支付成功
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // Success passes an empty map, so nothing from the pay result is forwarded to
                    // the listener.
                    responseListener.onComplete(AliPayPlatform.this, curAction, params);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “6001” 客户端点击返回，支付取消
                    if (TextUtils.equals(resultStatus, "6001")) {// 支付取消
                        responseListener.onCancel(AliPayPlatform.this, curAction);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户使用的银行卡余额不足或者银行卡有其他问题等
                        responseListener.onError(AliPayPlatform.this, curAction,
                                new Exception(("resultStatus:" + resultStatus)));
                    }
                }
                // Runs after every outcome, so each result message produces exactly one listener
                // callback before the listener is dropped.
                clearResponseListener();
                break;

            default:
                break;
            }
        };

    };

    public AliPayPlatform(Context context) {
        super(context);
    }

    @Override
    public void initDevInfo(HashMap<String, Object> info) {
        // Both values are cast to String; a missing key leaves the field null.
        partnerId = (String) info.get("partnerId");
        sellerId = (String) info.get("sellerId");
        SDKUtilAction.getInstance().log("AliPayPlatform initDevInfo ----");
    }

    @Override
    public int id() {
        return ID;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean checkAuthorize(int action, Object params) {
        // Every action is reported as authorized, whatever its params.
        return true;
    }

    @Override
    public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
        SDKUtilAction.getInstance().log("Alipay purchase ----");
        // Work continues only when the base purchase returns true; otherwise that false is
        // returned unchanged.
        boolean isSuccess = super.purchase(params, listener);
        if (isSuccess) {
            SDKUtilAction.getInstance().log("Alipay purchase ---- 1 - " + params.toString());
            String subject = (String) params.get("subject");
            String body = (String) params.get("body");
            String price = (String) params.get("price");
            String tradeNo = (String) params.get("tradeNo");
            String notifyUrl = (String) params.get("notifyUrl");
            String paymentType = (String) params.get("paymentType");
            String sign = (String) params.get("sign");
            String goodsType = (String) params.get("goodsType");
            // TextUtils.isEmpty is true for both null and an empty string, so any absent or blank
            // field stops the purchase before the SDK is touched.
            if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(body) || TextUtils.isEmpty(price)
                    || TextUtils.isEmpty(tradeNo) || TextUtils.isEmpty(notifyUrl) || TextUtils.isEmpty(paymentType)
                    || TextUtils.isEmpty(sign) || TextUtils.isEmpty(goodsType)) {
                // The failure is reported through the listener and also returned as false.
                responseListener.onError(this, curAction,
                        new Exception("Alipay purchase ----- error : some params ara empty!"));
                clearResponseListener();
                isSuccess = false;
            } else {
                // For example, subject S and price 0.01 give
                // service="mobile.securitypay.pay"&partner="..."...&subject="S"&body="..."&total_fee="0.01",
                // with every value inserted exactly as given.
                String other = getOrderInfo1(subject, body, price, tradeNo, notifyUrl, paymentType, goodsType);
                SDKUtilAction.getInstance().log("Alipay purchase ---- 2 - " + other);
                SDKUtilAction.getInstance().log("Alipay purchase ---- 5 - other: " + sign);
                try {
                    // Only the signature is encoded, so characters such as plus, slash and equals
                    // survive as a query value: a+b= becomes a%2Bb%3D. If encoding throws, the raw
                    // sign is used.
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Gives <order>&sign="<encoded sign>"&sign_type="RSA"; the variable is final so
                // the runnable below can capture it.
                final String payInfo = other + "&sign=" + "\"" + sign + "\"" + "&sign_type=" + "\"RSA\"";
                SDKUtilAction.getInstance().log("Alipay purchase ---- 3 - " + payInfo);

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask((Activity) context);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo, true);
                        // pay blocks until the Alipay flow returns, which is why it runs off the
                        // main thread; obtainMessage sets both the what value and the result
                        // string as obj.
                        Message msg = mainLooperHandler.obtainMessage(HANDLER_PAY_RESULT, result);
                        mainLooperHandler.sendMessage(msg);
                    }
                };

                // One new thread per purchase, and purchase returns true before the payment
                // finishes.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

        }
        return isSuccess;
    }

    /**
     * 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String price, String tradeNo, String notifyUrl,
            String paymentType, String goodsType) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + partnerId + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + sellerId + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型
        orderInfo += "&payment_type=" + "\"" + paymentType + "\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间为30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // Unlike getOrderInfo1, this variant puts partner first, leaves out goods_type and adds a
        // fixed 30-minute timeout for unpaid trades via it_b_pay; purchase uses getOrderInfo1.
        return orderInfo;
    }

    /**
     * create the order info. 创建订单信息
     * 
     */
    public String getOrderInfo1(String subject, String body, String price, String tradeNo, String notifyUrl,
            String paymentType, String goodsType) {
        // 服务接口名称， 固定值
        String orderInfo = "service=\"mobile.securitypay.pay\"";
        // 合作者身份ID
        orderInfo += "&partner=" + "\"" + partnerId + "\"";

        // 收款支付宝账号
        orderInfo += "&seller_id=" + "\"" + sellerId + "\"";

        // 异步通知页面路径（必填）
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

        // 网站编码
        orderInfo += "&_input_charset=\"utf-8\"";

        // 支付类型
        orderInfo += "&payment_type=" + "\"" + paymentType + "\"";

        // 业务类型
        orderInfo += "&goods_type=" + "\"" + goodsType + "\"";

        // 商户网站订单系统中唯一订单号，必填
        orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品描述
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品价格
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // Each value, goodsType included, is wrapped in double quotes and joined with &, and
        // purchase later appends sign and sign_type in that order.
        return orderInfo;
    }

}

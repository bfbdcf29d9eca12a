/*
 * Splits a scanned QR payload into fields, builds the scan-login request from them and parses the
 * reply. parseQrData splits on "|" and accepts three or more fields, but buildQrLoginParams
 * accepts exactly three. A payload with four fields therefore passes the first step and is
 * rejected by the second, which stores "IE1013" and returns a null map.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.util.DeviceIdHelper;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * 快速服务组件 二维码处理<br>
 */
public class IMSQRAction extends IMSAction {

    public IMSQRAction(Context context) {
        super(context);
    }

    /**
     * 构建扫码登录参数<br>
     * 
     * @param userName
     *            用户账号
     * @param data
     *            二维码分离出的三个元素
     * @param signedData
     *            签名值
     * @param flag
     *            标志位，取值0-3
     * @return Map<String, String> 请求参数
     */

    public Map<String, String> buildQrLoginParams(@NonNull String userName, @NonNull String[] data, @NonNull String signedData, int flag) {
        // flag must lie in 0 to 3, so 4 or -1 fails, and data must hold exactly three elements. On
        // any failure an "IE1013" Result is stored and null returned.
        if (TextUtils.isEmpty(userName) || (3 != data.length) || TextUtils.isEmpty(signedData) || (flag < 0 || flag > 3)) {
            IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:参数不合法", new String[] { userName, signedData, String.valueOf(flag) });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        // The fields are mapped by position: business first, then the random value, then the time,
        // in the order they were split from the QR text.
        dicRequestArgs.put("business", data[0]);
        dicRequestArgs.put("random", data[1]);
        dicRequestArgs.put("time", data[2]);
        dicRequestArgs.put("signeddata", signedData);
        dicRequestArgs.put("username", userName);
        String imei = DeviceIdHelper.getImei(IMSSdk.mContext);
        dicRequestArgs.put("imei", imei);
        dicRequestArgs.put("flag", String.valueOf(flag));
        return dicRequestArgs;
    }

    /**
     * 解析返回值<br>
     * 
     * @param result
     *            JSON消息体
     * @return Result 解析结果
     */
    public Result parseResponse(JSONObject result) {
        return parseResultSafely(result);
    }

    /**
     * 解析二维码数据<br>
     * 
     * @param qrData
     *            二维码消息体
     * @return String[] 二维码分离出的元素
     */
    public String[] parseQrData(String qrData) {
        if (TextUtils.isEmpty(qrData)) {
            IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:参数不合法", new String[] { qrData });
            setResult(new Result("IE1013"));
            return null;
        }
        // split takes a regex, so the pipe is escaped. Trailing empty fields are dropped, so
        // "a|b|" yields two elements and fails the check below, while "a||c" yields three with an
        // empty middle one.
        String[] arrQrCode = qrData.split("\\|");
        if (arrQrCode.length < 3) {
            IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:二维码不合法", new String[] { qrData });
            setResult(new Result("IE1013"));
            return null;
        }
        return arrQrCode;
    }

}

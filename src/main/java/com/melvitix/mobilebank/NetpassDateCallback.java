/*
 * Second step of the OTP check: it parses the user-online reply and reports, via message
 * 2021122802, whether the netpass validity has ended. The reply is a JSON string whose resultDesc
 * field is itself a JSON string holding netpassNotAfter in the form year-month-day
 * hours:minutes:seconds. arg1 is -1 when the current time is on or after that moment and 0
 * otherwise. A JSON parse failure also reports -1, so the handler treats unreadable replies like
 * expired ones.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class NetpassDateCallback implements com.melvitix.util.ObjectCallback {
    final OtpCheckCallback parent;

    NetpassDateCallback(OtpCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onObject(Object object) {
        try {
            JSONObject jsonObject = new JSONObject((String) object);
            com.melvitix.util.DateHelper dateHelper = new com.melvitix.util.DateHelper("yyyy-MM-dd HH:mm:ss");
            JSONObject result = new JSONObject(jsonObject.getString("resultDesc"));
            if (dateHelper.isOnOrAfter(new Date(), dateHelper.parseDate(result.getString("netpassNotAfter")))) {
                Message msg = new Message();
                msg.arg1 = -1;
                msg.what = 2021122802;
                this.parent.jsInterface.activity.handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.what = 2021122802;
                this.parent.jsInterface.activity.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.arg1 = -1;
            msg.what = 2021122802;
            this.parent.jsInterface.activity.handler.sendMessage(msg);
        }
    }
}

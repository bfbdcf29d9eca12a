/*
 * Runs the app version check. It asks IMSAppAction for request parameters. When none can be built,
 * it reports the action's stored Result at once. Otherwise it posts the parameters to
 * getSysAppVersion.do under APP_NAME and leaves the reply to AppVersionCallback.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSAppAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;

@Keep
public class AppManager {
    /**
     * Package-private so AppVersionCallback can use this same action to interpret the server
     * reply.
     */
    IMSAppAction imsAppAction;

    /**
     * IMSApp管理类，构造方法
     *
     * @param context
     *          应用上下文
     */
    public AppManager(Context context) {
        imsAppAction = new IMSAppAction(context);
    }

    /**
     * 检查APP版本
     */
    public void checkIntegratorVersion(@NonNull Result.ResultListener listener) {
        Map<String, String> params = imsAppAction.getAppParams();
        // A null map means building the parameters failed; the listener is then called
        // synchronously, before this method returns.
        if (params == null) {
            listener.handleResult(imsAppAction.getResult());
        } else {
            String path = "/".concat(IMSSdk.APP_NAME).concat("/mobile/getSysAppVersion.do");
            AppVersionCallback callback = new AppVersionCallback(this, listener);
            IMSSdk.networkInterface.httpPost(path, params, callback);
        }
    }
}

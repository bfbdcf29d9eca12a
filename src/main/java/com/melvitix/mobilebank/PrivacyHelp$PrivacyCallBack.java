package com.melvitix.mobilebank;

public interface PrivacyHelp$PrivacyCallBack
{

    void onCallBack();

    /**
     * 强制关闭应用
     */

     void onForcedFinish();

}

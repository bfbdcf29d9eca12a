package com.melvitix.mobilebank;

class ServerTimeSyncThread extends Thread{

    final MainActivityHandler owner;

    ServerTimeSyncThread(MainActivityHandler owner){
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Milliseconds become whole seconds, so 1700000000123 becomes 1700000000. The int holds
        // values up to 2147483647.
        int serverTime = (int) (owner.activity.getServerTimestamp() / 1000);
        int result = owner.activity.otpService.syncServTime(serverTime);
        if(result != 0){
            owner.activity.doSendErrorLog("OTP-syncServTime"+owner.activity.otpService.lastError());
        }
        // The callback is registered whether or not the sync succeeded, and lastError is logged
        // again either way.
        owner.activity.serviceCallback = new OtpStatusCallback(owner.activity);
        owner.activity.otpService.registerServiceCallback(owner.activity.serviceCallback);
        owner.activity.doSendErrorLog("OTP-syncServTime-"+owner.activity.otpService.lastError());
    }
}

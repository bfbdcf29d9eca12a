/*
 * Runs map actions chosen by Message.what: 0 shows the bank points or an error dialog, 1 redraws
 * the map view and 2 hides the popup. Other values are ignored.
 */
package com.melvitix.core.map;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MapMessageHandler extends Handler {

	final BankMapActivity activity;

	MapMessageHandler(BankMapActivity bankMapActivity) {
		activity = bankMapActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 显示小气泡
			// A null or empty bankList means no map data is available, so only the dialog is
			// shown.
			if (activity.bankList == null || activity.bankList.size() == 0)
				activity
						.showDialog("获取不到地图数据, 地图功能不可用，请检查手机网络！");
			else{
				if(activity.bankList != null){
					System.out.println("执行显示网点信息方法------------------------");
					// The default popup needs GPS enabled and a launching-intent flag of 1. The
					// matching points are shown either way.
					if(activity.isGpsEnabled() && activity.intent.getExtras().getInt("flag") == 1)
						activity.showDefaultPopup(activity.bankList);
					activity.showMatchingPoints("", "all", activity.bankList);
				}
			}
			break;
			
		case 1: // 重新绘制地图
			activity.mapView.invalidate();
			break;

		case 2: // 隐藏位置信息提示框
			activity.popupView.setVisibility(View.GONE);
			break;
		}
	}

}

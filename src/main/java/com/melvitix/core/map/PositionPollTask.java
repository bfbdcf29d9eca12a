package com.melvitix.core.map;

import java.util.TimerTask;

// 定时器，每隔300毫秒执行一次，在其中要完成判断地图居中位置经度纬对变化控制刷新操作
class PositionPollTask extends TimerTask {
final	MapMoveListener listener;
	 PositionPollTask(MapMoveListener listener) {
		this.listener = listener;
	}	

	@Override
	public void run() {
		if(listener.activity.startLatitude == 0 && listener.activity.startLongitude == 0 ){//第一次进来，判断，如果经南緯度=0，那么就给全局变量中经南緯度赋值
			System.out.println("第一次给经纬度全局变量赋值--------------------");
			listener.activity.startLatitude = listener.activity.getScreenCenter().getLatitudeE6()/1e6;
			listener.activity.startLongitude = listener.activity.getScreenCenter().getLongitudeE6()/1e6;
		}else if(listener.activity.startLatitude == listener.activity.getScreenCenter().getLatitudeE6()/1e6 && listener.activity.startLongitude == listener.activity.getScreenCenter().getLongitudeE6()/1e6 ){
			//如果地图停止移动后，此时的全局变量中的经纬度和地图所在经纬度一致那么执行地图刷新操作
			System.out.println("执行刷新操作----------------------");
			listener.activity.startLatitude = 0;
			listener.activity.startLongitude = 0;
			listener.activity.refreshPoints(listener.activity.bankType);
			//然后关闭定时器
			if(listener.activity.timer != null){
				listener.activity.timer.cancel();
				listener.activity.timer.purge();
				listener.activity.timer = null;
				System.out.println("关闭定时器！");
			}
		}else{//地图仍在移动，直接给全局变量经纬度赋值
			System.out.println("给全局变量经纬度赋值-------------------");
			listener.activity.startLatitude = listener.activity.getScreenCenter().getLatitudeE6()/1e6;
			listener.activity.startLongitude = listener.activity.getScreenCenter().getLongitudeE6()/1e6;
		}
	}
}

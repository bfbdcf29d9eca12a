package com.melvitix.core.map;

import android.view.View;

import java.util.Timer;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

//地图拖动监听
class MapMoveListener implements MapListener {
	
final  BankMapActivity activity;
	
	MapMoveListener(BankMapActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onScroll(ScrollEvent paramScrollEvent) {
		System.out.println("---"+activity.getScreenCenter().getLatitudeE6()/1e6+"-----"+activity.getScreenCenter().getLongitudeE6()/1e6);
		//定时器判断是否仍然在移住
		if(activity.timer == null){
			System.out.println("开启定时器================================");
			activity.timer = new Timer();
			activity.rt = new PositionPollTask(this);
			activity.timer.schedule(activity.rt, 1, 300);//延时1ms，每隔300ms执行1次run方法
		}
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent paramZoomEvent) {
		System.out.println("paramZoomEvent-------->"+paramZoomEvent.getZoomLevel());
		if((paramZoomEvent.getZoomLevel() <= activity.zoomLevel+1)&&(paramZoomEvent.getZoomLevel() >= activity.zoomLevel)){// 限制地图在1次滚动规定范围内
			return false;
		}
			
		if(activity.popupView.getVisibility()==View.VISIBLE){
			activity.popupView.setVisibility(View.GONE);
			activity.pendingText = "";
		}
		return false;
	}
	
}

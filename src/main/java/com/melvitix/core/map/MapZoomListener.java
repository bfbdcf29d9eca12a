package com.melvitix.core.map;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/**
 * 实现地图缩放监听类。  
 */
class MapZoomListener implements MapListener {
	
final  BankMapActivity activity;
	
	MapZoomListener(BankMapActivity activity){
		this.activity = activity;
	}
	/*
	 * 地图缩放监听
	 */
	@Override
	//实现地图缩放监听方法
	public boolean onZoom(ZoomEvent paramZoomEvent) {
		System.out.println("onZoom----------"+paramZoomEvent.getZoomLevel());
		activity.zoomLevel = paramZoomEvent.getZoomLevel();//地图缩放一次获取到缩放值，并赋值给全局属性zoomLevel
		System.out.println("onZoom----------"+activity.zoomLevel);
		return false;
	}

	@Override
	public boolean onScroll(ScrollEvent paramScrollEvent) {
		return false;
	}
	
}

/*
 * Runs single-shot, battery-saving location fixes with address lookup on TaskExecutor, using one
 * AMap client held by a process-wide singleton. Successful fixes are stored in AppSessionState;
 * failed ones are ignored.
 */
package com.l99.smallfeature;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedutils.executor.TaskExecutor;

/**
 * Provides method for requesting location
 * 
 * 获取位置信息
 */
public class LocationHelper {
	
	private AMapLocationClient locationClient;
	
	private LocationHelper() {
		
	}
	
	/**
	 * Holder-class idiom: INSTANCE is built when InstanceHolder is first loaded, and the JVM makes
	 * that class initialization thread-safe.
	 */
	public static LocationHelper getInstance() {
		
		return InstanceHolder.INSTANCE;
	}
	
	public void requestLocation() {
		
		TaskExecutor.getInstance().execute(createLocationTask());
	}
	
	private Runnable createLocationTask() {
		
		return new Runnable() {
			
			@Override
			public void run() {
				
				// The client and its listener are created and configured only on the first run.
				// Later requests reuse them and just call startLocation again.
				if(null == locationClient) {
					
					locationClient = new AMapLocationClient(DoveboxApp.getInstance());
					AMapLocationClientOption option = new AMapLocationClientOption();
					option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
					option.setOnceLocation(true);
					option.setNeedAddress(true);
					locationClient.setLocationListener(new AMapLocationListener() {
						
						@Override
						public void onLocationChanged(AMapLocation location) {
							
							// Error code 0 marks a valid fix; any other code leaves the stored
							// location unchanged.
							if(null != location && location.getErrorCode() == 0) {
								
								AppSessionState.getInstance().updateLocation(location);
							}
						}
					});
					
					locationClient.setLocationOption(option);
				}
				
				locationClient.startLocation();
			}
		};
	}
	
	private static class InstanceHolder {
		
		private static final LocationHelper INSTANCE = new LocationHelper();
	}
}

/*
 * On each broadcast, reads the Wi-Fi and mobile connection states and posts one of three marker
 * events to the default EventBus. Subscribers react by event type instead of querying
 * ConnectivityManager themselves.
 */
package com.l99.smallfeature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State wifiState = getNetworkState(connectivityManager,ConnectivityManager.TYPE_WIFI);
		State mobileState = getNetworkState(connectivityManager,ConnectivityManager.TYPE_MOBILE);
        
		Object connectionEvent = null;
        
        EventBus eventBus = EventBus.getDefault();
        
        // Branch order matters. Mobile-only and no-network require both states to be known, and a
        // connected Wi-Fi wins regardless of mobile. Any other case posts nothing, such as Wi-Fi
        // being down on a device that reports no mobile info.
        if(wifiState != null && mobileState !=null
        		   && State.CONNECTED !=wifiState
        		   && State.CONNECTED == mobileState)
        {	//only the mobile network is connected
        	connectionEvent = new MobileConnectedEvent();
        	
        }else if(wifiState != null && mobileState !=null
     		   && State.CONNECTED !=wifiState
     		   && State.CONNECTED != mobileState)
        {	//no network is connected
        	connectionEvent = new NoNetworkEvent();
        	
        }else if(wifiState != null && State.CONNECTED == wifiState){
        	
        	connectionEvent = new WifiConnectedEvent();
        	
        }else{
        	 return;
        }
        
        eventBus.post(connectionEvent);
        
	}

	/**
	 * The event classes are non-static inner classes, so each instance keeps a reference to the
	 * receiver that created it.
	 */
	public class WifiConnectedEvent {

	}
	
	public class MobileConnectedEvent {

	}
	
	public class NoNetworkEvent {

	}
	
	/**
	 * Returns null when the platform has no NetworkInfo for that type.
	 */
	private State getNetworkState(ConnectivityManager connectivityManager,int type) {

		State state = null;
		
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
		if (networkInfo != null) {
			
			state = networkInfo.getState();
		}
		return state;
	}
}

/*
 * Broadcast receiver that reacts to a SIM state change. When the card is absent, it blanks the
 * stored userName and password preferences and then ends the process.
 */
package com.dranevia.bd.cardbag.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dranevia.bd.util.PrefsUtil;

public class SimStateReceive extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")){
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			switch(tm.getSimState()){
			  case TelephonyManager.SIM_STATE_ABSENT:
				  PrefsUtil.putValue(context, "userName", "", PrefsUtil.STRING_STYLE);
				  PrefsUtil.putValue(context, "password", "", PrefsUtil.STRING_STYLE);
				  // Exit comes only after both values are written. Other SIM states fall through
				  // the switch with no effect.
				  System.exit(0);
			  
			  }
			
		}
	}
}

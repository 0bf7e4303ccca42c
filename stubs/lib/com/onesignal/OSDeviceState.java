// Stand-in for OneSignal's OSDeviceState (see OneSignal.java): the fixed local user id.
package com.onesignal;

public class OSDeviceState {

	public String getUserId() {
		// This is always the same fixed id, unlike OneSignal's id for each device.
		return OneSignal.LOCAL_USER_ID;
	}
}

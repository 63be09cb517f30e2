package com.vsg.vpn.logic;

import android.content.Context;

/**
 * A plain stand-in for the VPN / sign-in gateway service, written for this project: it connects
 * nothing and keeps no session, so there is no state for a registered listener to hear of and no
 * session for logout to end.
 */
public class VSGService {

	/** Gateway state reports: state is the gateway's code, info its detail. */
	public interface StateListener {
		void stateChanged(int state, int info);
	}

	public static void registerListener(StateListener listener) {
	}

	public static void logout(Context context, Object arg) {
	}
}

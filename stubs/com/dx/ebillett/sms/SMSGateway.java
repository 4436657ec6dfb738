// Stand-in for the maker's SMS gateway (a service not part of this project): records nothing, sends nothing.
package com.dx.ebillett.sms;

import com.dx.common.Logger;

/**
 * Stand-in for the maker's SMS gateway: sends nothing, only logs what would have been sent.
 */
public class SMSGateway {

	/**
	 * Returns the gateway's message id; the stand-in has none and gives 0.
	 */
	public long send(String mobile, String message) {
		Logger.log(Logger.LogType.DEBUG, "SMS (ikke sendt) til " + mobile + ": " + message);
		return 0;
	}
}

// Stand-in for the chat cloud SDK (com.easemob): the error codes its stand-in reports.
package com.easemob;

public class EMError {

	/** the account signed in on another client, this one was signed out */
	public static final int CONNECTION_CONFLICT = 1;
	/** the account was removed from the chat service */
	public static final int USER_REMOVED = 2;
	/** a message was sent with no signed-in user or no receiver */
	public static final int NOT_SIGNED_IN = 3;
}

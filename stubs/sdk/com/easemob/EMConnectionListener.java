// Stand-in for the chat cloud SDK (com.easemob): told when the client's connection comes or goes.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	/** error: EMError.CONNECTION_CONFLICT or EMError.USER_REMOVED */
	void onDisconnected(int error);
}

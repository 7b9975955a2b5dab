// Stand-in for the app runtime's type runtime.NetworkStateListener (not this project's code): told
// when the network comes and goes.
package runtime;

public interface NetworkStateListener {
	void onConnected();

	void onDisconnected();
}

/*
 * Lazily created singleton that holds this client's connectivity state. init must run first: it
 * stores the ConnectivityManager and the listener. Where NetworkSelectionHandler.isOSSupported()
 * is true, init also builds and starts a handler for the allowed network types.
 * refreshNetworkConnectionState hands the work to that handler, or calls the listener directly
 * when there is none. refreshNetworkMap records each network that has internet capability, keyed
 * by its type. The getters and setters let other classes read and write the current and old bound
 * network, the active network info and the bound handle.
 */
package com.meldevo.oblafen.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.HashMap;

@SuppressLint("NewApi")
public class NetworkSelectionManager {

	/**
	 * Added to ALLOWED_NETWORKS beside the ConnectivityManager mobile and Wi-Fi types, so it must
	 * be in the same int type space.
	 */
	public static final int TYPE_PROXY = 16;

	/**
	 * Given to NetworkSelectionHandler only when the OS is supported; unused otherwise.
	 */
	private static final int[] ALLOWED_NETWORKS = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI,
			TYPE_PROXY };

	private String TAG = "NetworkSelectionManager";

	private static NetworkSelectionManager networkSelectionManager;

	private ConnectivityManager connectivityManager;
	private NetworkSelectionHandler networkSelectionHandler;
	private NetworkInfo currentActiveNetworkInfo;
	private NetworkInfo oldActiveNetworkInfo;
	private NetworkSelectionManager$Listener listener;
	private Network currentBoundNetwork;
	private Network oldBoundNetwork;
	private long boundNetworkHandle;
	private HashMap<Integer, Network> allNetworksMap = new HashMap<>();
	private OblafenClientImpl oblafenClient;

	/**
	 * Creates the single shared instance on the first call; every caller gets that same instance,
	 * which still needs init before use.
	 */
	public static NetworkSelectionManager getInstance(){
		if(networkSelectionManager==null){
			networkSelectionManager=new NetworkSelectionManager();
		}
		return networkSelectionManager;
	}

	public void init(Context context, OblafenClientImpl oblafenClient,
			NetworkSelectionManager$Listener listener) {
		Log.logToSinks(TAG, ": init");
		this.oblafenClient = oblafenClient;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.listener = listener;

		// On an unsupported OS the handler stays null, which sends refreshNetworkConnectionState
		// down its listener fallback.
		if (NetworkSelectionHandler.isOSSupported()) {
			networkSelectionHandler = new NetworkSelectionHandler(oblafenClient,
					ALLOWED_NETWORKS);
			networkSelectionHandler.init();
		}

	}

	public void refreshNetworkConnectionState() {
		Log.log(TAG, ": refreshNetworkConnectionState");
		if (networkSelectionHandler != null) {
			networkSelectionHandler.refreshNetworkConnectionState(-1);
		} else {
			Log.log(TAG, ": refreshNetworkConnectionState: old OS or invalid OS, so trigger refreshNetworkAccess");
			// Needs init to have set listener; called before init, this throws.
			listener.refreshNetworkAccess();
		}

	}

	public void triggerRefreshNetworkAccess(NetworkInfo networkInfo) {
		Log.logToSinks(TAG, ": triggerRefreshNetworkAccess: networkInfo=", networkInfo);
		// A null networkInfo clears boundNetworkHandle to 0 before the refresh. A non-null one
		// keeps whatever setBoundNetworkHandle stored last.
		if(networkInfo==null){
			boundNetworkHandle=0;
		}
		Log.log(TAG, ": triggerRefreshNetworkAccess: boundNetworkHandle=", boundNetworkHandle);
		// Any Throwable from the listener is printed and swallowed, so the caller never sees it.
		try {
			listener.refreshNetworkAccess();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public NetworkInfo getCurrentNetworkInfo(){
		Log.log(TAG, ": getCurrentNetworkInfo: connectivityManager=", connectivityManager);

		NetworkInfo currentNetworkInfo;
		// Before init, connectivityManager is null, and this returns null instead of throwing.
		if (connectivityManager!=null) {
			currentNetworkInfo = connectivityManager.getActiveNetworkInfo();

		} else {
			Log.log(TAG, ": getCurrentNetworkInfo: no active network detectable");
			currentNetworkInfo = null;
		}
		Log.log(TAG, ": getCurrentNetworkInfo: currentNetworkInfo=", currentNetworkInfo);
		return currentNetworkInfo;

	}

	/**
	 * Entries are only added or overwritten, never removed. A network that goes away stays in the
	 * map until another network of its type replaces it. connectivityManager is used without a
	 * null check, so init must come first.
	 */
	public  void refreshNetworkMap(){
		for (Network network : connectivityManager
				.getAllNetworks()) {
			NetworkInfo networkInfo = connectivityManager
					.getNetworkInfo(network);
			NetworkCapabilities networkCapabilities = connectivityManager
					.getNetworkCapabilities(network);
			Log.log(TAG, ": refreshNetworkMap: network=", network, ", networkInfo=", networkInfo,
					" networkCapabilities=", networkCapabilities);
			// Skips any network whose info or capabilities come back null, and any without
			// internet capability.
			if (networkInfo != null && networkCapabilities != null
					&& networkCapabilities.hasCapability(
					NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
				int type = networkInfo.getType();
				Log.log(TAG, ": refreshNetworkMap: type=", type);

				// Keyed by type: with two internet-capable Wi-Fi networks, the one later in
				// getAllNetworks() replaces the earlier.
				allNetworksMap.put(type,
						network);
			}
		}
		Log.log(TAG, ": refreshNetworkMap: allNetworksMap=", allNetworksMap);
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers also change this manager's
	 * state.
	 */
	public HashMap<Integer, Network> getAllNetworksMap() {
		return allNetworksMap;
	}

	public NetworkSelectionHandler getNetworkSelectionHandler() {
		return networkSelectionHandler;
	}

	public void setNetworkSelectionHandler(
			NetworkSelectionHandler networkSelectionHandler) {
		this.networkSelectionHandler = networkSelectionHandler;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	public Network getCurrentBoundNetwork() {
		return currentBoundNetwork;
	}

	public void setCurrentBoundNetwork(Network currentBoundNetwork) {
		this.currentBoundNetwork = currentBoundNetwork;
	}

	public NetworkInfo getCurrentActiveNetworkInfo() {
		return currentActiveNetworkInfo;
	}

	public void setCurrentActiveNetworkInfo(
			NetworkInfo currentActiveNetworkInfo) {
		this.currentActiveNetworkInfo = currentActiveNetworkInfo;
	}

	public Network getOldBoundNetwork() {
		return oldBoundNetwork;
	}

	public void setOldBoundNetwork(Network oldBoundNetwork) {
		this.oldBoundNetwork = oldBoundNetwork;
	}

	public NetworkInfo getOldActiveNetworkInfo() {
		return oldActiveNetworkInfo;
	}

	public void setOldActiveNetworkInfo(NetworkInfo oldActiveNetworkInfo) {
		this.oldActiveNetworkInfo = oldActiveNetworkInfo;
	}

	public long getBoundNetworkHandle() {
		return boundNetworkHandle;
	}

	public void setBoundNetworkHandle(long boundNetworkHandle) {
		this.boundNetworkHandle = boundNetworkHandle;
	}

}

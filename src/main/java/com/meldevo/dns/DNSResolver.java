/*
 * Supplies DNS server addresses to native code through the static getDNSIPAddress callback, backed
 * by a single instance that init creates from the first context it receives. Loading the class
 * runs nativeInit. On Android 8.0 and later the servers come from the active network's link
 * properties. On older versions they are read by reflection from system properties: first the
 * default net.dns entries, then, if none were found, the per-interface entries for each name in
 * lastKnownProxyArray. Two config flags from the service client can shuffle the lookup order and
 * allow the default entries on cellular.
 */
package com.meldevo.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DNSResolver {
	private static final String TAG = "DNSResolver";

	private static DNSResolver instance = null;

	private Context context;

	static {
		nativeInit();
	}

	/**
	 * Later calls are ignored, so the context given first is the one used for every lookup.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new DNSResolver(context);
		}
	}

	private DNSResolver(Context context) {
		this.context = context;
	}

	private String[] getDNSIPAddresses(boolean isCellularFlag, String[] lastKnownProxyArray) {
		Log.log(TAG, ": getDNSIPAddresses: useCellular=", isCellularFlag);
		// Stays empty when no network is connected, no servers are listed, or the reflective
		// lookup throws.
		String[] result = {};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.log(TAG, ": getDNSIPAddresses: with connectivity manager");
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			List<String> resultList = new ArrayList<>();
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			Log.log(TAG, ": getDNSIPAddresses: with connectivity manager: activeNetworkInfo=", activeNetwork);
			// On this path isCellularFlag and lastKnownProxyArray are not used; only the active
			// network is consulted.
			if(activeNetwork != null && activeNetwork.isConnected()) {
				LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
				Log.log(TAG, ": getDNSIPAddresses: with connectivity manager: linkProperties=", linkProperties);
				if (linkProperties != null) {
					for (InetAddress inetAddress : linkProperties.getDnsServers()) {
						if (!TextUtils.isEmpty(inetAddress.getHostAddress())) {
							Log.log(TAG, ": getDNSIPAddresses: adding host address=",inetAddress.getHostAddress());
							resultList.add(inetAddress.getHostAddress());
						}
					}
				}
			}

			result = resultList.toArray(new String[resultList.size()]);
		} else {
			Log.log(TAG, ": getDNSIPAddresses: with SystemProperties");
			try {
				List<String> servers = new ArrayList<>();
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				List<String> indexes = Arrays.asList("1", "2", "3", "4");
				// Shuffling reorders the list in place, changing which server is tried first;
				// without the flag the order is 1 to 4.
				if (isConfigSet("DNS.Android.Random")) {
					Collections.shuffle(indexes);
				}

				boolean ignoreCellularFlag = isConfigSet("DNS.Android.ignoreCellularFlag.DefaultDnsEntry");
				// The default entries are read only off cellular, unless the ignore flag is set.
				if (!isCellularFlag || ignoreCellularFlag) {
					for (String index : indexes) {
						String dnsKey = "net.dns" + index;
						String dnsServer = (String)get.invoke(null, dnsKey);
						if (!TextUtils.isEmpty(dnsServer)) {
							Log.log(TAG, ": getDNSIPAddresses: adding host address=", dnsServer);
							servers.add(dnsServer);
						}
					}
				}

				Log.log(TAG, ": getDNSIPAddresses: servers.size=", servers.size());
				if (servers.size() == 0) {
					for (String proxy : lastKnownProxyArray) {
						for (String index : indexes) {
							// For a name P the keys are net.P.dns1 to net.P.dns4, and any address
							// ending in ".0" is skipped.
							String dnsServer = (String)get.invoke(null, "net." + proxy + ".dns" + index);
							if (!TextUtils.isEmpty(dnsServer) && !dnsServer.endsWith(".0")) {
								Log.log(TAG, ": getDNSIPAddresses: adding host address=", dnsServer);
								servers.add(dnsServer);
							}
						}
					}
				}

				// Any exception above skips this assignment, so servers found before the failure
				// are discarded and the empty array is returned.
				result = servers.toArray(new String[servers.size()]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.log(TAG, ": getDNSIPAddresses: dnsAddress=", result);
		return result;
	}

	private boolean isConfigSet(String configKey) {
		// True only when the client exists and the value is exactly "1"; with no client every flag
		// reads as off.
		return ServiceLocator.getOblafenClient() != null && TextUtils.equals(ServiceLocator.getOblafenClient().getConfig(configKey), "1");
	}

	// called from native code
	private static String[] getDNSIPAddress(boolean isCellularFlag, String[] lastKnownProxyArray) {
		Log.log(TAG, ": getDNSIPAddress");
		// init must have run first, since instance is otherwise null.
		String[] dnsServers = instance.getDNSIPAddresses(isCellularFlag, lastKnownProxyArray);
		for (int i = 0, n = dnsServers.length; i < n; ++i) {
			Log.log(TAG, ": getDNSIPAddress: address=", dnsServers[i]);
		}

		return dnsServers;
	}

	private static native void nativeInit();
}

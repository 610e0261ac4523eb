package oblafen.config;

import android.content.Context;
import android.content.res.Resources;

import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one named set of string settings, filled from a JSON resource and read back by key;
 * derived stack keys are added on each getValues call.
 */
public class NetworkConfig {
	
	/**
	 * Hashtable rejects null keys and values, so every put here throws if handed a null.
	 */
	public final Hashtable<String, String> values = new Hashtable<String, String>();
	
	// The name of this configuration
    public String name;
    
    // The name of the raw resource holding the JSON configuration
    public String resourceName;
    
    public String sourcePath;

    // basic parameters determining the actions to take at startup
    // source is a resource (ie. compiled into APK)
    public boolean loadResource;
    // source is a file in some path
    public boolean loadDirectory;
    
    public boolean reloadOnChange;
    
    public boolean verbose;
    
    public boolean enabled;

    public NetworkConfig() {
    }

    public void setValue(final String name, final String value) {
        values.put(name, value);
    }

    public void removeValue(final String name) {
        values.remove(name);
    }    
    
    /**
     * Each call rewrites the derived keys from the current values, so they follow later setValue
     * calls; the returned table is the live map, not a copy.
     */
    public Hashtable<String, String> getValues() {
    	applyLegacyKeys(); // add the derived values
    	return values;
    }
    
    public String getValue(final String key) {
        return values.get(key);
    }
    
    /**
     * True only for "true" in any case; a missing key, "1" or "yes" all give false.
     */
    public boolean getBoolean(final String key) {
    	return "true".equalsIgnoreCase(getValue(key));
    }
    
    /**
     * Returns the default both when the key is absent and when the value is not a plain integer,
     * e.g. "12" gives 12 but "12ms" gives the default.
     */
    public int getInt(final String key, final int defaultValue) {
    	String value = getValue(key);
    	if (value == null) {
    		return defaultValue;
    	}
    	try {
    		return Integer.parseInt(value);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return defaultValue;
    }
    
    /**
     * copies the configured values to the key names the stack expects
     */
    private void applyLegacyKeys() {
    	// Each source key is copied only when present, so a derived key left by an earlier call is
    	// not removed when its source goes away.
    	String val = getValue("oblafen_xdms");
		if (val != null) values.put("XDMS.Host", val);
		val = getValue("oblafen_avatar_repository_url");
		if (val != null) values.put("Avatar.PublishURL", val);
		val = getValue("oblafen_nab_base_url");
		if (val != null) values.put("NAB.URL", val);
		val = getValue("oblafen_snas_base_url");
		if (val != null) values.put("snas.url", val);
		val = getValue("corg-breakout");
	    if (val != null) values.put("CORG.BreakoutURI", val);	 
	    val = getValue("IM_USE_REPORTS");
	    if (val != null) values.put("MSRP.Chat.Report", val);
	    
	    // Always writes Wavein.agc as "1" or "0", overwriting a "true" value with "1"; a second
	    // call reads "1" as true and keeps it.
	    if (getBoolean("Wavein.agc") || "1".equals(getValue("Wavein.agc"))) { 
	    	values.put("Wavein.agc", "1"); 
	    }
	    else {
	    	values.put("Wavein.agc", "0");
	    }
	    
	    // only known codec names are passed on, anything else falls back to H264
    	val = getValue("oblafen_videocall_codec"); 
        Log.logToSinks("NetworkConfig: videoCodec=", val);
        if ("H263".equals(val)) { 
        	val = "H263"; 
        }
        else if ("H264".equals(val)) { 
        	val = "H264"; 
        }
        else if ("VP8".equals(val)) {
            val = "VP8";
        }
        else {
            	val = "H264"; // default
            	setValue("oblafen_videocall_codec", "H264");
        }
        values.put("MediaDialog.PreferredVideoCodec", val);
    }

    /**
     * read whole input into string then interpret the string as JSON
     * to fill out the settings.
     */
    private void loadFromResource(Context context) throws IOException {
        Log.logToSinks("NetworkConfig: loadDocumentFromResource: resName=", resourceName);
        Resources res = context.getResources();
        // getIdentifier returns 0 when no raw resource has this name, which is turned into an
        // IOException below.
        int resourceId = res.getIdentifier(this.resourceName, "raw", context.getPackageName());
        Log.logToSinks("NetworkConfig: loadDocumentFromResource: resName=", resourceName, ", resId=", resourceId);
        if (resourceId <= 0) {
            throw new java.io.IOException("NetworkConfig: loadDocumentFromResource: config resource not found");
        }
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            inputStream = res.openRawResource(resourceId);
            baos = new ByteArrayOutputStream();
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // The loop starts with bytesRead 0 so the first pass only reads; it stops when read
            // returns -1 at end of stream.
            while (bytesRead > -1) {
                if (bytesRead > 0) baos.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
            }
            // Decodes with the platform default charset.
            String json = new String(baos.toByteArray());
            JSONObject jo = new JSONObject(json);
            // The raw JSON is stored only after every key has been applied, so a parse or apply
            // failure leaves the store unchanged.
            applyJsonSettings(jo);

            // keep the raw JSON in the settings store
            SettingsStore store = SettingsStore.getInstance();
            store.putString("SETTING_NETWORK_CONFIG", json);
            store.commit();
        }
        catch (JSONException jsonExc) {
            throw new java.io.IOException("NetworkConfig: loadDocumentFromResource: Failed to parse JSON");
        }
        finally {
            if (inputStream != null) inputStream.close();
            if (baos != null) baos.close();
        }
    }

    /**
     * Only the resource source loads anything; with neither flag set the values are left as they
     * are.
     */
    public void loadSettings(final Context context) throws IOException {
        Log.logToSinks("NetworkConfig: fetchSettingsFromServer: name=", name, ", loadResource=", loadResource, ", loadDirectory=", loadDirectory);
        if (loadResource) {
             loadFromResource(context);
        }
        else if (loadDirectory) {
            // nothing is loaded from a directory
        }
    }

    /**
     * Known JSON keys are renamed to their oblafen_ names; rcs_e must be a nested object and its
     * keys are stored upper-cased; every other key is stored under its own name.
     */
    public void applyJsonSettings(final JSONObject jsonObject) throws JSONException {
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String sKey = iter.next();
            if ("proxy".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_proxy");
                continue;
            }
            if ("domain".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_domain");
                continue;
            }
            // copy value from one key to another
            if ("avatars".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_avatar_repository_url");
                continue;
            }
            // copy value from one key to another
            if ("rtmp".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_rtmp"); 
                continue;
            }
            // copy value from one key to another
            if ("rtmpt".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_rtmpt");
                continue;
            }
            // copy value from one key to another
            if ("snas".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_snas_base_url");
                continue;                
            } 
            if ("nab".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_nab_base_url");
                continue;
            }
            if ("beammeto".equals(sKey)) {
                copyJsonValue(jsonObject, sKey, "oblafen_beam_base_url");
                continue;
            }   
            if ("xdms".equals(sKey)) {
                // copy value from one key to another
                copyJsonValue(jsonObject, sKey, "oblafen_xdms");
                continue;
            }      
            if ("voicemail".equals(sKey)) {
                // copy value from one key to another
                copyJsonValue(jsonObject, sKey, "oblafen_voicemail");
                continue;
            }      
            if ("videocast".equals(sKey)) {
                // copy value from one key to another
                copyJsonValue(jsonObject, sKey, "oblafen_videocast");
                continue;
            }
            // Never reached, because the identical check above already continues.
            if ("videocast".equals(sKey)) {
                // copy value from one key to another
                copyJsonValue(jsonObject, sKey, "oblafen_videocast");
                continue;
            }
            if ("corg_breakout".equals(sKey)) {
                // copy value from one key to another
                copyJsonValue(jsonObject, sKey, "corg-breakout");
                continue;
            }
            if ("rcs_e".equals(sKey)) {
                // Throws JSONException if rcs_e is not an object, which aborts the whole apply.
                JSONObject c = jsonObject.getJSONObject(sKey);
                applyRcsSettings(c);
                continue;
            }
            try {
                // getString turns numbers and booleans into text, so 5 is stored as "5"; failures
                // for a key are logged and that key is skipped.
                String value = jsonObject.getString(sKey);
                // Turns an escaped quote \" into a plain quote.
                if (value != null) value = value.replace("\\\"", "\"");
                setValue(sKey, value);
            }
            catch (Exception exc) {
                exc.printStackTrace();            
            }
        }        
    }

    /**
     * Does nothing when fromKey is absent, so toKey keeps any earlier value.
     */
    private void copyJsonValue(final JSONObject jo, final String fromKey, final String toKey) throws JSONException {
        if (jo.has(fromKey)) {
            String val = jo.getString(fromKey);
            if (val != null) val = val.replace("\\\"", "\"");
            Log.logToSinks("SettingsController: fetched from server: ", toKey, "=", val);
            setValue(toKey, val);
        }
    }

    private void applyRcsSettings(final JSONObject jo) throws JSONException {
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Upper-casing uses the default locale; two keys differing only by case end up on one
            // key, the last one read winning.
            String keyUpper = key.toUpperCase();
            String val = jo.getString(key);
            if (val != null) val = val.replace("\\\"", "\"");
            setValue(keyUpper, val);
        }
    }
    
    public void dump() {
    	Log.logToSinks("NetworkConfig: ------- ", name, " ----------");
        Set<Map.Entry<String, String>> nvs = values.entrySet();
        for (Map.Entry<String, String> nv : nvs) {
        	Log.logToSinks("NetworkConfig: ", nv.getKey(), "=", nv.getValue());
        }
        Log.logToSinks("NetworkConfig: -----------------");    	
    }

    // The calls under the names the startup task uses.
    public void put(final String name, final String value) {
        setValue(name, value);
    }

    public String get(final String key) {
        return getValue(key);
    }

    public void remove(final String name) {
        removeValue(name);
    }
}

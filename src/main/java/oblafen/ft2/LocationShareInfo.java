/*
 * Holds one shared location and moves it through three forms. A Parcel is written by writeToParcel
 * and read by readFromParcel in matching order. A JSON text is written by toString and read by
 * parseJson, and a HistoryEntry holds that JSON in its content. remoteDisplayName is set only from
 * history and is not parcelled.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.history.HistoryEntry;

import org.json.JSONObject;

public class LocationShareInfo implements Parcelable, Serializable {

	public String remoteUri;
	public String remoteDisplayName;
	public String place;
	public double lat;
	public double lng;
	public double accuracy;
	public String msgId;

	public LocationShareInfo() {
	}

	/**
	 * remoteDisplayName is left null here.
	 */
	public LocationShareInfo(String msgId, String remoteUri,  String place, double lat, double lng, double accuracy) {
		this.msgId = msgId;
		this.remoteUri = remoteUri;
		this.place = place;
		this.lat = lat;
		this.lng = lng;
		this.accuracy = accuracy;
		Log.logToSinks("LocationShareInfo: LocationShareInfo: remote: ", this.remoteUri, " place: ", this.place, " lat: ", Double.valueOf(this.lat), " lng: ", Double.valueOf(this.lng));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remoteUri);
		dest.writeString(place);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeDouble(accuracy);
		dest.writeString(msgId);
	}

	/**
	 * Reads in the order writeToParcel writes; remoteDisplayName is not carried and keeps its
	 * current value.
	 */
	public void readFromParcel(Parcel in) {
		remoteUri = in.readString();
		place = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
		accuracy = in.readDouble();
		msgId = in.readString();
	}

	public static final Parcelable.Creator<LocationShareInfo> CREATOR = new LocationShareInfoCreator();

	/**
	 * Any failure is caught and the method returns null. This covers a null entry, and content
	 * parseJson can't read, where parseJson returns null and the next line throws.
	 */
	public static LocationShareInfo fromHistoryEntry(HistoryEntry entry) {
		LocationShareInfo i = null;
		try {
			i = parseJson(entry.content);
			i.remoteUri = entry.remoteUri;
			i.remoteDisplayName = entry.remoteDisplayName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Returns null for text that isn't a JSON object, or whose coordinate lacks a numeric lat or
	 * lon. Without a coordinate key it returns an object with lat, lng and accuracy all 0; with
	 * one, accuracy is set to 100 and lng comes from the lon key.
	 */
	public static LocationShareInfo parseJson(String json) {
		try {
			JSONObject t = new JSONObject(json);
			LocationShareInfo res = new LocationShareInfo();
			if (t.has("coordinate")) {
				JSONObject coord = t.getJSONObject("coordinate");
				res.lat = coord.getDouble("lat");
				res.lng = coord.getDouble("lon");
				if (coord.has("place"))
					res.place = coord.getString("place");
				res.accuracy = 100;
				Log.log("LocationShareInfo: parse: LocationShareInfo = ", coord.toString(), " this.lat =", res.lat, " this.lng=", res.lng);
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the JSON that parseJson reads. A null place is written as the text "null" in quotes,
	 * and quotes inside place are escaped.
	 */
	public String toString() {
		StringBuilder b = new StringBuilder(100);
		b.append("{\n");
		b.append("\"coordinate\":{\n");
		b.append("\"place\": ");
		b.append(JSONObject.quote(String.valueOf(place)));
		b.append(",\n");
		b.append("\"lat\": ");
		b.append(lat);
		b.append(",\n");
		b.append("\"lon\": ");
		b.append(lng);
		b.append("\n");
		b.append("}\n}");
		Log.log("LocationShareInfo: toString: LocationShareInfo = ", b.toString(), " this.lat =", lat, " this.lng=", lng);
		return b.toString();
	}
}

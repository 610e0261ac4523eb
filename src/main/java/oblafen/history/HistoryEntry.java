/*
 * Carries one history entry: its remote party, up to seven content strings, timestamps, and three
 * independent bit sets (extraFlags, imdnFlags and dispositionFlags). Each bit set is tested by a
 * has...Flag method that returns true when any bit of the given mask is set. Entry types are small
 * ints assigned in declaration order. writeToParcel sends a fixed subset of the fields, in a fixed
 * order, to HistoryEntryCreator. Resumable entries keep their state in content6, which isResumable
 * and getResumableOffset read.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HistoryEntry implements Parcelable {
	public String remoteUri;
	public String remoteDisplayName;
	public String content;
	public String content2;
	public String content3;
	public String content4;
	public String content5;
	public String content6;
	public String content7;
	public String messageId;
	public long timestamp;
	public boolean outgoing = true;
	public Object attachment;
	public int type;
	public int errorCode = -1;
	public boolean visible = true;
	public boolean pending;
	public int extraFlags = 0;
	public int imdnFlags = 0;
	public int dispositionFlags = 0;
	public long rowId = -1;
	public boolean processed = false;

	public String label;
	public String localIdentifier;

	// Stored in the call_id and init_gm_id columns only; they do not cross the binder.
	public String callId;
	public String initGmId;

	// The server's send time of a chat message and a timestamp header kept as text; both hold
	// milliseconds as text when set.
	public String networkTimestamp;
	public String timestampText;

	public HistoryEntry() {
	}

	/**
	 * Stores the given id in content, not in messageId, and takes the timestamp at construction.
	 */
	public HistoryEntry(String pOutgoingMessageId, int pOutgoingType) {
		timestamp = System.currentTimeMillis();
		content = pOutgoingMessageId;
		type = pOutgoingType;
	}

	public void addExtraFlags(int flag) {
		// Bits only accumulate; nothing in this class clears one.
		extraFlags |= flag;
	}

	public boolean hasExtraFlag(int flag) {
		// True when any bit of the mask is set. For example, with extraFlags 0x10,
		// hasExtraFlag(0x30) is true.
		return (flag & extraFlags) != 0;
	}

	public boolean hasDispositionFlag(int flag) {
		return (flag & dispositionFlags) != 0;
	}

	// Flag bit values
	public static int flagCounter;
	/**
	 * These bit values are static but not final, so they are not compile-time constants. The
	 * aliases below copy them at class initialization.
	 */
	public static int FLAG_1 = 1;
	public static int FLAG_2 = 2;
	public static int FLAG_16 = 16;
	public static int FLAG_128 = 128;
	public static int FLAG_2048 = 2048;
	public static int FLAG_4096 = 4096;
	public static int FLAG_65536 = 65536;

	public static int FLAG_8192 = 8192;
	public static int FLAG_16384 = 16384;
	public static int FLAG_32768 = 32768;
	public static int FLAG_131072 = 131072;

	/**
	 * Starts at 0 and is incremented once per TYPE_* initializer. Static initializers run in
	 * textual order, so TYPE_0 to TYPE_14 get 0 to 14 and this field ends at 15. Inserting or
	 * moving a TYPE_* line renumbers every type after it, which changes the ints written to
	 * parcels. Because the values come from an expression, the TYPE_* fields are not compile-time
	 * constants and cannot label switch cases.
	 */
	public static int nextOrdinal;

	// Entry type ordinals, assigned in declaration order
	public static final int TYPE_0 = nextOrdinal++;
	public static final int TYPE_1 = nextOrdinal++;
	public static final int TYPE_2 = nextOrdinal++;
	public static final int TYPE_3 = nextOrdinal++;
	public static final int TYPE_4 = nextOrdinal++;
	public static final int TYPE_5 = nextOrdinal++;
	public static final int TYPE_6 = nextOrdinal++;
	public static final int TYPE_7 = nextOrdinal++;
	public static final int TYPE_8 = nextOrdinal++;
	public static final int TYPE_9 = nextOrdinal++;
	public static final int TYPE_10 = nextOrdinal++;
	public static final int TYPE_11 = nextOrdinal++;
	public static final int TYPE_12 = nextOrdinal++;
	public static final int TYPE_13 = nextOrdinal++;
	public static final int TYPE_14 = nextOrdinal++;

	// Names of the imdn bits (see the IMDN_* notes where the rows are drawn).
	public static final int FLAG_NONE = 0;
	/**
	 * FLAG_DELIVERED and STATUS_DELIVERED share bit 1, and DISPLAYED and STATUS_DISPLAYED share
	 * bit 128, so either name tests the same bit.
	 */
	public static final int FLAG_DELIVERED = FLAG_1;
	public static final int FLAG_STORED = FLAG_16;
	public static final int DISPLAYED = FLAG_128;
	public static final int STATUS_DELIVERED = FLAG_1;
	public static final int STATUS_DISPLAYED = FLAG_128;
	public static final int STATUS_SENDING = FLAG_2048;
	/**
	 * Bit 20, value 1048576, which is above every FLAG_* value declared here.
	 */
	public static final int STATUS_REVOKED = 1 << 20;

	// Bits of extraFlags: 4 marks a missed call, 0x400 incoming junk.
	public static final int EXTRA_MISSED = 4;
	public static final int FLAG_SMS_OVER_IP = 0x10;
	public static final int FLAG_SMSOIP_SUCCESS = 0x20;
	public static final int FLAG_SMSOIP_FAILED = 0x40;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match HistoryEntryCreator's reads, and booleans are written as the
		// ints 1 or 0. attachment, processed, label, localIdentifier, callId and initGmId are not
		// written, so a reader of this parcel gets none of them.
		dest.writeString(remoteUri);
		dest.writeString(remoteDisplayName);
		dest.writeInt(type);
		dest.writeInt(outgoing ? 1 : 0);

		dest.writeString(content);
		dest.writeString(content2);
		dest.writeString(content3);
		dest.writeString(content4);
		dest.writeString(content5);
		dest.writeString(content6);
		dest.writeString(content7);

		dest.writeString(messageId);

		dest.writeLong(timestamp);

		dest.writeInt(visible ? 1 : 0);

		dest.writeInt(extraFlags);
		dest.writeInt(imdnFlags);
		dest.writeInt(dispositionFlags);
		dest.writeInt(errorCode);
		dest.writeLong(rowId);
		dest.writeInt(pending ? 1 : 0);
		dest.writeString(networkTimestamp);
		dest.writeString(timestampText);
	}

	public static final Parcelable.Creator<HistoryEntry> CREATOR = new HistoryEntryCreator();

	public boolean isResumable() {
		// Requires both TYPE_8 and the "resumable" prefix; the same prefix on any other type does
		// not count as resumable.
		if (type == TYPE_8 && content6 != null
				&& content6.startsWith("resumable")) {
			return true;
		}
		return false;
	}

	// content6 holds "resumable" followed by the offset
	public int getResumableOffset() {
		try {
			if (type == TYPE_8 && content6 != null
					&& content6.startsWith("resumable")) {
				// Worked cases: "resumable1024" gives 1024, "resumable" alone gives 0, and
				// "resumableabc" fails to parse and also gives 0. A result of 0 therefore cannot
				// be told apart from a malformed value.
				String offsetSplit = content6
						.substring("resumable".length());
				if (offsetSplit != null && offsetSplit.length() > 0) {
					return Integer.parseInt(offsetSplit);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Leaves out type, errorCode, visible, pending, the text timestamps and label.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[ HistoryEntry: ");
		builder.append("rowId = ").append(rowId);
		builder.append(" msgId = ").append(messageId);
		builder.append(", isOutgoing = ").append(outgoing);
		builder.append(", extra = ").append(extraFlags);
		builder.append(", imdn = ").append(imdnFlags);
		builder.append(", dispositionFlags=").append(dispositionFlags);
		builder.append(", timestamp = ").append(timestamp);
		builder.append(", remoteUri = ").append(remoteUri);
		builder.append(", content = ").append(content).append(", content2 = ").append(content2)
				.append(", content3 = ").append(content3)
				.append(", content4 = ").append(content4)
				.append(", content5 = ").append(content5)
				.append(", content6 = ").append(content6)
				.append(", content7 = ").append(content7).append("]");
		return builder.toString();
	}

	public boolean hasContent2() {
		return !TextUtils.isEmpty(content2);
	}

	public boolean hasImdnFlag(int flag) {
		return (flag & imdnFlags) != 0;
	}

	public boolean hasStatus(int flag) {
		return hasImdnFlag(flag);
	}

	/**
	 * Disposition notifications the sender asked for: 2 delivery, 8 display.
	 */
	public boolean hasFlag(int flag) {
		return hasDispositionFlag(flag);
	}

	/**
	 * Group rows carry their session id in content2; one-to-one rows leave it empty.
	 */
	public boolean isGroupChat() {
		return hasContent2();
	}
}

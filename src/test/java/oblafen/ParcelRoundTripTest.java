package oblafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import oblafen.ft2.FileTransferInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.ThumbnailsEntry;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SDK's Parcelables cross the binder between the service process and the UI: what the
 * writer puts in, the Creator reads back in the same order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // plain parcels: the app is not needed
public class ParcelRoundTripTest {

    private static <T> T roundTrip(Parcelable sent, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void endUserMessageKeepsEveryField() {
        EndUserMessage sent = new EndUserMessage();
        sent.id = "eum-7";
        sent.type = 0;
        sent.category = 2;
        sent.text = "Accept the new terms?";
        sent.title = "terms";
        sent.errorCode = 403;

        EndUserMessage got = roundTrip(sent, EndUserMessage.CREATOR);

        assertEquals("eum-7", got.id);
        assertEquals(0, got.type);
        assertEquals(2, got.category);
        assertEquals("Accept the new terms?", got.text);
        assertEquals("terms", got.title);
        assertEquals(403, got.errorCode);
    }

    @Test
    public void chatHistoryEntryKeepsMessageAndState() {
        HistoryEntry sent = new HistoryEntry();
        sent.remoteUri = "tel:+15550100";
        sent.remoteDisplayName = "Ann";
        sent.type = HistoryEntry.TYPE_8;
        sent.outgoing = false;
        sent.content = "hello";
        sent.content2 = "c2";
        sent.content6 = "resumable:10";
        sent.content7 = "c7";
        sent.messageId = "m-1";
        sent.timestamp = 1700000000123L;
        sent.visible = false;
        sent.extraFlags = HistoryEntry.FLAG_16;
        sent.imdnFlags = 3;
        sent.dispositionFlags = 5;
        sent.errorCode = 7;
        sent.rowId = 42;
        sent.pending = true;

        HistoryEntry got = roundTrip(sent, HistoryEntry.CREATOR);

        assertEquals("tel:+15550100", got.remoteUri);
        assertEquals("Ann", got.remoteDisplayName);
        assertEquals(HistoryEntry.TYPE_8, got.type);
        assertFalse(got.outgoing);
        assertEquals("hello", got.content);
        assertEquals("c2", got.content2);
        assertEquals("resumable:10", got.content6);
        assertEquals("c7", got.content7);
        assertEquals("m-1", got.messageId);
        assertEquals(1700000000123L, got.timestamp);
        assertFalse(got.visible);
        assertTrue(got.hasExtraFlag(HistoryEntry.FLAG_16));
        assertEquals(3, got.imdnFlags);
        assertEquals(5, got.dispositionFlags);
        assertEquals(7, got.errorCode);
        assertEquals(42, got.rowId);
        assertTrue(got.pending);
        assertTrue(got.isResumable());
    }

    @Test
    public void fileTransferThumbnailKeepsItsBytes() {
        ThumbnailsEntry sent = new ThumbnailsEntry();
        sent.id = 9;
        sent.sessionKey = "ft-1";
        sent.thumbnailType = 2;
        sent.thumbnailData = new byte[] {1, 2, 3, 4};
        sent.uri = "content://thumb/9";
        sent.title = "photo.jpg";
        sent.description = "holiday";

        ThumbnailsEntry got = roundTrip(sent, ThumbnailsEntry.CREATOR);

        assertEquals(9, got.id);
        assertEquals("ft-1", got.sessionKey);
        assertEquals(2, got.thumbnailType);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, got.thumbnailData);
        assertEquals("content://thumb/9", got.uri);
        assertEquals("photo.jpg", got.title);
        assertEquals("holiday", got.description);
    }

    @Test
    public void fileTransferWithoutThumbnailKeepsTheFieldsAfterIt() {
        FileTransferInfo sent = new FileTransferInfo("tel:+15550100", "/sdcard/doc.pdf", "ft-2");
        sent.toUri = "tel:+15550102";
        sent.isFromIMAP = true;
        sent.timeStamp = 1700000000555L;

        FileTransferInfo got = roundTrip(sent, FileTransferInfo.CREATOR);

        assertNull(got.thumb);
        assertEquals("tel:+15550102", got.toUri);
        assertTrue(got.isFromIMAP);
        assertEquals(1700000000555L, got.timeStamp);
    }

    @Test
    public void snasAlbumKeepsItsPhotos() {
        SnasPhoto photo = new SnasPhoto();
        photo.url = "http://snas.example/p1.jpg";
        SnasAlbum sent = new SnasAlbum();
        sent.title = "Trip";
        sent.photos = new ArrayList<SnasPhoto>(Arrays.asList(photo));

        SnasAlbum got = roundTrip(sent, SnasAlbum.CREATOR);

        assertEquals("Trip", got.title);
        assertEquals("http://snas.example/p1.jpg", got.photos.get(0).url);
    }

    @Test
    public void groupChatEntryKeepsSessionAndState() {
        GroupChatEntry sent = new GroupChatEntry();
        sent.rowId = 3;
        sent.remoteNumber = "+15550101";
        sent.remoteName = "Team";
        sent.sessionId = "gc-1";
        sent.isBroadcast = 1;
        sent.subject = "Lunch";
        sent.state = 4;
        sent.endReason = "left";
        sent.timestamp = 1700000000999L;

        GroupChatEntry got = roundTrip(sent, GroupChatEntry.CREATOR);

        assertEquals(3, got.rowId);
        assertEquals("+15550101", got.remoteNumber);
        assertEquals("Team", got.remoteName);
        assertEquals("gc-1", got.sessionId);
        assertEquals(1, got.isBroadcast);
        assertEquals("Lunch", got.subject);
        assertEquals(4, got.state);
        assertEquals("left", got.endReason);
        assertEquals(1700000000999L, got.timestamp);
    }
}

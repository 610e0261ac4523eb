package oblafen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's Parcelables cross the binder between the service process and the UI. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain parcel: the app is not needed
public class ParcelRoundTripTest {

    @Test
    public void endUserMessageKeepsEveryField() {
        EndUserMessage sent = new EndUserMessage();
        sent.id = "eum-7";
        sent.type = 0;
        sent.category = 2;
        sent.text = "Accept the new terms?";
        sent.title = "terms";
        sent.errorCode = 403;

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EndUserMessage got = EndUserMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("eum-7", got.id);
        assertEquals(0, got.type);
        assertEquals(2, got.category);
        assertEquals("Accept the new terms?", got.text);
        assertEquals("terms", got.title);
        assertEquals(403, got.errorCode);
    }
}

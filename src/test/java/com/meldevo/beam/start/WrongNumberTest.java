package com.meldevo.beam.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone number page refuses a number that is not valid for its country, with its message. */
@RunWith(RobolectricTestRunner.class)
public class WrongNumberTest {

    @Test
    public void wrongNumberShowsItsError() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Screens.open(Screens.launcher());
        Activity signIn = Screens.open(Screens.nextStarted());
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        View phonePage = Screens.passWelcomeAndPermissions(signIn);
        ((EditText) phonePage.findViewById(R.id.phone_number_prefix)).setText("44");
        ((EditText) phonePage.findViewById(R.id.phone_number_edit_text)).setText("12");
        phonePage.findViewById(R.id.submit_button).performClick();

        assertTrue(Screens.texts(Screens.showingDialog().getWindow().getDecorView())
                .contains(signIn.getString(R.string.dialog_number_not_valid)));
        assertTrue(pager.getCurrentItem() == 2);
    }
}

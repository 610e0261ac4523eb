/*
 * The UI-thread half of the profile refresh. It reads the current profile and fills the fragment's
 * avatar, name and phone views. The avatar is the profile bitmap, or an initials image when there
 * is none. The name is shown only when non-empty. The phone number comes from the local user URI
 * or the device, is formatted in national style, and has its first group coloured.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.MyProfile.Profile;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import oblafen.Uri;

class ProfileRefreshUiTask extends RunnableTask {
    final ProfileFragment screen;

    ProfileRefreshUiTask(ProfileFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        MyProfile myProfile = MyProfile.getInstance(BeamApp.getInstance());
        Profile profile = myProfile.getProfile();
        // A throwaway Contact carrying only the display name, used to draw an initials avatar.
        Contact me = new Contact();
        me.displayName = profile.getFullName();

        final Bitmap bitmap = profile.getAvatar();

        Log.log("ProfileVcardScreen: RefreshUIRunnable: doRun: name=", profile.getFullName(), ", avatar=", bitmap);
        if (bitmap == null) {
            screen.avatarView.setImageResource(R.drawable.avatar_b_default);
        } else {
            screen.avatarView.setImageBitmap(bitmap);
        }
        // When there is no avatar bitmap, the default drawable set just above is replaced by an
        // initials image built from the name. A real avatar is left as it is.
        if (profile != null && profile.getAvatar() == null) {
            Bitmap avatarBitmap = UiCommons.getContactAvatarWithInit(me, false);
            screen.avatarView.setImageBitmap(avatarBitmap);
        }

        if (!TextUtils.isEmpty(profile.getFullName())) {
            screen.nameView.setText(profile.getFullName());
            screen.nameView.setVisibility(View.VISIBLE);
        } else {
            screen.nameView.setVisibility(View.GONE);
        }
        String userUri = OblafenController.getInstance().getLocalUserUri();
        Uri oblafenUri = new Uri(userUri);
        // The number is taken from the local user URI first, and falls back to the device's own
        // number when that is empty.
        String phoneNo =  oblafenUri.getPhoneNumber();
        if(TextUtils.isEmpty(phoneNo)) {
            phoneNo = UiCommons.getDevicePhoneNumber(screen.getContext());
        }

        // A value containing "unknown", in any letter case, is treated as no number and hides the
        // phone view.
        if (!TextUtils.isEmpty(phoneNo) &&
            !phoneNo.toLowerCase().contains("unknown")){
            // The left-to-right mark keeps the number's digit order in right-to-left layouts.
            String phoneString = UiCommons.getLtrMark() + PhoneFormatter.format(screen.getActivity(), phoneNo, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            Spannable str_to_span = new SpannableString(phoneString);
            int color = screen.getActivity().getResources().getColor(R.color.skin_second_color);
            // The span runs from 0 to the length of the first space-separated part, and that part
            // includes the leading mark. For example, with mark + "030 1234", the mark and "030"
            // are coloured. A number with no space is left uncoloured.
            String[] phoneParts = phoneString.split(" ");
            // colour only the first part, and only when the number has more than one part
            if (phoneParts.length > 1) {
                str_to_span.setSpan(new ForegroundColorSpan(color), 0, phoneParts[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            screen.phoneView.setText(str_to_span, TextView.BufferType.SPANNABLE);
            screen.phoneView.setVisibility(View.VISIBLE);
        }else{
            screen.phoneView.setVisibility(View.GONE);

            // Forces the name view visible, even if it was hidden just above because the name was
            // empty.
            screen.nameView.setVisibility(View.VISIBLE);
        }
    }
}

package com.meldevo.beam;

/**
 * Ends the move of the capability area when the phone numbers are expanded: the area is left at the
 * target position the animation was heading for, the same end as when they are collapsed.
 */
class PhoneNumbersHideListener extends PhoneNumbersShowListener {

    PhoneNumbersHideListener(CallLogDetailFragment callLogDetailFragment, float targetY) {
        super(callLogDetailFragment, targetY);
    }
}

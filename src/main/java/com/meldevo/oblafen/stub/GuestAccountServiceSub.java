/*
 * Fakes guest referrals. Each refer call starts a new thread that waits two seconds and then
 * reports success to the given listener with the email address or number it was given. The
 * listener must be non-null. The threads are not tracked, so replies that are still pending arrive
 * even after terminate.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.RunnableTask;

import oblafen.guest.GuestAccountService;
import oblafen.guest.ReferListener;

public class GuestAccountServiceSub implements GuestAccountService {

    @Override
    public void referToEmail(final String email, final String senderName, final ReferListener listener) {
        new Thread(new RunnableTask() {

            @Override
            public void doRun() {
                try {
                    // An interrupt only cuts the wait short; success is still reported.
                    Thread.sleep(2000);
                } catch (InterruptedException ignore) {
                }
                listener.onReferSent(true, email);
            }
        }).start();
    }

    @Override
    public void referToSms(final String smsNumber, final String senderName, final ReferListener listener) {
        new Thread(new RunnableTask() {

            @Override
            public void doRun() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ignore) {
                }
                listener.onReferSent(true, smsNumber);
            }
        }).start();
    }

    @Override
    public void terminate() {
    }

    public String getName() {
        return "guestaccounts";
    }

    public int getState() {
        return 4;
    }
}

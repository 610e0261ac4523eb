package com.meldevo.beam;

/**
 * Posted by OtaAccessDialogActivity.handleOtaResult(true) 300 ms later: retries the sign in.
 */
class AutoRetryRunnable implements Runnable
{
    final OtaAccessDialogActivity activity;

    AutoRetryRunnable(OtaAccessDialogActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.resumeSignin();
    }
}

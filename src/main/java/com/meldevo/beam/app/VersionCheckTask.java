package com.meldevo.beam.app;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.OblafenClient;
import oblafen.utils.ClientVersion;

/**
 * The UI's version check, run once after a launch that needs sign-in: it reads the licence
 * result that the service's start-up got (its ClientVersion, through the binder) and reports a
 * version that may not run as a forced upgrade. With no result (the service not bound, or the
 * licence server refused or not reached) there is nothing to report here: start-up itself fails.
 */
public class VersionCheckTask extends RunnableTask
{
  private final String stackName;

  public VersionCheckTask(String stackName)
  {
    this.stackName = stackName;
  }

  @Override
  public void doRun()
  {
    OblafenClient client = OblafenController.getOblafenClient();
    ClientVersion version = client != null ? client.getClientVersion() : null;
    Log.logToSinks("VersionCheckTask: stack=", stackName, ", status=", version != null ? version.status : null);
    if (version != null && !version.isValid())
    {
      BeamApp.getInstance().onForceUpgrade(version.reason, version.url);
    }
  }
}

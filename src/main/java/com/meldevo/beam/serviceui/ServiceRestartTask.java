package com.meldevo.beam.serviceui;

import com.meldevo.utils.RunnableTask;

/**
 * Task posted with a short delay by RcsToggleClickListener; when run it signs the owning
 * listener's activity out of the service.
 */
class ServiceRestartTask extends RunnableTask {  final RcsToggleClickListener owner;  ServiceRestartTask(RcsToggleClickListener owner) {      this.owner = owner;  }  @Override  public void doRun(){      owner.activity.signOut();  }}

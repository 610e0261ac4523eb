/*
 * Wraps a name in a task whose run step does nothing.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.RunnableTask;

public class NamedTask extends RunnableTask
{
  private final String name;

  public NamedTask(String name)
  {
    this.name = name;
  }

  @Override
  public void doRun()
  {
  }
}

/*
 * Queues a vote check on the shared task dispatcher, passing itself so the task can reach the
 * activity and the notify handler.
 */
package com.mx.garralia;

import com.mx.braretro.TaskDispatcher;

final class NotifyPostRunnable
  implements Runnable
{
  final MxBrowserActivity activity;

  NotifyPostRunnable(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    TaskDispatcher.getInstance().execute(new VoteCheckTask(this, activity.getNotifyHandler()));
  }
}

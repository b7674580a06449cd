/*
 * Runs start-up work once the main message queue goes idle; returning false removes the handler
 * after this first run.
 */
package com.mx.garralia;

import android.os.MessageQueue;

import com.mx.garralia.tasks.MessageTask;
import com.mx.braretro.TaskDispatcher;

final class IdleInitHandler
  implements MessageQueue.IdleHandler
{
  final MxBrowserActivity activity;

  IdleInitHandler(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean queueIdle()
  {
    TaskDispatcher.getInstance().execute(new MessageTask(activity));
    MxBrowserActivity.trimCache(activity);
    MxBrowserActivity.applyDefaultOpenLinkType();
    return false;
  }
}

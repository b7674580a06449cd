/*
 * Background task that asks whether the vote prompt is due. When it is, the task opens the vote
 * dialog activity from the browser activity.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Handler;

import com.mx.braretro.BackgroundTask;

final class VoteCheckTask
  extends BackgroundTask
{
  final NotifyPostRunnable postRunnable;

  VoteCheckTask(NotifyPostRunnable postRunnable, Handler handler)
  {
    super(handler, 8388635);
    this.postRunnable = postRunnable;
  }
  
  @Override
  protected final void onExecute()
  {
    if (VoteDialogActivity.shouldShowVote(postRunnable.activity))
    {
      Intent intent = new Intent(postRunnable.activity, VoteDialogActivity.class);
      postRunnable.activity.startActivity(intent);
    }
  }
}

/*
 * Background thread that waits on the register screen, then starts FileManagerActivity and
 * finishes that screen. It waits until delayMillis has passed or enabled turns false.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;

import com.mirovik.star.filemanager.FileManagerActivity;

final class RegisterWaitThread extends Thread
{
  final RegisterActivity activity;

  RegisterWaitThread(RegisterActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      int elapsed = 0;
      // Wait in 100 ms steps until the delay has passed or waiting is switched off
      while (activity.enabled && elapsed < activity.delayMillis)
      {
        sleep(100);
        if (this.activity.enabled)
          elapsed += 100;
      }
    }
    catch (InterruptedException e)
    {
      // The finally block still runs after this return, so an interrupt cuts the wait short but
      // still opens the next screen.
      return;
    }
    finally
    {
      Intent intent = new Intent(this.activity.getBaseContext(), FileManagerActivity.class);
      this.activity.startActivity(intent);
      this.activity.finish();
    }
  }
}

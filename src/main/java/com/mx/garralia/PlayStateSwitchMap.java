/*
 * Table from each PlayState ordinal to a switch case number: STOP gets 1, PLAY gets 2, and any
 * other ordinal stays 0.
 */
package com.mx.garralia;

import com.mx.media.PlayState;

final class PlayStateSwitchMap
{
  static final int[] caseNumbers = new int[PlayState.values().length];
  
  static
  {
    // Catching NoSuchFieldError lets the table load even when a constant is missing from the
    // PlayState class at runtime.
    try
    {
      caseNumbers[PlayState.STOP.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      caseNumbers[PlayState.PLAY.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
  }
}

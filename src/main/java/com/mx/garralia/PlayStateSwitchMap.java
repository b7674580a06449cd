package com.mx.garralia;

import com.mx.media.PlayState;

/**
 * Maps PlayState ordinals to case numbers: STOP 1, PLAY 2, all others 0.
 */
final class PlayStateSwitchMap
{
  static final int[] $SwitchMap$com$mx$media$PlayState = new int[PlayState.values().length];
  
  static
  {
    try
    {
      $SwitchMap$com$mx$media$PlayState[PlayState.STOP.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mx$media$PlayState[PlayState.PLAY.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
  }
}

/*
 * Five positions a tab can take, declared in order from FIRST to LAST.
 */
package com.mx.garralia;

enum TabPosition
{
  FIRST,  LEFT,  CURRENT,  RIGHT,  LAST;
  
  private TabPosition() {}
}

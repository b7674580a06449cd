package com.mx.braretro;

/**
 * The handler of views bound by MxActivity.bindClickEvent; the same contract as CommandHandler.
 */
public interface ClickHandler extends CommandHandler {
}

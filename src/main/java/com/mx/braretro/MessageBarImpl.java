/*
 * Builds a horizontal strip that stays hidden until showMessage fills it: message text in the
 * spare width, a command button at the end. showMessage keeps one pending intent, and each call
 * replaces the intent of the one before. A button click runs runCommand, which hides the strip and
 * only then dispatches the last intent left by showMessage. The intent goes to startActivity or to
 * BroadcastCenter, depending on its "type" extra.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip with a message and a command button, hidden until showMessage. The button hides the
 * strip and hands on the pending intent: started as an activity when its "type" extra is
 * "activity", else sent through BroadcastCenter.
 */
public class MessageBarImpl extends LinearLayout implements MessageBar {
    protected final TextView messageView;
    protected final Button commandButton;
    /**
     * Set by each showMessage, so only the latest message's intent runs; null makes the button
     * only hide the strip.
     */
    private Intent pending;

    public MessageBarImpl(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFF3B0);
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        // Width 0 with weight 1 makes the text take all the width the button leaves, so a long
        // message does not push the button off.
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        commandButton = new Button(context);
        commandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runCommand();
            }
        });
        addView(commandButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // GONE takes no layout space, so the panel shows no empty strip before the first
        // showMessage.
        setVisibility(GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void showMessage(String message, String commandText, Intent pending) {
        this.pending = pending;
        messageView.setText(message);
        commandButton.setText(commandText);
        setVisibility(VISIBLE);
    }

    private void runCommand() {
        // Hidden first, so the strip is gone whether the intent is null, started or sent.
        setVisibility(GONE);
        if (pending == null) {
            return;
        }
        if ("activity".equals(pending.getStringExtra("type"))) {
            getContext().startActivity(pending);
        } else {
            BroadcastCenter.getInstance().send(pending);
        }
    }
}

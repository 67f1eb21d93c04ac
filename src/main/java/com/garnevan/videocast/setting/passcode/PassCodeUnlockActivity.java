/*
 * Shares the passcode layout with the manage screen. Each tap of OK checks the one entry against
 * settings.getSavePasscode(), comparing the exact strings.
 */
package com.garnevan.videocast.setting.passcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.videocast.BaseActivity;
import com.garnevan.videocast.R;

/**
 * Asks for the saved passcode. A match returns RESULT_OK with the action this screen was
 * started with, so the caller knows what to open; anything else says so and stays.
 */
public class PassCodeUnlockActivity extends BaseActivity {

    private EditText input;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        ((TextView) findViewById(R.id.passcode_prompt)).setText(R.string.passcode_screen_enter);
        input = (EditText) findViewById(R.id.passcode_input);
        message = (TextView) findViewById(R.id.passcode_message);

        findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasscode();
            }
        });
    }

    private void checkPasscode() {
        String entered = input.getText().toString();
        // An empty entry gets its own message and is never compared with the saved passcode.
        if (entered.isEmpty()) {
            message.setText(R.string.passcode_screen_empty);
        }
        else if (!entered.equals(settings.getSavePasscode())) {
            message.setText(R.string.passcode_screen_wrong);
            // Clearing the field lets the next try start empty.
            input.setText("");
        }
        else {
            // The result intent carries only the starting intent's action and nothing else from
            // it, so a caller reads getAction() on the returned data.
            setResult(RESULT_OK, new Intent(getIntent().getAction()));
            finish();
        }
    }
}

package com.garnevan.videocast.setting.passcode;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.videocast.BaseActivity;
import com.garnevan.videocast.R;

/**
 * Sets, turns off or changes the passcode, as the "manage_action" extra says: 0 takes a new
 * passcode and turns it on, 1 turns it off once the current one is entered, 2 takes the current
 * one and then a new one. RESULT_OK means the change was saved.
 */
public class PassCodeManageActivity extends BaseActivity {

    private int action;
    /**
     * Set once the current passcode has been entered, when the next entry is the new passcode.
     */
    private boolean askingNew;

    private TextView prompt;
    private EditText input;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        action = getIntent().getIntExtra("manage_action", 0);
        askingNew = action == 0;

        prompt = (TextView) findViewById(R.id.passcode_prompt);
        prompt.setText(askingNew ? R.string.passcode_screen_enter_new : R.string.passcode_screen_enter_current);
        input = (EditText) findViewById(R.id.passcode_input);
        message = (TextView) findViewById(R.id.passcode_message);

        findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntered(input.getText().toString());
            }
        });
    }

    private void onEntered(String entered) {
        if (entered.isEmpty()) {
            message.setText(R.string.passcode_screen_empty);
        }
        else if (askingNew) {
            settings.setSavePasscode(entered);
            settings.setUsePasscode(true);
            setResult(RESULT_OK);
            finish();
        }
        else if (!entered.equals(settings.getSavePasscode())) {
            message.setText(R.string.passcode_screen_wrong);
            input.setText("");
        }
        else if (action == 1) {
            settings.setUsePasscode(false);
            setResult(RESULT_OK);
            finish();
        }
        else {
            askingNew = true;
            prompt.setText(R.string.passcode_screen_enter_new);
            message.setText("");
            input.setText("");
        }
    }
}

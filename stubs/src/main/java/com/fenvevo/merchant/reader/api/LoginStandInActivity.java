// Stands in for the card-payment SDK's login screen: the operator enters a merchant code.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvevo.merchant.reader.models.Merchant;

public class LoginStandInActivity extends Activity {
    public EditText merchantCodeField;
    public Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        merchantCodeField = new EditText(this);
        merchantCodeField.setHint("Merchant code");
        loginButton = new Button(this);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(v -> logIn());
        layout.addView(merchantCodeField);
        layout.addView(loginButton);
        setContentView(layout);
    }

    private void logIn() {
        String code = merchantCodeField.getText().toString().trim();
        if (code.isEmpty()) {
            merchantCodeField.setError("Enter your merchant code");
            return;
        }
        // Any code that is not blank logs in, with no check against a server.
        SumUpAPI.merchant = new Merchant(code);
        setResult(RESULT_OK, new Intent().putExtra("smp-result-code", RESULT_OK)
                .putExtra("smp-message", "Logged in as " + code));
        finish();
    }
}

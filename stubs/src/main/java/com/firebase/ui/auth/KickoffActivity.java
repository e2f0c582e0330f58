// Stands in for FirebaseUI's sign-in screen: takes a display name and an e-mail and signs that user in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.firebase.ui.auth.data.model.FlowParameters;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class KickoffActivity extends Activity {
    public EditText nameField;
    public EditText emailField;
    public Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FlowParameters flow = (FlowParameters) getIntent().getSerializableExtra("extra_flow_params");
        if (flow != null) {
            setTheme(flow.themeId);
        }
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameField = new EditText(this);
        nameField.setHint("Name");
        emailField = new EditText(this);
        emailField.setHint("Email");
        signInButton = new Button(this);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(v -> signIn());
        layout.addView(nameField);
        layout.addView(emailField);
        layout.addView(signInButton);
        setContentView(layout);
    }

    /**
     * Unlike FirebaseUI, which authenticates through Firebase Auth, this checks no password and
     * calls no server.
     */
    private void signIn() {
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(name) || !email.contains("@")) {
            emailField.setError("Enter your name and e-mail");
            return;
        }
        // Firebase Auth assigns uids itself; here an e-mail, in any letter case, always gives one
        // uid.
        String uid = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(name, email, uid));
        setResult(RESULT_OK, new Intent().putExtra("extra_idp_response", new IdpResponse("password", email)));
        finish();
    }
}

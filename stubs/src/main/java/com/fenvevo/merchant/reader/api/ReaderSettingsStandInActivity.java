// Stands in for the card-payment SDK's card reader settings screen: shows whether a reader is ready.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReaderSettingsStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        status.setText(SumUpAPI.readerReady ? "Card reader ready" : "No card reader paired");
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(status);
        layout.addView(done);
        setContentView(layout);
    }
}

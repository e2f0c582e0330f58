// Stands in for the card-payment SDK's checkout screen and its reader: shows the amount and title, then answers as told; an approved payment's success screen offers the receipt by text message unless skipped.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.fenvevo.merchant.reader.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.reader.ui.activities.SendSmsReceiptActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class CheckoutStandInActivity extends Activity {
    public TextView amountText;
    public Button presentCardButton;
    public Button smsReceiptButton;
    public Button noReceiptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        amountText = new TextView(this);
        amountText.setText(getIntent().getStringExtra("title") + "\n" + ((BigDecimal) getIntent().getSerializableExtra("total")).setScale(2, RoundingMode.HALF_UP)
                + " " + getIntent().getStringExtra("currency"));
        presentCardButton = new Button(this);
        presentCardButton.setText("Present card");
        presentCardButton.setOnClickListener(v -> answer());
        layout.addView(amountText);
        layout.addView(presentCardButton);
        setContentView(layout);
    }

    private void answer() {
        // The outcome comes from the checkoutAnswer field, not from a card being read: 1 approves,
        // 2 declines, and any other code ends with checkoutMessage.
        int resultCode = SumUpAPI.checkoutAnswer;
        Intent data = new Intent().putExtra("smp-result-code", resultCode);
        if (resultCode == 1) {
            // The transaction code is random (T followed by ten upper-case hex digits), and the
            // card entry mode is always CONTACTLESS.
            String code = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
            TransactionInfo info = new TransactionInfo("CONTACTLESS");
            OrderModel.Instance().setTransaction(new OrderModel.Transaction(true, code, info));
            data.putExtra("smp-tx-code", code).putExtra("tx-info", info).putExtra("smp-message", "Transaction successful");
        } else if (resultCode == 2) {
            OrderModel.Instance().setTransaction(new OrderModel.Transaction(false, null, null));
            data.putExtra("smp-message", "Transaction declined");
        } else {
            data.putExtra("smp-message", SumUpAPI.checkoutMessage);
        }
        setResult(resultCode, data);
        if (resultCode == 1 && !getIntent().getBooleanExtra("skip-screen-success", false)) {
            showSuccess();
        } else {
            finish();
        }
    }

    /** The success screen: the payment's answer stands; the card holder may ask for the receipt by text message. */
    private void showSuccess() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView done = new TextView(this);
        done.setText("Payment successful");
        smsReceiptButton = new Button(this);
        smsReceiptButton.setText("Receipt by text message");
        // The merchant's country is the UK: a national mobile number is 07 and nine digits.
        smsReceiptButton.setOnClickListener(v -> startActivityForResult(new Intent(this, SendSmsReceiptActivity.class)
                .putExtra(SendSmsReceiptActivity.PHONE_SPEC_EXTRA, new PhoneSpec("GB", "+44", "07\\d{9}")), SendSmsReceiptActivity.REQUEST_CODE));
        noReceiptButton = new Button(this);
        noReceiptButton.setText("No receipt");
        noReceiptButton.setOnClickListener(v -> finish());
        layout.addView(done);
        layout.addView(smsReceiptButton);
        layout.addView(noReceiptButton);
        setContentView(layout);
    }

    /** Back from the receipt screen, the app gets the payment's answer. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SendSmsReceiptActivity.REQUEST_CODE) {
            finish();
        }
    }
}

// Stands in for the card-payment SDK's checkout screen and its reader: shows the amount and title, then answers as told.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class CheckoutStandInActivity extends Activity {
    public TextView amountText;
    public Button presentCardButton;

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
        int resultCode = SumUpAPI.checkoutAnswer;
        Intent data = new Intent().putExtra("smp-result-code", resultCode);
        if (resultCode == 1) {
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
        finish();
    }
}

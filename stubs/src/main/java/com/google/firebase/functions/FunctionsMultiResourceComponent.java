// Stands in for the Cloud Functions component: functions instances by region, the app, its context and context provider.
package com.google.firebase.functions;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FunctionsMultiResourceComponent {
    public final Map<String, FirebaseFunctions> instances = new HashMap<>();
    public final Context context;
    public final Object contextProvider = null;
    public final FirebaseApp app;

    public FunctionsMultiResourceComponent(FirebaseApp app) {
        this.app = app;
        context = app.getApplicationContext();
    }
}

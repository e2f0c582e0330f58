// Stands in for Cloud Functions' call options.
package com.google.firebase.functions;

public class HttpsCallOptions {
}

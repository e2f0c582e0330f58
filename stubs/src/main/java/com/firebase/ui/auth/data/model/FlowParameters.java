// Stands in for FirebaseUI's FlowParameters: the app's name, the providers and the sign-in screen's theme.
package com.firebase.ui.auth.data.model;

import java.io.Serializable;
import java.util.List;

public class FlowParameters implements Serializable {
    public final String appName;
    public final int themeId;

    /**
     * Keeps only appName and themeId; FirebaseUI's class also keeps every other argument.
     */
    public FlowParameters(String appName, List<?> providers, Object defaultProvider, int themeId, int logoId, String tosUrl,
                          String privacyPolicyUrl, boolean enableCredentials, boolean enableHints, boolean enableAnonymousUpgrade,
                          boolean alwaysShowProviderChoice, boolean lockOrientation, String emailLink, Object actionCodeSettings,
                          Object authMethodPickerLayout) {
        this.appName = appName;
        this.themeId = themeId;
    }
}

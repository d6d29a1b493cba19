// Stand-in for the IronSource SDK's integration check: there is no SDK to check, so it does nothing.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}

// Stand-in for the Facebook Audience Network SDK's AdSettings (not served to this build): it only
// keeps the test device ids it is given; no ad is ever requested.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdSettings {
    public static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevices(Collection<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }
}

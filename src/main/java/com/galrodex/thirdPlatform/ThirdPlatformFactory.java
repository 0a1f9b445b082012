package com.galrodex.thirdPlatform;

import com.galrodex.platform.IThirdPlatform;

public class ThirdPlatformFactory {
    /**
     * The app's platform is the SDK in com.meltavex.sdk.
     */
    public static IThirdPlatform create() {
        return new RSDKPlatform();
    }
}

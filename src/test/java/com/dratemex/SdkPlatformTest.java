package com.dratemex;

import static org.junit.Assert.assertEquals;

import com.melberel.ddjkr.AppTestBase;
import org.json.JSONObject;
import org.junit.Test;

/** The game bridge's jobs, each from SdkPlatform through the real layers to the stand-in server. */
public class SdkPlatformTest extends AppTestBase {

    @Test
    public void initSdkAnswersSuccess() throws Exception {
        SdkPlatform.initSdk();
        JSONObject ret = nextJs("lets.sdk.onInitSdkCallback");
        assertEquals(EventType.InitSdkSuccess, ret.getInt("ret"));
        assertEquals("1095", SdkPlatform.getAppId());
    }
}

package com.lanravik.atlantiscar;

import com.google.gson.JsonArray;

import org.junit.Before;

/** Device and vehicle jobs: the map's campaign pop-up kept out of the way. */
public abstract class DeviceJobTest extends JobTest {
    static final String IMEI = "860000000000001";

    @Before
    public void noCampaign() {
        service.store.campaigns = new JsonArray();
    }
}

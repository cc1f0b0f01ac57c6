package com.solmeza.xbz;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app as Robolectric starts it, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        AppTestSupport.server();
    }

    @After
    public void endProcess() throws Exception {
        AppTestSupport.resetProcess();
    }
}

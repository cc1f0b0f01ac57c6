package com.solmeza.xbz;

import org.junit.After;
import org.junit.Before;
import android.widget.Scroller;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RobolectricTestRunner;

/** The app as Robolectric starts it, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        // Called before each test, but the server is built only on the first call in the JVM.
        AppTestSupport.server();
    }

    @After
    public void endProcess() throws Exception {
        AppTestSupport.resetProcess();
    }

    /**
     * Under the paused looper no time passes between the re-posts of a scroll animation (the
     * pull-to-refresh header's), so it would never end: here a scroll ends at once.
     */
    @Implements(Scroller.class)
    public static class InstantScroller {
        @RealObject
        private Scroller real;

        @Implementation
        protected boolean computeScrollOffset() {
            // abortAnimation jumps to the final position. Returning false tells the caller the
            // scroll is over, so no re-post follows.
            real.abortAnimation();
            return false;
        }
    }
}

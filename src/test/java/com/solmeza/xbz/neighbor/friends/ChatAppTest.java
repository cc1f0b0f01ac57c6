package com.solmeza.xbz.neighbor.friends;

import com.solmeza.xbz.AppTest;
import org.junit.After;

/** Ends a test as a new process would for the chat screens' own statics too. */
public abstract class ChatAppTest extends AppTest {

    @After
    public void endChatStatics() {
        // Cleared after each test so no instance carries over into the next.
        NewFriendsFrag.mInstance = null;
    }
}

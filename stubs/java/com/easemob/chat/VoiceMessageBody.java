// Stand-in for the EaseMob chat SDK's voice message body.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
    private final int length;

    public VoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}

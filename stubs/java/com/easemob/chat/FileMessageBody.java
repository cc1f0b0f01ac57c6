// Stand-in for the EaseMob chat SDK's file message body; the file stays where the sender had it.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    private final String localUrl;
    /** Set for a download in progress; this in-memory service never downloads, so it is only kept. */
    private EMCallBack downloadCallback;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /** Sender and receiver share one machine, so the remote file is the local one. */
    public String getRemoteUrl() {
        return localUrl;
    }

    public void setDownloadCallback(EMCallBack callback) {
        downloadCallback = callback;
    }
}

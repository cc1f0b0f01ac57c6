// Stand-in for the EaseMob chat SDK's image message body.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(File imageFile) {
        super(imageFile);
    }
}

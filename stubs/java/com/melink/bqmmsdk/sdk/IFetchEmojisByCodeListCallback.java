// Stand-in for the BQMM emoji SDK's sticker fetch callback.
package com.melink.bqmmsdk.sdk;

import com.melink.bqmmsdk.bean.Emoji;

import java.util.List;

public interface IFetchEmojisByCodeListCallback {
    void onSuccess(List<Emoji> emojis);

    void onError(Throwable throwable);
}

/*
 * Plays a voice message's local file when its bubble is tapped, with at most one message playing
 * across all listeners. The static isPlaying and currentPlayListener, together with the fragment's
 * playMsgId, record which listener and message own playback. onClick sets them and stopPlayVoice
 * clears them, whether playback ends, fails or is cut off by another tap. Tapping the playing
 * message again only stops it, and tapping another one stops the current message first.
 */
package com.solmeza.xbz.hx;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.solmeza.xbz.R;
import com.solmeza.xbz.neighbor.friends.ChatFrag;

import java.io.File;

/**
 * 点击语音消息：播放本地语音文件，再点一次停止；同一时间只播放一条
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Shared by every listener; true from just before start until some listener's stopPlayVoice
     * runs.
     */
    public static boolean isPlaying = false;
    /**
     * The listener whose player is live; onClick stops through it because, for a different
     * message, that player belongs to another instance.
     */
    public static VoicePlayClickListener currentPlayListener = null;

    private final EMMessage message;
    private final ImageView voiceIconView;
    private final RecyclerView.Adapter adapter;
    private final ChatFrag chatFrag;
    private MediaPlayer mediaPlayer;
    private AnimationDrawable voiceAnimation;

    public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, RecyclerView.Adapter adapter, ChatFrag chatFrag) {
        this.message = message;
        this.voiceIconView = voiceIconView;
        this.adapter = adapter;
        this.chatFrag = chatFrag;
    }

    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        currentPlayListener = null;
        chatFrag.playMsgId = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Compared before stopping, because stopPlayVoice sets playMsgId to null and the
            // comparison would always be false afterwards.
            boolean same = message.getMsgId().equals(chatFrag.playMsgId);
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        // With no local path or no file on disk the tap does nothing, and any earlier playback has
        // already been stopped above.
        String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
        if (path == null || !new File(path).exists()) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            isPlaying = true;
            currentPlayListener = this;
            chatFrag.playMsgId = message.getMsgId();
            mediaPlayer.start();
            voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.anim.anim_voice_from_icon : R.anim.anim_voice_to_icon);
            voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
            voiceAnimation.start();
        } catch (Exception e) {
            // Any failure, including a drawable that is not an AnimationDrawable, resets the
            // shared state set above and releases the player.
            stopPlayVoice();
        }
    }
}

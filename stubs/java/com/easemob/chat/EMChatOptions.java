// Stand-in for the EaseMob chat SDK's client options (kept settings only).
package com.easemob.chat;

/**
 * Keeps just three settings: speaker and sound-and-vibrate notices default to on, and accepting
 * invitations always defaults to off.
 */
public class EMChatOptions {
    private boolean acceptInvitationAlways;
    private boolean useSpeaker = true;
    private boolean notifyBySoundAndVibrate = true;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    public void setUseSpeaker(boolean value) {
        useSpeaker = value;
    }

    public boolean getUseSpeaker() {
        return useSpeaker;
    }

    public void setNotifyBySoundAndVibrate(boolean value) {
        notifyBySoundAndVibrate = value;
    }

    public boolean getNotifyBySoundAndVibrate() {
        return notifyBySoundAndVibrate;
    }
}

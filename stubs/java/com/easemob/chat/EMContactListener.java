// Stand-in for the EaseMob chat SDK's contact listener.
package com.easemob.chat;

/**
 * Lacks onContactAdded and onContactDeleted, which the SDK's listener has.
 */
public interface EMContactListener {
    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}

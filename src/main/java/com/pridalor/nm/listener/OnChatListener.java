/*
 * Single callback raised when a group channel has been updated.
 */
package com.pridalor.nm.listener;

public interface OnChatListener {

    void onGroupChannelUpdated();
}

/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.store.StoreConfig): what a store and transport
 * read from the account (implemented by the app's mail.k9.Account).
 */
package com.fsck.k9.mail.store;

import com.fsck.k9.mail.NetworkType;

public interface StoreConfig {

    String getStoreUri();

    String getTransportUri();

    boolean allowRemoteSearch();

    boolean isRemoteSearchFullText();

    boolean subscribedFoldersOnly();

    boolean useCompression(NetworkType type);

    boolean isPushPollOnConnect();

    int getDisplayCount();

    int getIdleRefreshMinutes();

    void setAutoExpandFolderName(String name);

    String getInboxFolderName();

    String getOutboxFolderName();

    void setInboxFolderName(String name);

    String getDraftsFolderName();

    int getMaximumAutoDownloadMessageSize();
}

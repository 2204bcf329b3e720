/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.NetworkType): the kind of network, asked by
 * StoreConfig.useCompression(..).
 */
package com.fsck.k9.mail;

public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}

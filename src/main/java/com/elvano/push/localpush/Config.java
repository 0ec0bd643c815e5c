/*
 * Names the local-push database file, plus the broadcast action and category used to wake the
 * notification receiver.
 */
package com.elvano.push.localpush;

public class Config {
    public static final String DB_FILE_NAME = "yz_push";
    public static final String RECEIVER_CATEGORY = "com.elvano.localPush.category";
    public static final String RECEIVER_ACTION = "com.elvano.localPush.action";
}

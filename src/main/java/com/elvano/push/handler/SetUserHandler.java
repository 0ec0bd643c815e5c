/*
 * Handles the server's reply to a set-user packet. Any return code other than 1 counts as a failed
 * login. In that case it reaches the protocol through the first filter, switches the push queue to
 * the reconnect queue and only then disconnects.
 */
package com.elvano.push.handler;

import android.content.Context;

import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.handler.filter.SetUserFilter;

public class SetUserHandler extends BaseHandler<ApolloSetUserS2C> {

    private SetUserFilter mFilter;
    private Context mContext;

    public SetUserHandler(Context context, SetUserFilter... filter) {
        super(filter);
        mContext = context;
        // The first filter supplies the protocol used on failure, so an empty filter list throws
        // here.
        mFilter = filter[0];
    }

    @Override
    public void onHandle(ApolloSetUserS2C apolloSetUserS2C) {
        if (apolloSetUserS2C == null) return;
        notifyPushReceived(apolloSetUserS2C);

    }

    private void notifyPushReceived(ApolloSetUserS2C apolloSetUserS2C) {
        try {
            String s = apolloSetUserS2C.getS2CLogin().toString();
            LogUtils.print("SetUserHandler:" + s);
            if (apolloSetUserS2C.getS2CLogin().getRet() != 1) {

                // 登录失败：切换到重连队列并断开连接
                mFilter.getProtocal().getmPushQueue().useReconnectQueue();
                mFilter.getProtocal().getmConnectionManager().disconnect();

            }
        } catch (Exception e) {
            // A missing login body or protocol ends up here and is only printed, leaving the
            // connection as it was.
            e.printStackTrace();
        }
    }
}

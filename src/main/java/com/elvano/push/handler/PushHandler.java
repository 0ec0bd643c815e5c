/*
 * Handles push packets from the server. For each non-null packet it reads the message info and
 * looks up the stored user for the packet's app id. It then parses the info as JSON and passes it
 * to UPushReceiver, unless that message id is already recorded locally. The id is recorded before
 * delivery, so a repeat of the same id is only logged.
 */
package com.elvano.push.handler;

import android.content.Context;

import com.elvano.push.UPushReceiver;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;
import com.elvano.push.handler.filter.PushFilter;

import org.json.JSONObject;

public class PushHandler extends BaseHandler<ApolloPushPacketS2C> {

    private PushFilter mFilter;

    private Context mContext;

    public PushHandler(Context context, PushFilter... filter) {
        super(filter);
        mContext = context;
        // Keeps only the first filter, so at least one filter must be passed or this index throws.
        mFilter = filter[0];
    }

    @Override
    public void onHandle(ApolloPushPacketS2C apolloPushPacketS2C) {
        if (apolloPushPacketS2C == null) {
            return;
        } else {
            notifyPushReceived(apolloPushPacketS2C);
        }
    }

    private void notifyPushReceived(ApolloPushPacketS2C apolloPushPacketS2C) {
        try {
            String info = apolloPushPacketS2C.getS2CPushMessage().getInfo();
            LogUtils.print("PushHandler: toString" + info);
            int appid = apolloPushPacketS2C.getS2CPushMessage().getAppId();
            String game_user_id;
            // Without a context, the user is looked up through the context-free overload of
            // Tools.getUser.
            if (mContext != null) {
                game_user_id = Tools.getUser(mContext, appid + "");
            } else {
                game_user_id = Tools.getUser(appid + "");
            }
            // An info string that is not valid JSON throws here and lands in the catch, so the id
            // is not recorded and nothing is delivered.
            JSONObject jsonObj = new JSONObject(info);
            int msgId = apolloPushPacketS2C.getS2CPushMessage().getMessageId();

            //判断本地是否已收到过这个消息
            if (Tools.isMsgIdExist(mContext, msgId)) {
                LogUtils.print("has recieved this msg before, do nothing, msgId = " + msgId);
            } else {
                // The id is stored before resolveContent runs, so a failure inside delivery still
                // marks the message as received.
                Tools.setMsgId(mContext, msgId);
                UPushReceiver pushReceiver = new UPushReceiver();
                pushReceiver.resolveContent(mContext, jsonObj, msgId, game_user_id);
                LogUtils.print("PushHandler:" + info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Dispatches a received packet by its runtime type to one of two handlers, each built once with
 * its own filter around the same CommandHandler.
 */
package com.elvano.push.handler;

import android.content.Context;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.command.CommandHandler;
import com.elvano.push.handler.filter.PushFilter;
import com.elvano.push.handler.filter.SetUserFilter;

/**
 * Hands a received packet to the handler of its kind; other packets are dropped.
 */
public class PacketHandler {
    private final SetUserHandler mSetUserHandler;
    private final PushHandler mPushHandler;

    public PacketHandler(Context context, CommandHandler commandHandler) {
        // Both filters wrap the one CommandHandler passed in, so both handlers reach the same
        // command path.
        mSetUserHandler = new SetUserHandler(context, new SetUserFilter(commandHandler));
        mPushHandler = new PushHandler(context, new PushFilter(commandHandler));
    }

    public void handle(AbstractApolloIOPacket packet) {
        // Anything else, including null, matches neither test and is ignored without error.
        if (packet instanceof ApolloSetUserS2C) {
            mSetUserHandler.handle((ApolloSetUserS2C) packet);
        } else if (packet instanceof ApolloPushPacketS2C) {
            mPushHandler.handle((ApolloPushPacketS2C) packet);
        }
    }
}

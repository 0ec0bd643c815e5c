/*
 * Defines the push protocol's message bodies. Each class pairs a factory that takes its fields
 * with a factory that parses a received body. toByteArray serialises a message by having its write
 * method put the fields into a DataOutputStream. The shared read helper parses them back in the
 * same order, so the order in write and in each parsing lambda must match exactly. I/O errors in
 * either direction are rethrown as UncheckedIOException, and AbstractApolloIOPacket takes
 * toByteArray's output as a packet body.
 */
package com.elvano.push;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * The bodies of the push protocol's packets, written with DataOutputStream (big-endian ints,
 * strings as modified UTF-8 with a two-byte length).
 */
public final class Cs {

    /**
     * Private so Cs serves only as a namespace for its nested message classes.
     */
    private Cs() {
    }

    public abstract static class Message implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Subclasses write their fields in wire order, and each parsing factory must read them
         * back in that same order.
         */
        protected abstract void write(DataOutputStream out) throws IOException;

        /**
         * The target is an in-memory stream, but writeUTF still throws for a string longer than
         * 65535 encoded bytes, and that surfaces here as UncheckedIOException.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                write(new DataOutputStream(bytes));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        }

        protected interface Reader<T> {
            T read(DataInputStream in) throws IOException;
        }

        /**
         * A body shorter than the fields the reader asks for makes DataInputStream throw
         * EOFException, which is rethrown unchecked; extra trailing bytes are ignored.
         */
        protected static <T> T read(byte[] body, Reader<T> reader) {
            try {
                return reader.read(new DataInputStream(new ByteArrayInputStream(body)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** 1000: log a user of an app in. */
    public static final class C2S_Login extends Message {
        private static final long serialVersionUID = 1L;
        private final int appId;
        private final String userId;

        /**
         * Private, so instances come only from the newBuild factories.
         */
        private C2S_Login(int appId, String userId) {
            this.appId = appId;
            this.userId = userId;
        }

        public static C2S_Login newBuild(int appId, String userId) {
            return new C2S_Login(appId, userId);
        }

        public static C2S_Login newBuild(byte[] body) {
            // Reads appId, then userId, as write does. Example: appId 7 and userId "ab" make an
            // 8-byte body: 4 bytes of int, 2 of length, 2 of characters.
            return read(body, in -> new C2S_Login(in.readInt(), in.readUTF()));
        }

        public int getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        protected void write(DataOutputStream out) throws IOException {
            out.writeInt(appId);
            // writeUTF puts the string's encoded length in front as two bytes; a null userId
            // throws NullPointerException here.
            out.writeUTF(userId);
        }
    }

    /** 1001: the login's result, 1 when accepted. */
    public static final class S2C_Login extends Message {
        private static final long serialVersionUID = 1L;
        private final int ret;

        private S2C_Login(int ret) {
            this.ret = ret;
        }

        public static S2C_Login newBuild(int ret) {
            return new S2C_Login(ret);
        }

        public static S2C_Login newBuild(byte[] body) {
            // The body is a single big-endian int, 4 bytes long.
            return read(body, in -> new S2C_Login(in.readInt()));
        }

        public int getRet() {
            return ret;
        }

        @Override
        protected void write(DataOutputStream out) throws IOException {
            out.writeInt(ret);
        }

        @Override
        public String toString() {
            return "S2C_Login{ret=" + ret + "}";
        }
    }

    /** 1002: the state of a pushed message (1 received, 2 opened). */
    public static final class C2S_PushMessage extends Message {
        private static final long serialVersionUID = 1L;
        private final int messageId;
        private final int appId;
        private final String userId;
        private final int state;

        private C2S_PushMessage(int messageId, int appId, String userId, int state) {
            this.messageId = messageId;
            this.appId = appId;
            this.userId = userId;
            this.state = state;
        }

        public static C2S_PushMessage newBuild(int messageId, int appId, String userId, int state) {
            return new C2S_PushMessage(messageId, appId, userId, state);
        }

        public static C2S_PushMessage newBuild(byte[] body) {
            // Field order must match write: messageId, appId, userId, state.
            return read(body, in -> new C2S_PushMessage(in.readInt(), in.readInt(), in.readUTF(), in.readInt()));
        }

        public int getMessageId() {
            return messageId;
        }

        public int getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        public int getState() {
            return state;
        }

        @Override
        protected void write(DataOutputStream out) throws IOException {
            // Example: messageId 5, appId 7, userId "u1" and state 1 give 4 + 4 + 2 + 2 + 4 = 16
            // bytes.
            out.writeInt(messageId);
            out.writeInt(appId);
            out.writeUTF(userId);
            out.writeInt(state);
        }
    }

    /** 1003: a message pushed to an app; info is its JSON. */
    public static final class S2C_PushMessage extends Message {
        private static final long serialVersionUID = 1L;
        private final int messageId;
        private final int appId;
        private final String info;

        private S2C_PushMessage(int messageId, int appId, String info) {
            this.messageId = messageId;
            this.appId = appId;
            this.info = info;
        }

        public static S2C_PushMessage newBuild(int messageId, int appId, String info) {
            return new S2C_PushMessage(messageId, appId, info);
        }

        public static S2C_PushMessage newBuild(byte[] body) {
            // info travels as one modified-UTF-8 string, so the JSON is limited to 65535 encoded
            // bytes.
            return read(body, in -> new S2C_PushMessage(in.readInt(), in.readInt(), in.readUTF()));
        }

        public int getMessageId() {
            return messageId;
        }

        public int getAppId() {
            return appId;
        }

        public String getInfo() {
            return info;
        }

        @Override
        protected void write(DataOutputStream out) throws IOException {
            out.writeInt(messageId);
            out.writeInt(appId);
            out.writeUTF(info);
        }

        @Override
        public String toString() {
            return "S2C_PushMessage{messageId=" + messageId + ", appId=" + appId + ", info=" + info + "}";
        }
    }

    /** 1004: keep-alive; no body. */
    public static final class C2S_KeepAlive extends Message {
        private static final long serialVersionUID = 1L;

        /**
         * Has no fields, so toByteArray yields an empty array and a packet built from it is only
         * the 16-byte head.
         */
        public static C2S_KeepAlive newBuild() {
            return new C2S_KeepAlive();
        }

        @Override
        protected void write(DataOutputStream out) {
        }
    }

    /** 1005: keep-alive answer; no body. */
    public static final class S2C_KeepAlive extends Message {
        private static final long serialVersionUID = 1L;

        public static S2C_KeepAlive newBuild() {
            // Like C2S_KeepAlive, this message writes an empty body.
            return new S2C_KeepAlive();
        }

        @Override
        protected void write(DataOutputStream out) {
        }
    }
}

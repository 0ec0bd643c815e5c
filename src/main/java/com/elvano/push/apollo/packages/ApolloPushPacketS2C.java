/*
 * Decodes a server push packet: the body reader takes every byte left after the header and parses
 * them into a push message. The getter exposes that message, toString appends it to the header
 * text, and writing adds no body.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

public class ApolloPushPacketS2C extends AbstractApolloIOPacket {

    private Cs.S2C_PushMessage s2CPushMessage = null;

    @Override
    protected void readBody(AvaterIOPacketBuffer sb)
            throws UnsupportedEncodingException {
    	s2CPushMessage = Cs.S2C_PushMessage.newBuild(sb.readBytes(sb.remaining()));
    }

    public Cs.S2C_PushMessage getS2CPushMessage() {
        return s2CPushMessage;
    }
    
    @Override
    protected void writeBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
    }
    
    @Override
    public String toString(){
    	return super.toString()+(s2CPushMessage==null?"":s2CPushMessage.toString());
    }
}

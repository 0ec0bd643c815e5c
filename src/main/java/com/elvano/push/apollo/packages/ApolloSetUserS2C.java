/*
 * Decodes a server packet whose body, made of all bytes left after the header, is parsed into a
 * login message. The getter exposes it. toString shows it after "Body:", or "null" before any body
 * has been read. Writing adds no body.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

public class ApolloSetUserS2C extends AbstractApolloIOPacket {

    private static final long serialVersionUID = -2075241942723562486L;

    /**包体*/
    private Cs.S2C_Login s2CLogin = null;

    @Override
    protected void readBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        byte[] bt = buffer.readBytes(buffer.remaining());
        s2CLogin = Cs.S2C_Login.newBuild(bt);
    }

    public Cs.S2C_Login getS2CLogin() {
        return s2CLogin;
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
    }
    
    @Override
    public String toString(){
    	return super.toString() + "  Body:" + (s2CLogin == null ? "null" : s2CLogin.toString());
   }
}

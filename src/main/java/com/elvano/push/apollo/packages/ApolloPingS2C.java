/*
 * Server-to-client keep-alive packet sized to the header alone. Its body reader consumes no bytes
 * and only creates a fresh keep-alive object, and writing it adds no body.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

public class ApolloPingS2C extends AbstractApolloIOPacket {

    private static final long serialVersionUID = -7846246636382460585L;
    
    private Cs.S2C_KeepAlive s2CKeepAlive;
    
    @Override
    protected void readBody(AvaterIOPacketBuffer buffer)
	        throws UnsupportedEncodingException {
    	s2CKeepAlive = Cs.S2C_KeepAlive.newBuild();
    }

	@Override
	protected void writeBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
	}

	@Override
	protected int calculatePacketSize() {
		return AvaterIOPacketBuffer.HEAD_SIZE;
	}
}

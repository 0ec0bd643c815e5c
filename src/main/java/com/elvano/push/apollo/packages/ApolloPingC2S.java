/*
 * Client-to-server keep-alive packet that carries only a header. Its body reader and writer do
 * nothing and its size is the header size alone, so encoding produces just a header with protocol
 * type 1004.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

public class ApolloPingC2S extends AbstractApolloIOPacket {

    private static final long serialVersionUID = -7846246636382460585L;
    
    /**心率，包体*/
    private Cs.C2S_KeepAlive c2SKeepAlive = Cs.C2S_KeepAlive.newBuild();
    
    public ApolloPingC2S() {
    	protocolType = 1004;
    }

    @Override
    protected void readBody(AvaterIOPacketBuffer buffer)
	        throws UnsupportedEncodingException {
    }

	@Override
	protected void writeBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
	}

	@Override
	protected int calculatePacketSize() {
		return AvaterIOPacketBuffer.HEAD_SIZE;
	}
}

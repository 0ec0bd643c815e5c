/*
 * Converts packets to and from byte buffers using a template: subclasses supply the buffer class,
 * the header and body readers and writers, and the packet size. Decoding wraps the received bytes
 * in a buffer built through its byte-array constructor and calls the buffer's init. It then reads
 * the head, the body and the afterInit hook, in that order. Encoding sizes a fresh buffer with
 * calculatePacketSize and builds it through its int constructor. It writes the head and then the
 * body, runs afterPacketWritten, and returns the buffer's ByteBuffer. Both constructor lookups are
 * cached in static maps shared by all subclasses and keyed by buffer class.
 */
package com.elvano.push.apollo.io;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class  AbstractIOPacket<T extends AbstractIOPacketBuffer> implements IOPacket {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructors that take an int size, one per buffer class, filled on first use by
     * constructBuffer(int).
     */
    private static Map< Class, Constructor> intTypeMap = new HashMap<Class, Constructor>();
    
    /**
     * Constructors that take the raw packet bytes, one per buffer class, filled on first use by
     * constructBuffer(byte[]).
     */
    private static Map< Class, Constructor> byteTypeMap = new HashMap<Class, Constructor>();
    
    @SuppressWarnings("unchecked")
    public void init(byte[] packetContent) {
        T packetBuffer = constructBuffer(packetContent);
        packetBuffer.init();
        init(packetBuffer);
    }
    
    @SuppressWarnings("unchecked")
    public void init(T buffer){
        // The head is read before the body, so the body reader finds the buffer positioned after
        // the header. An encoding failure stops the sequence and is only printed, which leaves the
        // packet partly filled.
        try {
            initHead(buffer);
            
            readBody(buffer);
            
            afterInit(buffer);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	}
    
    /**
     * Hook that runs after the body has been read; it does nothing by default.
     */
    protected void afterInit(T buffer){
    }
    
    public ByteBuffer toByteBuffer(){
        ByteBuffer buffer = null;
        try {
            // The size must cover header plus body, because the buffer is allocated with this size
            // before anything is written.
            int bufferSize = calculatePacketSize();
            T packetBuffer = constructBuffer(bufferSize);
            packetBuffer.init();
            // If an encoding error occurs while writing, the exception is dropped and the method
            // returns null.
            buffer = toBuffer(packetBuffer).toByteBuffer();
        } catch (UnsupportedEncodingException e) {
        }
        return buffer;
    }
    
    @SuppressWarnings("unchecked")
    private T constructBuffer(int bufferSize){
        T buffer = null;
        try {
            Constructor<T> constructor = intTypeMap.get(getPacketBufferClass());
            // Checks the map, then checks again inside the lock, so concurrent first calls look up
            // the constructor once per class.
            if (constructor == null){
                synchronized (intTypeMap) {
                    constructor = intTypeMap.get(getPacketBufferClass());
                    if (constructor == null){
                        constructor = getPacketBufferClass().getConstructor(Integer.TYPE);
                        intTypeMap.put(getPacketBufferClass(), constructor);
                    }
                }
            }
            // The buffer class needs a public constructor taking an int. Any reflection failure is
            // printed and leaves the result null.
            buffer = constructor.newInstance(bufferSize);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return buffer;
    }
    
    private T toBuffer(T buffer) throws UnsupportedEncodingException{
        // The header is written before the body; afterPacketWritten then runs on the finished
        // buffer.
        write2Buffer(buffer);
        afterPacketWritten(buffer);
        return buffer;
    }
    
    protected void write2Buffer(T buffer) throws UnsupportedEncodingException{
        writeHead(buffer);
        writeBody(buffer);
    }
    
    @SuppressWarnings("unchecked")
    private T constructBuffer(byte[] packetContent){
        T packetbuffer = null;
        try {
            Constructor<T> constructor = byteTypeMap.get(getPacketBufferClass());
            if (constructor == null){
                synchronized (byteTypeMap) {
                    constructor = byteTypeMap.get(getPacketBufferClass());
                    if (constructor == null){
                        constructor = getPacketBufferClass().getConstructor(byte[].class);
                        byteTypeMap.put(getPacketBufferClass(), constructor);
                    }
                }
            }
            // The buffer class needs a public constructor taking byte[]. Any failure is printed
            // and the method returns null.
            packetbuffer = constructor.newInstance(packetContent);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return packetbuffer;
    }
    
    protected abstract Class<T> getPacketBufferClass();
    protected abstract void initHead(T buffer) throws UnsupportedEncodingException;
    protected abstract void readBody(T buffer) throws UnsupportedEncodingException;
    protected abstract void writeHead(T buffer) throws UnsupportedEncodingException;
    protected abstract void writeBody(T buffer) throws UnsupportedEncodingException;
    protected abstract int calculatePacketSize();
    protected abstract void afterPacketWritten(T buffer);
}

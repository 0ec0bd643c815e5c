/*
 * Holds the push client's pending commands in separate thread-safe FIFO queues by kind, plus
 * reconnect caches for logins and bindings. Sent logins and bindings are moved into the caches.
 * useReconnectQueue pours them back into the send queues after a reconnect so they are sent again.
 * The add methods de-duplicate using each command type's equality, and the poll methods return
 * null when a queue is empty.
 */
package com.elvano.push.command;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandQueue {

    /** 推送请求队列-登陆 */
    private ConcurrentLinkedQueue<LoginCommand> loginQueue = new ConcurrentLinkedQueue<LoginCommand>();

    /** 推送请求队列-推送绑定 */
    private ConcurrentLinkedQueue<TagCommand> setUserQueue = new ConcurrentLinkedQueue<TagCommand>();

    /** 推送请求队列-推送消息 */
    private ConcurrentLinkedQueue<PushC2SCommand> pushC2SQueue = new ConcurrentLinkedQueue<PushC2SCommand>();

    /** 推送请求队列-其他 */
    private ConcurrentLinkedQueue<Command> othersQueue = new ConcurrentLinkedQueue<Command>();

    /** 推送请求队列-状态 */
    private ConcurrentLinkedQueue<StateCommand> stateQueue = new ConcurrentLinkedQueue<StateCommand>();

    /**
     * 缓存的队列-登陆
     */
    private ConcurrentLinkedQueue<LoginCommand> loginReconnectQueue = new ConcurrentLinkedQueue<LoginCommand>();

    /**
     * 缓存的队列-绑定
     */
    private ConcurrentLinkedQueue<TagCommand> setUserReconnectQueue = new ConcurrentLinkedQueue<TagCommand>();

    public void addLoginRequest(LoginCommand request) {
        // A login that is already waiting or already sent is not queued again.
        if (!loginQueue.contains(request) && !loginReconnectQueue.contains(request)) {
            loginQueue.offer(request);
        }
    }

    public void addSetUserRequest(TagCommand request) {
        // Drops every equal binding from both the pending queue and the sent cache, so the new
        // request replaces them and goes to the back of the queue.
        while (setUserQueue.contains(request)) {
        	setUserQueue.remove(request);
        }
        while (setUserReconnectQueue.contains(request)) {
        	setUserReconnectQueue.remove(request);
        }
    	setUserQueue.offer(request);
    }

    public void addPushC2SRequest(PushC2SCommand request) {
        // An equal pending request is replaced, which moves the new one to the end of the queue.
        if (pushC2SQueue.contains(request)){
        	pushC2SQueue.remove(request);
        }
        pushC2SQueue.offer(request);
    }

    public void removePushC2SRequest(PushC2SCommand request) {
    	pushC2SQueue.remove(request);
    }

    public void addOtherRequest(Command request) {
        // A Ping is skipped while a Ping equal to a fresh one is already queued.
        if (request instanceof Ping && othersQueue.contains(new Ping())){
            return;
        }
        othersQueue.add(request);
    }

    public void removeOtherRequest(Command request) {
    	othersQueue.remove(request);
    }

    public void addStateRequest(StateCommand request) {
        if (request instanceof StateCommand && stateQueue.contains(new StateCommand(false))){
        	stateQueue.remove(request);
        }
        stateQueue.add(request);
    }

    public void removeStateRequest(StateCommand request) {
    	stateQueue.remove(request);
    }

    public LoginCommand pollLoginRequest() {
        if (!loginQueue.isEmpty()) {
            return loginQueue.poll();
        }
        return null;
    }

    public Command pollOtherRequest() {
        if (!othersQueue.isEmpty()) {
            return othersQueue.poll();
        }
        return null;
    }

    public StateCommand pollStateRequest() {
        if (!stateQueue.isEmpty()) {
            return stateQueue.poll();
        }
        return null;
    }

    public TagCommand pollSetUserRequest() {
        if (!setUserQueue.isEmpty()) {
            return setUserQueue.poll();
        }
        return null;
    }
    
    public PushC2SCommand pollPushC2SRequest(){
        if (!pushC2SQueue.isEmpty()) {
            return pushC2SQueue.poll();
        }
        return null;
    }

    /**
     * Moves a login from the pending queue to the sent cache.
     */
    public void removeLoginRequest(LoginCommand request) {
    	loginQueue.remove(request);
    	loginReconnectQueue.add(request);
    }

    public void removeSetUserRequest(TagCommand request) {
    	// Only adds to the sent cache. The request is expected to have been polled off the pending
    	// queue already, as CommandHandler.setUser does.
    	setUserReconnectQueue.add(request);
    }

    public void useReconnectQueue(){
        // Cached entries are appended after any pending ones, and then the cache is emptied, so
        // each entry appears once more in the send queue.
        if (!loginReconnectQueue.isEmpty()){
        	loginQueue.addAll(loginReconnectQueue);
        	loginReconnectQueue.clear();
        }
        if (!setUserReconnectQueue.isEmpty()){
        	setUserQueue.addAll(setUserReconnectQueue);
        	setUserReconnectQueue.clear();
        }
    }
    
    /*
     * 重连时使用
     */
    public ConcurrentLinkedQueue<LoginCommand> getLoginedQueue(){
    	return loginReconnectQueue;
    }

    /*
     * 重连时使用
     */
    public ConcurrentLinkedQueue<TagCommand> getSetUseredQueue(){
    	// Returns the live cache of sent bindings, not a copy. CommandHandler searches it to tell
    	// which apps are registered.
    	return setUserReconnectQueue;
    }
    
    /*
     * 查看用户是否绑定
     */
    public ConcurrentLinkedQueue<TagCommand> getSetUserQueue(){
    	return setUserQueue;
    }
    
}

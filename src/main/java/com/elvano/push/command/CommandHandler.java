/*
 * Drives the push client: callers queue commands through addRequest, and each call to handle
 * drains them over one connection. A pass applies queued on/off state and connects if needed. It
 * then makes sure the app's own user binding is queued, and sends bindings, client push replies
 * and pings, in that order. Incoming packets arrive through packetReceived and go to a lazily
 * created PacketHandler. Bindings that were sent are kept in the queue's reconnect cache, which
 * isRegistered and getPackageName search.
 */
package com.elvano.push.command;

import android.content.Context;

import com.elvano.push.Cs;
import com.elvano.push.apollo.ApolloException;
import com.elvano.push.apollo.ConnectionManager;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packages.ApolloPushPacketC2S;
import com.elvano.push.apollo.packages.ApolloSetUserC2S;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;
import com.elvano.push.handler.PacketHandler;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandHandler {

    private Context mContext;

    private CommandQueue mPushQueue = new CommandQueue();
    
    private PacketHandler mPacketHandler;
    
    private String mDeviceToken;
    
    private ConnectionManager mConnectionManager;
    
    /**
     * The connection manager is created and initialised here, so each handler owns its own
     * connection.
     */
    public CommandHandler(Context context){
    	mContext = context;
    	mConnectionManager = new ConnectionManager();
    	mConnectionManager.init(context);
    }
    
    public void handle(){
    	LogUtils.print("CommandHandler handle");
    	// Drains state commands first. When push ends up off, nothing else in the pass runs and
    	// the other queued commands wait.
    	boolean isSetState = setState();
    	if (isSetState){
    		if (!mConnectionManager.isConnected()){
    			LogUtils.print("start connect");
    			// Moves bindings that were sent earlier back into the send queue, so they are sent
    			// again on the new connection.
    			mPushQueue.useReconnectQueue();
    			mConnectionManager.startConnect();
    		}
    		// If connecting failed, the pass stops here and queued commands stay for the next
    		// call.
    		if (!mConnectionManager.isConnected()){
    			LogUtils.print("not connect");
    			return;
    		}
    		try {
    			int appId = Tools.getAppId(mContext);
    			// The app's own binding is queued only when it is neither already sent nor
    			// waiting, so repeated passes do not add it again. Its user id comes from stored
    			// settings.
    			TagCommand request = new TagCommand(appId, "", mContext.getPackageName());
    			/**
    			 * 是否已经设置用户
    			 */
    			if (!mPushQueue.getSetUseredQueue().contains(request)  && !mPushQueue.getSetUserQueue().contains(request)){
    				request.setUserId(Tools.getUser(mContext, appId + ""));
    				LogUtils.print("request.setUserId = " + Tools.getUser(mContext , appId + ""));
    				mPushQueue.addSetUserRequest(request);
    			}
    			// Bindings go out before push replies and pings. An ApolloException from any step
    			// skips the remaining steps for this pass.
    			setUser();
    			pushC2S();
    			others();
			} catch (ApolloException e) {
				LogUtils.print("send packet error");
			}
    	}
    }
    
    private void others() throws ApolloException{
    	while (true){
    		// Commands other than Ping are taken off the queue and dropped without action.
    		Command req = mPushQueue.pollOtherRequest();
    		if (req == null){
    			break;
    		}
    		if (req instanceof Ping){
    			ping();
    		}
    	}
    }
    
    /**
     * Routes by command type; anything that is not a TagCommand, PushC2SCommand or StateCommand
     * goes to the general queue.
     */
    public void addRequest(Command request){
    	if (request instanceof TagCommand){
        	mPushQueue.addSetUserRequest((TagCommand) request);
    	} else if (request instanceof PushC2SCommand){
    		mPushQueue.addPushC2SRequest((PushC2SCommand) request);
    	} else if (request instanceof StateCommand){
    		mPushQueue.addStateRequest((StateCommand) request);
    	} else {
    		mPushQueue.addOtherRequest(request);
    	}
    }
    
	/**
	 * Synchronized, so the lazily created PacketHandler is built once. Handling errors are logged
	 * and not rethrown.
	 */
	public synchronized void packetReceived(AbstractApolloIOPacket packet) {
		if (packet != null){
            try {
            	LogUtils.print("CommandHandler:" + packet.toString());
            	if (mPacketHandler == null){
                	mPacketHandler = new PacketHandler(mContext, this);
            	}
				mPacketHandler.handle(packet);
			} catch (Exception e) {
				LogUtils.print("handle packet error");
			}
		}
	}
	
	public void setUser() throws ApolloException{
		while (true){
			TagCommand req = mPushQueue.pollSetUserRequest();
			if (req == null){
				break;
			}
			LogUtils.print("send settings packet: userId->" + req.getUserId() + ",appId->" + req.getAppId());
			// A null user id is sent as an empty string.
			AbstractApolloIOPacket packet = new ApolloSetUserC2S(Cs.C2S_Login.newBuild(req.getAppId(), req.getUserId() == null ? "": req.getUserId()));
			Tools.setUser(mContext, req.getAppId() + "", req.getUserId());
			// The user id is saved and the command moved to the reconnect cache before sending. It
			// therefore counts as registered, and is sent again on reconnect, even if this send
			// returns false.
			mPushQueue.removeSetUserRequest(req);
			boolean isSendPacket = mConnectionManager.sendPacket(packet);
			LogUtils.print("settings:" + isSendPacket);
		}
    }
	
	public void pushC2S() throws ApolloException{
    	while (true){
    		PushC2SCommand req = mPushQueue.pollPushC2SRequest();
    		if (req == null){
    			break;
    		}
    		LogUtils.print("send pushC2S packet: userId->" + req.getUserId() + ",appId->" + req.getAppId() + ",msg_id->" + req.getMsg_id() + ",state->" + req.getState());
    		AbstractApolloIOPacket packet = new ApolloPushPacketC2S(Cs.C2S_PushMessage.newBuild(req.getMsg_id(), req.getAppId(), req.getUserId() == null ? "": req.getUserId(), req.getState()));
    		boolean isSendPacket = mConnectionManager.sendPacket(packet, true);
    		LogUtils.print("pushC2S:" + isSendPacket);
    		if (isSendPacket){
    			mPushQueue.removePushC2SRequest(req);
    		}
    	}
    }
    
    public void ping() throws ApolloException{
		// A dead connection is closed instead of pinged; a live one is pinged only while it is
		// still connected.
		if (!mConnectionManager.isConnectionAlived()){
			LogUtils.print("ping isConnectionAlived:" + false);
			mConnectionManager.disconnect();
		} else if (mConnectionManager.isConnected()){
			LogUtils.print("send ping packet");
			mConnectionManager.ping();
			LogUtils.print("ping success");
		}
    }
    
    public boolean setState(){
    	// Starts from the stored push setting, and each queued state command overrides it, so the
    	// last one wins. Turning push off disconnects at once. Example: stored true with queue
    	// [false, true] disconnects, then returns true.
    	boolean state = Tools.getPushState(mContext);
    	try {
    		while (true){
    			StateCommand req = mPushQueue.pollStateRequest();
    			if (req == null){
    				break;
    			}
    			LogUtils.print("state->" +  req.isPushState());
    			if (req.isPushState()){
    				state = true;
    			} else {
    				mConnectionManager.disconnect();
    				state = false;
    			}
    			mPushQueue.removeStateRequest(req);
    		}
		} catch (Exception e) {
			// An exception stops draining, and the state reached so far is returned.
			e.printStackTrace();
		}
    	return state;
    }
    
    public boolean isRegistered(int appId){
    	// App id 0 is never treated as registered.
    	if (appId == 0) return false;
    	ConcurrentLinkedQueue<TagCommand> queue = mPushQueue.getSetUseredQueue();
    	// Searches only the reconnect cache of sent bindings. A match depends on TagCommand
    	// equality against a probe with an empty user and package.
    	return queue.contains(new TagCommand(appId, "", ""));
    }
    
    public String getPackageName(int appId){
    	if (!isRegistered(appId)) return "";
    	ConcurrentLinkedQueue<TagCommand> queue = mPushQueue.getSetUseredQueue();
    	Iterator<TagCommand> it = queue.iterator();
    	while (it.hasNext()){
    		TagCommand req = it.next();
    		// Returns the package name of the first cached binding for this app id, or "" when
    		// there is none.
    		if (appId == req.getAppId()){
    			return req.getPackageName();
    		}
    	}
    	return "";
    }

	public CommandQueue getmPushQueue() {
		return mPushQueue;
	}

	public ConnectionManager getmConnectionManager() {
		return mConnectionManager;
	}
}

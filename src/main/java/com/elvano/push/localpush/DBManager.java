/*
 * Stores local notifications in a database keyed by game_id. Save, query, delete and delete-all
 * are posted as messages to one background HandlerThread, so they run one at a time in posting
 * order. The callback runs the database work, updates alarms through LocalAlarmManager and reports
 * outcomes to the game with LocalPushManagerImpl.backGame. getAllEntities is the exception: it
 * queries directly on the caller's thread and reports nothing.
 */
package com.elvano.push.localpush;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elvano.pushUtils.db.DbUtils;
import com.elvano.pushUtils.db.sqlite.Selector;
import com.elvano.pushUtils.db.sqlite.WhereBuilder;
import com.elvano.pushUtils.exception.DbException;
import com.elvano.pushUtils.utils.LogUtils;

import java.util.List;

public class DBManager {
    private static DBManager instance;
    private DbUtils utils;
    private Handler mHandler;
    /**
     * Message codes read by the handler callback; each public posting method sends exactly one of
     * them.
     */
    private static final int SAVE = 1;
    private static final int DELETE = 2;
    private static final int DELETE_ALL = 3;
    private static final int QUERY = 4;

    private DBManager(final Context context) {
        // Opens the database file named in Config at version 1.
        utils = DbUtils.create(context, Config.DB_FILE_NAME, 1, null);
        // The looper thread is started once per singleton and is never quit here, so it lives as
        // long as the process.
        HandlerThread thread = new HandlerThread("db_thread");
        thread.start();
        mHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 处理数据库相关操作，这里要保持线程安全
                try {
                    LogUtils.d("handler,what:" + msg.what);
                    switch (msg.what) {
                        case SAVE:
                            NotifyEntity entity = (NotifyEntity) msg.obj;
                            // Looking up by game id first means a second entity with the same id
                            // is refused with code -2 rather than inserted.
                            NotifyEntity dbEntity = utils.findFirst(Selector.from(NotifyEntity.class)
                                    .where("game_id", "=", entity.getGameId()));
                            if (dbEntity == null) {
                                LogUtils.d("saveEntity：" + entity.toString());
                                // The alarm is scheduled only after the row is saved and code 1 is
                                // sent back, so a failed save never leaves an alarm.
                                utils.saveBindingId(entity);
                                //保存成功
                                LocalPushManagerImpl.getInstance()
                                        .backGame("addLocalNotifcation", 1, "推送添加成功", entity.toJson());
                                LocalAlarmManager.getInstance(context).startAlarm(entity);
                            } else {
                                //本地数据已存在
                                LocalPushManagerImpl.getInstance()
                                        .backGame("addLocalNotifcation", -2, "该标识符的本地推送已存在，请删除后，再添加！", entity.toJson());
                            }
                            break;
                        case QUERY:
                            NotifyEntity entityQuery =
                                    utils.findFirst(Selector.from(NotifyEntity.class).where("game_id", "=", msg.arg1));
                            if (entityQuery != null) {
                                LocalPushManagerImpl.getInstance()
                                        .backGame("fetchLocalNotification", 1, "本地有该推送", entityQuery.toJson());
                            } else {
                                LocalPushManagerImpl.getInstance().backGame("fetchLocalNotification", 0, "本地无该推送", null);
                            }
                            break;
                        case DELETE:
                            // The row is loaded before deleting so its alarm can still be
                            // cancelled from it; deletes send no result to the game.
                            NotifyEntity dbDelEntity = utils.findFirst(Selector.from(NotifyEntity.class)
                                    .where("game_id", "=", msg.arg1));
                            if (dbDelEntity != null) {
                                utils.delete(NotifyEntity.class, WhereBuilder.b("game_id", "=", msg.arg1));
                                LocalAlarmManager.getInstance(context).cancelAlarmByEntity(dbDelEntity);
                            }
                            break;
                        case DELETE_ALL:
                            // All rows are read before deleteAll so their alarms can be cancelled
                            // from the stored entities.
                            List<NotifyEntity> notifyEntityList = utils.findAll(NotifyEntity.class);
                            LocalAlarmManager.getInstance(context).deleteAllAlarm(notifyEntityList);
                            utils.deleteAll(NotifyEntity.class);
                            break;
                        default:
                            break;
                    }
                } catch (DbException e) {
                    // On a database error only save and query report back: a save answers code 0
                    // with the entity, and a query answers as if nothing were stored.
                    switch (msg.what) {
                        case SAVE:
                            //保存失败
                            LogUtils.e("save db error:" + e.getMessage());
                            LocalPushManagerImpl.getInstance()
                                    .backGame("addLocalNotifcation", 0, "保存失败", ((NotifyEntity) msg.obj).toJson());
                            break;
                        case QUERY:
                            //查询失败，按本地无数据回传
                            LogUtils.e("query db error:" + e.getMessage());
                            LocalPushManagerImpl.getInstance()
                                    .backGame("fetchLocalNotification", 0, "本地无该推送", null);
                            break;
                        default:
                            LogUtils.e("db failed:" + e.getMessage());
                            e.printStackTrace();
                            break;
                    }
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            } });
    }

    /**
     * Created lazily under a class lock; the context from the first call is kept for alarms and
     * later contexts are ignored.
     */
    public static DBManager getInstance(Context context) {
        synchronized (DBManager.class) {
            if (instance == null) {
                instance = new DBManager(context);
            }
            return instance;
        }
    }

    public void setEntity(NotifyEntity object) {
        LogUtils.d("setEntity");
        // The entity rides in obj; both int arguments are unused for a save.
        Message message = Message.obtain(mHandler, SAVE, 0, 0, object);
        mHandler.sendMessage(message);
    }

    public void getEntity(int gameId) {
        LogUtils.d("getEntity");
        Message message = Message.obtain(mHandler, QUERY, gameId, 0);
        mHandler.sendMessage(message);
    }

    public void deleteEntity(int gameId) {
        Message message = Message.obtain(mHandler, DELETE, gameId, 0);
        mHandler.sendMessage(message);
    }

    public void deleteAllEntity() {
        Message message = Message.obtain(mHandler, DELETE_ALL);
        mHandler.sendMessage(message);
    }
    /**
     * Reads synchronously on the caller's thread, not the db thread, and returns null when the
     * query fails.
     */
    public List<NotifyEntity> getAllEntities(){
        List<NotifyEntity> notifyEntityList = null;
        try {
            notifyEntityList = utils.findAll(NotifyEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return notifyEntityList;
    }
}

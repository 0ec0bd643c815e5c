/*
 * Builds and posts a local notification gated by two stored daily time windows. During the no-push
 * window nothing is shown. During the silence window the custom sound step is skipped, and only
 * the vibrate default set earlier applies. Otherwise the sound is copied from assets on a worker
 * thread, then applied on the main handler, and after that the large icon is downloaded. The
 * notification is posted last, once the icon is resolved or replaced by the app icon. The builder
 * is shared across these callbacks, so every setting must be made before the final notify.
 */
package com.elvano.push.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.push.common.utils.Constants;
import com.elvano.push.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUtil {

	/**
	 * Created lazily by the first showNotify call with the no-argument constructor, so it binds to
	 * that calling thread's looper; that thread must have one.
	 */
	private static Handler mainHandler;
	private static final String TAG = NotifyUtil.class.getSimpleName();

	public static void showNotify(final Context context,
			final int notifyId,
			String title,
			String content,
			final String icon,
			String sound,
			PendingIntent pendingIntent) {

		if (mainHandler == null) {
			mainHandler = new Handler();
		}

		if (isShowNotify(context)) {
			if (TextUtils.isEmpty(title)) {
				title = ReadManifestData.getAppName(context);
			}
			final NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(content);
			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setTicker(title);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setAutoCancel(true);
			mBuilder.setOngoing(false);

			// Vibrate only by default; setDefaultSound may later widen this to DEFAULT_ALL when no
			// custom sound is available.
			mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.setUsesChronometer(true);
				mBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setCategory(NotificationCompat.CATEGORY_MESSAGE)
						.setFullScreenIntent(null, true);
			}

			// True means the current time is outside the silence window, so a sound is loaded.
			// Inside the window the callbacks below are skipped, leaving vibrate only.
			if (isSilenceNotify(context)) {
				loadSound(context, sound, new LoadFinishCallback<String>() {
					@Override
					public void LoadFinish(final String t) {
						// loadSound may call back from a worker thread, so the builder update and
						// icon loading are moved onto the handler thread.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								setDefaultSound(context, t, mBuilder);
								loadLargeIcon(context, icon, new LoadFinishCallback<Bitmap>() {
									@Override
									public void LoadFinish(Bitmap bitmap) {
										mBuilder.setSmallIcon(ReadManifestData.getAppIconId(context));
										setDefaultLargeIcon(context, bitmap, notifyId, mNotificationManager, mBuilder);
									}
								});
							}
						});
					}
				});
			} else {
				loadLargeIcon(context, icon, new LoadFinishCallback<Bitmap>() {
					@Override
					public void LoadFinish(Bitmap bitmap) {
						mBuilder.setSmallIcon(ReadManifestData.getAppIconId(context));
						setDefaultLargeIcon(context, bitmap, notifyId, mNotificationManager, mBuilder);
					}
				});
			}
		}
	}

	private static void loadSound(final Context context, final String sound, final LoadFinishCallback<String> loadFinishCallback) {
		// An empty name calls back immediately on the calling thread with an empty path, which
		// setDefaultSound treats as "use system defaults".
		if (TextUtils.isEmpty(sound)) {
			loadFinishCallback.LoadFinish("");
		} else {
			LogUtils.print("后端接收到的声音文件名称:" + sound);
			ThreadManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					InputStream is = null;
					OutputStream os = null;
					try {
						// Sounds are cached under a per-package sound directory, so each asset is
						// copied only once and later calls reuse the file.
						File dir = new File(Constants.CACHE_PATH + File.separator + context.getPackageName() + File.separator + "sound");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(dir, sound);
						// Comparing canonical paths rejects names that resolve outside the sound
						// directory. For example, "../x.mp3" fails here and the callback receives
						// an empty path.
						if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
							throw new IOException("invalid sound name: " + sound);
						}
						if (file.exists()) {
							LogUtils.print("资源存在");
							loadFinishCallback.LoadFinish(file.getAbsolutePath());
						} else {
							is = context.getAssets().open(sound);
							file.createNewFile();
							os = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int len;
							while ((len = is.read(buf)) != -1) {
								os.write(buf, 0, len);
							}
							loadFinishCallback.LoadFinish(file.getAbsolutePath());

						}

					} catch (IOException e) {
						LogUtils.print(String.format("拷贝失败，可能是没有权限，或者是assets下没有%s资源，具体原因：%s", sound, null == e ? "无" : e.getMessage()));
						// Every failure still completes the callback with an empty path, so the
						// notification is always posted, just with default sound.
						loadFinishCallback.LoadFinish("");
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			});

		}
	}


	private static void setDefaultSound(Context context, String sound, NotificationCompat.Builder mBuilder) {
		LogUtils.print("sound:" + sound);
		if (TextUtils.isEmpty(sound)) {
			// DEFAULT_ALL replaces the earlier vibrate-only default with system sound, vibration
			// and lights.
			mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
		} else {
			// The value is the absolute path of the cached file from loadSound.
			Uri uri = Uri.parse(sound);
			mBuilder.setSound(uri);
		}
	}

	private static void loadLargeIcon(Context context, String icon, final LoadFinishCallback<Bitmap> loadFinishCallback) {
		if (TextUtils.isEmpty(icon)) {
			// No icon means the callback runs at once with null, and setDefaultLargeIcon falls
			// back to the app icon.
			loadFinishCallback.LoadFinish(null);
		} else {
			if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
				icon = "http://" + icon;
			}
			String[] iconSplit = icon.replace("/", "").split("/");
			String downloadPath = context.getFilesDir().getPath() + "/upush/icon/" + iconSplit[iconSplit.length - 1];
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(icon, downloadPath, new RequestCallBack<File>() {
				@Override
				public void onSuccess(File response) {
					super.onSuccess(response);
					InputStream in = null;
					try {
						in = new FileInputStream(response);
					} catch (Exception e) {
					}
					if (in != null) {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						try {
							in.close();
						} catch (IOException e) {
						}
						// A file that BitmapFactory cannot decode yields a null bitmap here, which
						// is handled the same way as a failed download.
						loadFinishCallback.LoadFinish(bitmap);
					} else {
						loadFinishCallback.LoadFinish(null);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					// A failed download, like a cancelled one, still completes with null so the
					// notification is not lost.
					loadFinishCallback.LoadFinish(null);
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
					loadFinishCallback.LoadFinish(null);
				}
			});
			LogUtils.print("no impl");
		}
	}

	private static void setDefaultLargeIcon(Context context, Bitmap bitmap, int notifyId, NotificationManager mNotificationManager, NotificationCompat.Builder mBuilder) {
		if (null == bitmap) {
			// Falls back to the app icon declared in the manifest; if even that cannot be decoded,
			// the notification is posted without a large icon.
			bitmap = BitmapFactory.decodeResource(context.getResources(), ReadManifestData.getAppIconId(context));
		}
		if (bitmap != null) {
			mBuilder.setLargeIcon(bitmap);
		}
		// Posting with an id already in use replaces the earlier notification with that id instead
		// of adding a second one.
		mNotificationManager.notify(notifyId, mBuilder.build());
		LogUtils.print("notifyId=" + notifyId);
	}

	/**
	 * Returns true when no no-push window is stored or the current time lies outside it, which
	 * allows the notification.
	 */
	private static boolean isShowNotify(Context context) {

		String jsonStr = ShareDBUtil.getNoPushTime(context);
		LogUtils.print("jsonStr=" + jsonStr);

		return isCurrentTimeOutOfPeriod(jsonStr);
	}

	/**
	 * 当前时间是否不在静音时段内
	 *
	 * @param context
	 * @return
	 */
	private static boolean isSilenceNotify(Context context) {
		String jsonStr = ShareDBUtil.getSilenceTime(context);
		LogUtils.print("jsonStr=" + jsonStr);
		return isCurrentTimeOutOfPeriod(jsonStr);
	}

	/**
	 * 当前时间在时段内返回false，否则返回true
	 */
	private static boolean isCurrentTimeOutOfPeriod(String jsonStr) {

		// Starts as "outside", so an empty string or unparseable JSON never blocks or silences
		// anything.
		boolean outOfPeriod = true;

		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				// Missing keys read as 0 via optInt, so an absent end time means 00:00.
				int startHour = json.optInt("startHour");
				int startMinute = json.optInt("startMinute");
				int endHour = json.optInt("endHour");
				int endMinute = json.optInt("endMinute");


				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);


				// A start later than the end wraps past midnight, including same-hour windows such
				// as 10:50 to 10:10. For a window of 22:00 to 06:00, 23:15 falls in the else
				// branch and counts as inside, while 12:00 lies between the end and start hours
				// and stays outside.
				if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) {//当前时间至第二天时间循环
					if (hour <= startHour && hour >= endHour) {

						// On the boundary hours the minutes decide. At 22:30, hour equals
						// startHour and 30 >= 0, so the time is inside. At 06:10 with endMinute 0,
						// the time stays outside.
						if (hour == startHour && minute >= startMinute) {
							outOfPeriod = false;
						} else if (hour == endHour && minute < endMinute) {
							outOfPeriod = false;
						}


					} else {
						outOfPeriod = false;
					}
				} else {//时间点内
					if (startHour == endHour) {  //开始与结束的小时点相同
						// Both hours are equal, so this check and the next test the same
						// condition. Identical start and end times such as 10:00 to 10:00 can
						// never satisfy minute >= 0 && minute < 0, so such a window is always
						// outside.
						if (hour == startHour && minute >= startMinute && minute < endMinute) {
							outOfPeriod = false;
						} else if (hour == endHour && minute >= startMinute && minute < endMinute) {
							outOfPeriod = false;
						}
					} else {  //开始与结束的小时点不相同



						// For a window of 09:30 to 18:00, 12:00 is strictly between the hours, so
						// it is inside. 09:15 misses startMinute and 18:00 is not below endMinute
						// 0, so both stay outside.
						if (hour > startHour && hour < endHour) {
							outOfPeriod = false;
						} else if (hour == startHour && minute >= startMinute) {
							outOfPeriod = false;
						} else if (hour == endHour && minute < endMinute) {
							outOfPeriod = false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return outOfPeriod;
	}


	public interface LoadFinishCallback<T> {
		void LoadFinish(T result);
	}

	/**
	 * Looks up a resource id by name in this app's package, returning 0 when no resource of that
	 * name and type exists.
	 */
	public static int getId(Context context, String name) {

		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getId(Context context, String name, String defType) {

		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}


	/**
	 * A BitmapDrawable returns its own bitmap, not a copy. A nine-patch is drawn at its intrinsic
	 * size into a new bitmap, using ARGB_8888 unless it is opaque, then RGB_565. Any other
	 * drawable type, or null, gives null.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			Bitmap bmp = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			bitmap = bmp;
		}
		return bitmap;
	}

}

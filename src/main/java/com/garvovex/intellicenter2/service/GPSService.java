/*
 * Started service that asks the GPS provider for location updates and reports results to a Handler
 * that the UI installs with setHandler. Each fix is sent as a message with arg1 CODE_OK and the
 * Location in obj. A separate thread counts up to TIMER_PERIOD and, if the service has not been
 * destroyed by then, sends CODE_CANCEL with no object. Registration happens once per service
 * lifetime; onDestroy removes the listener and lets the next start register again.
 */
package com.garvovex.intellicenter2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import timber.log.Timber;

/**
 * Android 定位 服务 类
 *
 */
public class GPSService extends Service {

    /**
     * Static, and read both by the listener and by DelayTask's thread; while it is null, fixes and
     * timeouts are dropped without any message.
     */
    private static Handler handler = null;
    // 定位间隔，单位毫秒
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 1;// 定位间隔，单位米
    private static final int TIMER_PERIOD = 10000;//	定位超时时间，单位毫秒

    public static int CODE_OK = 1;//请求成功
    public static int CODE_CANCEL = 2;//请求取消或超时

    private Context	context;//上下文
    private LocationManager	locationManager;//位置 管理对象


    private final LocationListener locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Timber.d("onStatusChanged");
        }

        public void onProviderEnabled(String provider) {
            Timber.d("onProviderEnabled");
        }

        public void onProviderDisabled(String provider) {
            Timber.d("onProviderDisabled");
        }

        public void onLocationChanged(Location location) {
            Timber.d("onLocationChanged location:" + location );
            if (location != null) {
                Timber.d("onLocationChanged location lat:" + location.getLatitude() + ",lon:" + location.getLongitude());
                if (handler != null) {
                    Message msg = Message.obtain(handler, 0);
                    msg.arg1 = CODE_OK;
                    msg.obj = location;
                    handler.sendMessage(msg);//发送消息给界面UI
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context	= getApplicationContext();
        Timber.d("onCreate");
    }

    /**
     * 获取主线程的handler
     * @return	handler
     */
    public synchronized static Handler getHandler() {
        return handler;
    }

    /**
     * 设置主线程的handler
     * @param handler	主线程的handler
     */
    public synchronized static void setHandler(Handler handler) {
        GPSService.handler = handler;
    }

    private volatile boolean isRun	= false;//是否运行

    /**
     * Registers for updates once, until onDestroy; DelayTask gives up after TIMER_PERIOD.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isInit is static, so further start calls while the service is running do not register a
        // second listener or start a second timer thread.
        if (!isInit) {
            isInit = true;
            isRun = true;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Registered from onStartCommand, which runs on the main thread, so the listener's
            // callbacks arrive on the main looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
            new Thread(new DelayTask()).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        isRun = false;
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
            Timber.d("e:" + e);
        }
        isInit = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean isInit		= false;

    private class DelayTask implements Runnable {

        public void run() {

            int	time	= 0;//已持续时间
            //检查 是否再 运行
            while(isRun && time <= TIMER_PERIOD) {//检查是否运行标识 或 是否超时
                try {
                    Thread.sleep(100);	//每隔0.1秒 检查一次
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                time += 100;
            }

            // time stays at or below TIMER_PERIOD only when isRun was cleared first, so a
            // destroyed service sends no cancel message.
            if(time > TIMER_PERIOD) {
                Handler h = getHandler();
                if (h != null) {
                    //发送消息给界面UI
                    Message msg = Message.obtain(h, 0);
                    msg.arg1 = CODE_CANCEL;
                    h.sendMessage(msg);
                }
            }
        }
    }
}

package com.obletec.sdk.httpservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import com.obletec.sdk.core.SdkInitializer;
import com.obletec.sdk.entity.request.ServiceRequest;
import com.obletec.sdk.httpservice.aidl.RemoteService;
import com.obletec.sdk.httpservice.aidl.ResponseCallback;
import com.obletec.sdk.httpservice.handler.RequestDispatcher;
import com.obletec.sdk.httpservice.handler.ServiceInitializer;
import com.obletec.sdk.httpservice.manager.ServiceManager;
import com.obletec.sdk.util.Logger;

public class MainService extends Service {
    private class ServiceBinder extends Binder implements RemoteService {

        @Override
        public void request(ServiceRequest request, ResponseCallback aidlcb) {
            RequestDispatcher.getInstance().dispatch(request, aidlcb);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("MainService", "MainService onBind: " + intent.getAction());
        IBinder b = null;
        if (RemoteService.class.getName().equals(intent.getAction())) {
            b = new ServiceBinder();
        }
        return b;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        // 服务创建时的初始化代码
        ServiceInitializer.init(this);
        Logger.debug("MainService", "MainService onCreate");
        Logger.trace(getClass(), "Enter");

        SdkInitializer.init(this);
        
        ServiceManager.start(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // 服务销毁时进程代码
        ServiceManager.stop();
        Logger.debug("MainService", "MainService onDestroy");
        Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);

        Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
        Logger.trace(getClass(), "after ondestroy");
    }

}

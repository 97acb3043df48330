// Stand-in for the Getui (igexin) push SDK's PushService (not served by a package registry).
// Plain service: it binds to nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

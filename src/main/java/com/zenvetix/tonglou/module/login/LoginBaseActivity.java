/*
 * Base for login screens that closes the screen when NOTIFICATION_REGISTER_RETRY arrives. It only
 * receives it after a subclass registers itself with NotificationCenter, as
 * LoginInputNickNameActivity does.
 */
package com.zenvetix.tonglou.module.login;

import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.module.CommonPickPhotoActivity;

import java.util.Observable;
import java.util.Observer;

public class LoginBaseActivity extends CommonPickPhotoActivity implements Observer {
    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String localImageName) {

    }

    @Override
    public void update(Observable observable, Object o) {
        // Objects that are not notifications, and any other notification name, are ignored.
        if (o instanceof NotificationCenter.INotification) {
            NotificationCenter.INotification notification = (NotificationCenter.INotification) o;
            String notificationName = notification.getName();
            if ("NOTIFICATION_REGISTER_RETRY".equals(notificationName)) {
                finish();
            }
        }
    }

    @Override
    protected void memoryCheck() {

    }
}

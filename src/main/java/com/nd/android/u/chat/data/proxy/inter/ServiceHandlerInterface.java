/*
 * Hooks to save and restore state through a Bundle, restart a service from a Context, and show
 * forced-offline or identity-expired dialogs on an Activity.
 */
package com.nd.android.u.chat.data.proxy.inter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface ServiceHandlerInterface {
    void savedInstance(Bundle outState);

    void restoreInstance(Bundle savedInstanceState);

    void restartService(Context context);

    void dialogForceOffline(Activity activity);

    void dialogIdentityExpired(Activity activity);

}

/*
 * Client builder whose buildClient always throws NoSuchMethodError, so any request to build a
 * client through it fails instead of returning one.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import common.api.ApiClient;
import common.api.ListenerRegistry;

public final class UnsupportedClientBuilder extends ApiClient.ClientBuilder<signinclient.SignInClientImpl, Object> {

    @Override
    public final ApiClient.Client buildClient(Context c, Looper l, client.ClientSettings settings, ApiClient.ApiOptions obj, ListenerRegistry.ConnectionListener connectionListener, ListenerRegistry.ResultCallback connectionFaildListener) {
        throw new NoSuchMethodError();
    }

}

/*
 * Builds sign-in clients: buildClient casts the options to SignInNoOptions, so any other options
 * type fails with ClassCastException, and hands context, looper, settings and both listeners to
 * SignInClientImpl.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import common.api.ApiClient;
import common.api.ListenerRegistry;

public final class SignInClientBuilder extends ApiClient.ClientBuilder<signinclient.SignInClientImpl, SignInNoOptions> {

    @Override
    public final ApiClient.Client buildClient(Context c, Looper mainLooper, client.ClientSettings settings, ApiClient.ApiOptions apiClientOptions, ListenerRegistry.ConnectionListener connectionListener, ListenerRegistry.ResultCallback connectionFaildListener) {
        SignInNoOptions options = (SignInNoOptions) apiClientOptions;
        return new signinclient.SignInClientImpl(c, mainLooper, settings, connectionListener, connectionFaildListener);
    }
}

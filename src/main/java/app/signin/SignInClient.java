/*
 * Sign-in API client that can be disconnected and given a callback.
 */
package app.signin;

import common.api.ApiClient;

public interface SignInClient extends ApiClient.Client {

    void disconnectSignIn();

    void setCallback(signinclient.SignInCallback callback);

}

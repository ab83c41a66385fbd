/*
 * Options type without settings, exposed as a single shared instance.
 */
package app.signin;

import common.api.ApiClient;

public final class SignInNoOptions implements ApiClient.ApiOptions {

    public static final SignInNoOptions instance = new SignInNoOptions();

}

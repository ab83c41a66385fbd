/*
 * Holds one shared SignInClientBuilder and, on class load, builds profile and email Scopes.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

public final class SignIn {

    public static final SignInClientBuilder clientBuilder = new SignInClientBuilder();

    static {
        new UnsupportedClientBuilder();
        new Scope("profile", 1);
        new Scope("email", 1);
    }

}

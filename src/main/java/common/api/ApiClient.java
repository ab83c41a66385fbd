/*
 * Describes one service API: the builder that creates its client, plus a fixed API name. Nested
 * types set the contracts that builder and client follow. Client is the lifecycle a built
 * connection exposes. ClientBuilder.buildClient receives the context, looper, settings, options
 * and the two ListenerRegistry callbacks. ApiOptions variants supply either an Account or a
 * GoogleSignInAccount. ClientKey and the base classes only carry type parameters and hold no
 * state.
 */
package common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

import accounts.AccountAccessor;
import connection.BaseClient;
import connection.ClientSettings;
import connection.ServiceAccessor;
import licenses.LicensesClientBuilder;

public final class ApiClient<O extends ApiClient.ApiOptions>
{
    public interface Client
    {
        void startConnect();

        void disconnect();

        boolean isConnected();

        void getServiceInfo(
                ServiceAccessor serviceAccessor, Set<Scope> set);


        int getMinApkVersion();


        void getRemoteService(AccountAccessor iAccountAccessor);


        boolean requiresSignIn();


        boolean requiresAccount();


        void onUserSignOut();

        void addCallback(BaseClient.ConnectionCallbacks baseGmsClientConnectionCallbacks);
    }

    /**
     * Subclasses build the Client for this API from the connection settings, the options and the
     * listeners that report connection events and connection failures.
     */
    public static abstract class ClientBuilder<T extends Client, O> extends ApiBase<T, O>
    {
        public ClientBuilder()
        {
        }

        public abstract Client buildClient(
                Context context,
                Looper looper,
                ClientSettings clientSettings,
                ApiOptions options,
                ListenerRegistry.ConnectionListener connectionListener,
                ListenerRegistry.ResultCallback connectionFailedListener);
    }

    public static class ApiKeyBase<C>
    {
        public ApiKeyBase()
        {
        }
    }

    public static final class ClientKey<C extends Client> extends ApiKeyBase<C>
    {
    }

    public interface ApiOptions
    {

        interface AccountOptions extends ApiOptions
        {
            Account getAccount();
        }


        interface SignInOptions extends ApiOptions
        {
            GoogleSignInAccount getSignInAccount();
        }
    }

    public static class ApiBase<T, O>
    {
        public ApiBase()
        {
        }
    }

    /**
     * Set once in the constructor and typed with the wildcard, so callers can only treat the built
     * client as a Client.
     */
    public final ClientBuilder<?, O> client;

    public final String apiName;

    /**
     * Creates the descriptor of the OSS licenses service API.
     *
     * @param builder the builder to instantiate the Api connection
     * @param key     the key object of the Api instance
     */
    public ApiClient(
            LicensesClientBuilder builder,
            ClientKey key)
    {
        apiName = "OssLicensesService.API";
        // Going through the raw ClientBuilder type lets the compiler accept the builder as
        // ClientBuilder<?, O>; the cast is unchecked, so nothing verifies O at runtime.
        client = (ClientBuilder<?, O>) (ClientBuilder) builder;
    }
}

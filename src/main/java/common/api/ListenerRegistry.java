/*
 * Groups the callback contracts passed to ApiClient.ClientBuilder.buildClient. ResultCallback
 * receives a ConnectionStatus, and ConnectionListener receives connect and suspend notices.
 */
package common.api;

import java.util.Collections;
import java.util.WeakHashMap;

import status.ConnectionStatus;

public abstract class ListenerRegistry
{
    public interface ResultCallback
    {
        void onResult(
                ConnectionStatus connectionResult);
    }

    public interface ConnectionListener
    {
        void onConnected();

        void onConnectionSuspended();
    }

    static
    {
        // the created weak set is not kept
        Collections.newSetFromMap(new WeakHashMap<>());
    }

}

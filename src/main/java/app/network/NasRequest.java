/*
 * Base for serializable requests. Each request holds a Connection whose name starts empty and
 * whose Nas target is assigned later.
 */
package app.network;

import java.io.Serializable;

import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public abstract class NasRequest implements Serializable {
    public final Connection connection = new Connection();

    public final class Connection {
        public String name = "";
        public Nas nas;
    }
}

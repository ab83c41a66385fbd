/*
 * Serializable wrapper whose only state is the given list of NasContentInfoSerializable entries,
 * stored as passed in.
 */
package app.model.file;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;

public final class NasContentList implements Serializable
{
    public final ArrayList<NasContentInfoSerializable> items;
    
    public NasContentList(final ArrayList<NasContentInfoSerializable> items) {
        this.items = items;
    }
}

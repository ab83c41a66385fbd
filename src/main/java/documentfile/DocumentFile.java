/*
 * Base of a small document tree model in which each node keeps a reference to the node it was
 * listed or created from, so callers can walk upward. Subclasses supply the provider operations.
 */
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    public final DocumentFile parent;
    public DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }
    /**
     * Builds the node for the tree root itself. It has no parent, so upward walks stop here.
     */
    public static TreeDocumentFile fromTreeUri(Context context, Uri treeUri) {
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
        return new TreeDocumentFile(null, context, documentUri);
    }
    /**
     * A linear search over listFiles that compares display names exactly. Each child costs one
     * name query, the first match wins, and null means no match. A null displayName throws.
     */
    public final DocumentFile findFile(String displayName) {
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }
    public abstract TreeDocumentFile createFile(String mimeType, String displayName);
    public abstract boolean delete();
    public abstract boolean exists();
    public abstract String getName();
    public abstract Uri getUri();
    public abstract DocumentFile[] listFiles();
}

/*
 * Implements the document tree operations with DocumentsContract calls through the context's
 * content resolver, where uri names one document inside a granted tree. Failures are swallowed and
 * turned into null, false or an empty array rather than thrown, and every cursor is released
 * through closeQuietly. Children and created files get this node as parent, which lets callers
 * walk back up the tree.
 */
package documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;

public final class TreeDocumentFile extends DocumentFile {

    public final Context context;
    public Uri uri;

    public TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final TreeDocumentFile createFile(String mimeType, String displayName) {
        // Returns null when the provider refuses or throws, so callers must check the result
        // before using the new node.
        Uri result = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            result = DocumentsContract.createDocument(resolver, uri, mimeType, displayName);
        } catch (Exception e) {
        }

        return (result != null) ? new TreeDocumentFile(this, context, result) : null;
    }

    @Override
    public final boolean delete() {
        try {
            ContentResolver resolver = context.getContentResolver();
            // Any exception raised by the call, including a security exception, is reported as
            // false.
            return DocumentsContract.deleteDocument(resolver, uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean exists() {
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(uri, new String[] {
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
            // A null cursor makes getCount throw; that lands in the catch, and the method returns
            // false.
            return c.getCount() > 0;
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            closeQuietly(c);
        }
        return false;
    }

    @Override
    public final String getName() {
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(uri, new String[] {
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME }, null, null, null);
            // The first row's value, or null when there is no row or the query fails.
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            closeQuietly(c);
        }
        return null;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final DocumentFile[] listFiles() {
        final ContentResolver resolver = context.getContentResolver();
        // Listing children needs both this tree Uri and this document's ID, and the ID is read
        // from the document Uri itself.
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                DocumentsContract.getDocumentId(uri));
        final ArrayList<Uri> results = new ArrayList<Uri>();
        Cursor c = null;
        try {
            c = resolver.query(childrenUri, new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // Rows read before a failure are kept, so a query that fails midway returns a partial
            // list rather than nothing.
            while (c.moveToNext()) {
                final String documentId = c.getString(0);
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId);
                results.add(documentUri);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            closeQuietly(c);
        }
        Uri[] result = results.toArray(new Uri[results.size()]);
        DocumentFile[] resultFiles = new DocumentFile[result.length];
        for (int i = 0; i < result.length; i++)
        {
            // Each child gets this node as parent, which is what the upward walks done by callers
            // depend on.
            resultFiles[i] = new TreeDocumentFile(this, context, result[i]);
        }
        return resultFiles;
    }

    /**
     * Accepts a null cursor. RuntimeExceptions from close still propagate, while checked
     * exceptions are ignored.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor == null) return;
        try {
            cursor.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
}

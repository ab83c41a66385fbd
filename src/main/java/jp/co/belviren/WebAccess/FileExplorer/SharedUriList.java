/*
 * Starts holding the one path given to its constructor, for a single shared file.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import java.util.ArrayList;

// 共有された単一のパスを保持するリスト
public final class SharedUriList extends ArrayList<String> {
    public SharedUriList(String path) {
        super();
        add(path);
    }
}

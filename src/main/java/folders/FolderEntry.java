package folders;

/**
 * One named folder shown in a folder list.
 */
public class FolderEntry {
    public String name;

    public FolderEntry(String name) {
        this.name = name;
    }
}

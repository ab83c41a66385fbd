package app.folder.browse;

/**
 * A screen that the folder listing tasks report their results to.
 */
public interface FolderBrowseHost {
}

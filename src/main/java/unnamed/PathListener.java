package unnamed;

/**
 * Told the path that a FileBrowser picked.
 */
public interface PathListener {
    void setPath(String path);
}

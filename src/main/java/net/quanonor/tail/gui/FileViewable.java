package net.quanonor.tail.gui;

/**
 * Implemented by components that take a search query from a find dialog.
 */
public interface FileViewable {
    
    /**
     * Sets Text, that will be used as Search text. No search will be executed.
     *
     * @param query Text to Search for
     */
    public void setSearchText(String query);
}

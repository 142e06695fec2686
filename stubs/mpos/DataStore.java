// Stand-in for the card-reader SDK's data store interface (package "mpos", not in the tree, not
// served by a registry): only the members its implementations override.
package mpos;

public interface DataStore {
    void clear();

    void save(String key, int value);
}

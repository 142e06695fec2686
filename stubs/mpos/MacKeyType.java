// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the key a MAC is made with.
package mpos;

public enum MacKeyType {
    MAC_KEY
}

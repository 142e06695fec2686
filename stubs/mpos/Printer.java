// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// a session's printer; the project's session has none.
package mpos;

public interface Printer {
}

// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// a session's code scanner; the project's session has none.
package mpos;

public interface CodeScanner {
}

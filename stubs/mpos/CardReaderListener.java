// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the steps of a card read, as the project's card reader reports them.
package mpos;

public interface CardReaderListener {
    void onStart();

    void onFound(CardInfo cardInfo);

    void onReady(CardInfo cardInfo);

    void onProgress();

    void onSuccess(CardInfo cardInfo);

    void onFail();

    void onCancel();

    void onTimeout();
}

// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the card-reader interface the project's card reader implements.
package mpos;

public interface CardReader {
    void setReadParam(String readParam);

    void setTransType(String transType);

    void cancel();

    void sendEmvResult(String responseCode, byte[] respValue1, byte[] respValue2, byte[] respValue3);

    void readCard(long amount, int timeout, CardReaderListener listener);
}

// Stand-in for the hidden framework callback interface of the i9100 secure keypad
// (android.os.IInputActionListener of the vendor firmware, not in the public SDK, not served by a
// registry). The security module reports each PIN entry event through it.
package android.os;

public interface IInputActionListener extends IInterface {

    void onInputChanged(int type, int result, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IInputActionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

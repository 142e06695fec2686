// Stand-in for the serial-port library's received-data holder (no registry serves the library).
package serial;

public class SerialData {
    public final byte[] data;

    public SerialData(byte[] data) {
        this.data = data;
    }
}

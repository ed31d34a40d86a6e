import java.io.DataInputStream;
import java.io.IOException;

public class StreamUtil {
    // Reads a string written with DataOutputStream.writeUTF.
    public static String readString(DataInputStream in) throws IOException {
        // Expects a two-byte length prefix; input that ends early throws EOFException.
        return in.readUTF();
    }
}

/*
 * Input stream over a socket's data that also closes the socket when it is closed.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * This class extended FilterInputStream
 * */

public class SocketInputStream
    extends FilterInputStream
{
    private final Socket socket;

    public SocketInputStream(Socket socket, InputStream in)
    {
        super(in);
        this.socket = socket;
    }

    @Override
    public void close()
        throws IOException
    {
        // The stream is closed first, then the socket.
        super.close();
        this.socket.close();
    }
}

/*
 * Static helpers between a WebSocketImpl and its channel: read refills one buffer, and batch
 * drains the outgoing queue, closing the channel once the queue is empty and the connection is
 * closed.
 */
package org.elvilio;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import org.java_websocket.WebSocketImpl;

public class SocketChannelIOHelper {

	public static boolean read( final ByteBuffer buf, WebSocketImpl ws, ByteChannel channel ) throws IOException {
		buf.clear();
		int read = channel.read( buf );
		// Flip so the caller reads from position zero up to the bytes just received.
		buf.flip();

		if( read == -1 ) {
			ws.getDraft();
			ws.eot();
			return false;
		}
		return read != 0;
	}

	public static boolean batch( WebSocketImpl ws, ByteChannel sockchannel ) throws IOException {
		ByteBuffer buffer = ws.outQueue.peek();

		while( buffer != null ) {
			sockchannel.write( buffer );
			// A partial write leaves the buffer at the queue head, and false tells the caller to
			// resume later from where it stopped.
			if( buffer.remaining() > 0 ) {
				return false;
			} else {
				ws.outQueue.poll(); // Buffer finished. Remove it.
				buffer = ws.outQueue.peek();
			}
		}

		if( ws.isClosed() ) {
			synchronized ( ws ) {
				sockchannel.close();
			}
		}
		return true;
	}
}

/*
 * Extension point that chooses how a SocketChannel is wrapped as a ByteChannel. It also builds
 * WebSocket objects from an adapter and socket, with either one draft or a list of drafts.
 */
package org.elvilio;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.drafts.Draft;

public interface WebSocketFactory {  
    ByteChannel wrapChannel(SocketChannel channel) throws IOException ;  
  
    WebSocket createWebSocket(WebSocketAdapter adapter, Draft draft, Socket socket);  
  
    WebSocket createWebSocket(WebSocketAdapter adapter, List<Draft> drafts, Socket socket);  
}

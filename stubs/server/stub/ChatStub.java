/*
 * Stand-in for the streaming service's chat (danmu) server, on loopback. Frames are a 4-byte
 * big-endian length and UTF-8 text of key@=value/ pairs ('@' and '/' in values as @A and @S).
 * It accepts anonymous logins and the chat credentials that ApiStub's sign-in issued (only those
 * are authed), keeps each connection in its room, sends the room's messages from data.json when a
 * client joins, and relays each message of an authed client to every client in the room with the
 * sender's nickname and uid.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts each client on a daemon thread and serves it on its own thread. A login is authed only
 * when all six fields uid, ct, ltkid, biz, stk and devid equal those of one of ApiStub's sessions,
 * and a failed login clears an earlier one. Frame types other than loginreq, joingroup and
 * chatmessage are ignored. send is synchronized per client because other clients' threads write
 * relayed messages to the same stream.
 */
public class ChatStub {
    private final ServerSocket serverSocket;
    private final Map<String, Set<Client>> rooms = new ConcurrentHashMap<>();
    private ApiStub api;
    /** The text of every chat message that a client sent, authed or not. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** Binds a free loopback port; start() then accepts clients. */
    public ChatStub() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start(ApiStub api) {
        this.api = api;
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Client client = new Client(serverSocket.accept());
                    new Thread(client::serve).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private static String escape(String value) {
        return value.replace("@", "@A").replace("/", "@S");
    }

    private class Client {
        private final Socket socket;
        private final DataOutputStream out;
        private JsonObject user;
        private String room;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void serve() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] text = new byte[in.readInt()];
                    in.readFully(text);
                    Map<String, String> message = new LinkedHashMap<>();
                    for (String pair : new String(text, StandardCharsets.UTF_8).split("/")) {
                        int split = pair.indexOf("@=");
                        message.put(pair.substring(0, split), pair.substring(split + 2).replace("@S", "/").replace("@A", "@"));
                    }
                    onMessage(message);
                }
            } catch (IOException closed) {
                if (room != null) {
                    rooms.get(room).remove(this);
                }
            }
        }

        private void onMessage(Map<String, String> message) throws IOException {
            switch (message.get("type")) {
                case "loginreq":
                    user = null;
                    for (JsonObject session : api.sessions.values()) {
                        boolean same = true;
                        for (String key : new String[]{"uid", "ct", "ltkid", "biz", "stk", "devid"}) {
                            same &= session.get(key).getAsString().equals(message.get(key));
                        }
                        if (same) {
                            user = session;
                        }
                    }
                    send("type@=loginres/authed@=" + (user != null ? 1 : 0) + "/");
                    break;
                case "joingroup":
                    room = message.get("rid");
                    rooms.computeIfAbsent(room, k -> ConcurrentHashMap.newKeySet()).add(this);
                    for (JsonElement chat : api.room(room).getAsJsonArray("chat")) {
                        JsonObject c = chat.getAsJsonObject();
                        send(chatmsg(c.get("nn").getAsString(), c.get("uid").getAsString(), c.get("txt").getAsString()));
                    }
                    break;
                case "chatmessage":
                    received.add(message.get("content"));
                    if (user != null && room != null) {
                        String msg = chatmsg(user.get("nickname").getAsString(), user.get("uid").getAsString(), message.get("content"));
                        for (Client c : rooms.get(room)) {
                            c.send(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private String chatmsg(String nickname, String uid, String txt) {
            return "type@=chatmsg/nn@=" + escape(nickname) + "/uid@=" + escape(uid) + "/txt@=" + escape(txt) + "/rg@=1/";
        }

        private synchronized void send(String message) throws IOException {
            byte[] text = message.getBytes(StandardCharsets.UTF_8);
            out.writeInt(text.length);
            out.write(text);
            out.flush();
        }
    }
}

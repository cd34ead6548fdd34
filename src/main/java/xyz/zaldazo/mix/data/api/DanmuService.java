/*
 * All socket work runs as tasks on one single-thread executor, so connect, login, join, chat sends
 * and close happen in the order they were called. Incoming bytes arrive through SocketService's
 * listener, are framed in the synchronized onReceive, split by parse and dispatched by onMessage.
 * mAuthed is written on the receive path and read by callers on other threads. connect must be
 * called before sendMsg, because send uses the SocketService that connect creates.
 */
package xyz.zaldazo.mix.data.api;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.zaldazo.mix.data.model.DanmuModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RxBusHelper;
import xyz.zaldazo.mix.service.SocketService;

/**
 * Chat client of one room. Each message is a frame: a 4-byte big-endian length, then UTF-8 text of
 * key@=value/ pairs, with '@' and '/' in values written as @A and @S. It logs in (anonymously or
 * with the account's chat credentials), joins the room, posts each chat message on RxBusHelper as
 * a DanmuModel, and sends the user's messages once the server has accepted the credentials.
 */
public class DanmuService {
    /**
     * Server and port used by the anonymous constructor when no DANMU_SERVER preference is set.
     */
    private static final String DEFAULT_SERVER = "danmu.douyutv.com";
    private static final int DEFAULT_PORT = 8000;

    private final String mRoomID;
    /**
     * Empty for an anonymous client; as a HashMap it puts the credential pairs into the login
     * message in no fixed order.
     */
    private final Map<String, String> mCredentials = new HashMap<>();
    private final String mServer;
    private final int mPort;
    /**
     * One worker thread keeps the tasks in call order and keeps socket calls off the caller's
     * thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the bytes of a frame that hasn't fully arrived yet, carried over to the next chunk.
     */
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private SocketService mSocketService;
    /**
     * Set from the authed field of a loginres reply; volatile so getAuthed sees the receive
     * thread's write.
     */
    private volatile boolean mAuthed = false;

    /**
     * Anonymous client; PreferenceHelper.DANMU_SERVER ("host:port") replaces the default server.
     */
    public DanmuService(String roomid) {
        mRoomID = roomid;
        String server = PreferenceHelper.getString(PreferenceHelper.DANMU_SERVER, "");
        if (server.isEmpty()) {
            mServer = DEFAULT_SERVER;
            mPort = DEFAULT_PORT;
        } else {
            // The value must hold a ':' with a number after it; splitting at the last ':' turns
            // "host:8601" into server "host" and port 8601.
            mServer = server.substring(0, server.lastIndexOf(':'));
            mPort = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        }
    }

    /**
     * Signs in with the account's chat credentials against the given server; the DANMU_SERVER
     * preference is not read.
     */
    public DanmuService(String roomid, String uid, String ct, String ltkid, String biz, String stk,
                        String devid, String authServer, int authPort) {
        mRoomID = roomid;
        mServer = authServer;
        mPort = authPort;
        mCredentials.put("uid", uid);
        mCredentials.put("ct", ct);
        mCredentials.put("ltkid", ltkid);
        mCredentials.put("biz", biz);
        mCredentials.put("stk", stk);
        mCredentials.put("devid", devid);
    }

    public void connect() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A new SocketService is made on every connect, replacing any earlier one.
                mSocketService = new SocketService(mServer, mPort);
                mSocketService.setOnReceiveListener(new SocketService.OnReceiveListener() {
                    @Override
                    public void onReceive(byte[] buffer, int len) {
                        DanmuService.this.onReceive(buffer, len);
                    }
                });
                // The login must follow connect and precede joingroup, so the room is joined only
                // after the login request has been sent.
                mSocketService.connect();
                // For room 123 and one credential uid 7 the text becomes
                // "type@=loginreq/roomid@=123/uid@=7/"; values are escaped, keys are not.
                StringBuilder login = new StringBuilder("type@=loginreq/roomid@=").append(escape(mRoomID)).append('/');
                for (Map.Entry<String, String> e : mCredentials.entrySet()) {
                    login.append(e.getKey()).append("@=").append(escape(e.getValue())).append('/');
                }
                send(login.toString());
                send("type@=joingroup/rid@=" + escape(mRoomID) + "/");
            }
        });
    }

    /**
     * Runs after every task already queued, so earlier sends go out before the socket closes;
     * getAuthed returns false afterwards.
     */
    public void close() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mAuthed = false;
                if (mSocketService != null) {
                    mSocketService.close();
                }
            }
        });
    }

    /**
     * False until a loginres with authed "1" arrives.
     */
    public boolean getAuthed() {
        return mAuthed;
    }

    public void sendMsg(final String content) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Queued behind any pending connect, so a message sent right after connect follows
                // the login and join.
                send("type@=chatmessage/content@=" + escape(content) + "/");
            }
        });
    }

    private void send(String message) {
        // The length prefix counts UTF-8 bytes, not characters: "é" is one char but two bytes.
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        // For "ab" the frame is six bytes: the big-endian int 2, then the two text bytes.
        byte[] frame = ByteBuffer.allocate(4 + text.length).putInt(text.length).put(text).array();
        mSocketService.send(frame, frame.length);
    }

    /**
     * Gathers the socket's chunks and handles each whole frame in them.
     */
    private synchronized void onReceive(byte[] chunk, int len) {
        // Example: a 10-byte chunk whose header says 8 leaves 6 bytes of body, so it waits; a
        // further 2-byte chunk makes 12, enough for one frame, and the store ends empty.
        mReceived.write(chunk, 0, len);
        byte[] buffer = mReceived.toByteArray();
        int offset = 0;
        while (buffer.length - offset >= 4) {
            int length = ByteBuffer.wrap(buffer, offset, 4).getInt();
            // Stops at a partial body; the loop condition already stops at a partial header.
            if (buffer.length - offset - 4 < length) {
                break;
            }
            onMessage(parse(new String(buffer, offset + 4, length, StandardCharsets.UTF_8)));
            offset += 4 + length;
        }
        // Only the unread tail is kept, so handled frames are never parsed twice.
        mReceived.reset();
        mReceived.write(buffer, offset, buffer.length - offset);
    }

    private void onMessage(Map<String, String> message) {
        String type = message.get("type");
        // Any authed value other than "1", or none, leaves the client unauthenticated.
        if ("loginres".equals(type)) {
            mAuthed = "1".equals(message.get("authed"));
        } else if ("chatmsg".equals(type)) {
            DanmuModel danmu = new DanmuModel();
            danmu.setNickName(message.get("nn"));
            danmu.setTxt(message.get("txt"));
            danmu.setUid(message.get("uid"));
            // rg must be a decimal number here.
            danmu.setRg(Integer.parseInt(message.get("rg")));
            // Subscribers get it through RxBusHelper.getDefault().toObservable(DanmuModel.class),
            // on this receive thread.
            RxBusHelper.getDefault().post(danmu);
        }
    }

    /**
     * Turns "type@=chatmsg/nn@=x/" into {type=chatmsg, nn=x}; a piece without "@=" or with an
     * empty key is dropped, and a repeated key keeps its last value.
     */
    private static Map<String, String> parse(String text) {
        Map<String, String> message = new HashMap<>();
        for (String pair : text.split("/")) {
            int split = pair.indexOf("@=");
            if (split > 0) {
                // Unescaping after the split is what lets an escaped '/' inside a value survive
                // splitting.
                message.put(pair.substring(0, split), unescape(pair.substring(split + 2)));
            }
        }
        return message;
    }

    private static String escape(String value) {
        // '@' is replaced first, so the '@' that "@S" adds is not doubled.
        return value.replace("@", "@A").replace("/", "@S");
    }

    private static String unescape(String value) {
        // "@S" must go before "@A": the escaped form of the text "@S" is "@AS", which this order
        // turns back into "@S", while the other order would give "/".
        return value.replace("@S", "/").replace("@A", "@");
    }
}

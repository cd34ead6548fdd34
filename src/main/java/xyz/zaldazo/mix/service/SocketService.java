package xyz.zaldazo.mix.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 *
 * Socket通信类
 */

public class SocketService {
    private String mAddress;
    private int mPort;
    private Socket socket;
    private InputStream is;
    private BufferedReader br;
    private OutputStream os;
    /**
     * volatile so the reader thread sees the value set by close() and connect().
     */
    private volatile boolean running;

    private Thread thread = new Thread() {
        @Override
        public void run() {
            // The outer loop runs until close() clears running. The inner read blocks up to the
            // 10-second timeout set in connect.
            while (running) {
                try {
                    if (br != null) {
                        int len;
                        // The buffer is reused for every read and only the first len bytes are
                        // valid, so a listener must copy what it keeps.
                        byte[] buffer = new byte[256];
                        while ((len = is.read(buffer)) != -1) {
                            if (mOnReceiveListener != null) {
                                mOnReceiveListener.onReceive(buffer, len);
                            }
                        }
                        // End of stream: the server closed the connection, so close this end and
                        // reconnect unless close() has cleared running.
                        socket.close();
                        if (running) {
                            connect();// 服务器断开则重连
                        }
                    }
                } catch (SocketException e) {
                    // Reconnects only when the socket closed while running is still true, which
                    // means the close did not come from close().
                    if (running && e.getMessage().contains("Socket closed")) {
                        connect();// 连接断开则重连
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public SocketService(String address, int port) {
        this.mAddress = address;
        this.mPort = port;
    }

    /**
     * 建立连接
     */
    public synchronized void connect() {
        try {
            socket = new Socket(mAddress, mPort);
            socket.setSoTimeout(10000);
            is = socket.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            os = socket.getOutputStream();
            // Set before the thread starts, so its loop does not exit at once. A reconnect from the
            // reader thread keeps that thread, which reads from the new stream.
            running = true;
            if (thread.getState() == Thread.State.NEW) {
                thread.start();// 开始接收消息
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接
     */
    public synchronized void close() {
        try {
            // Cleared before closing, so the reader's resulting SocketException does not trigger a
            // reconnect.
            running = false;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     * @param msg 消息
     * @param len 消息长度
     */
    public synchronized void send(byte[] msg, int len) {
        try {
            if (os != null) {
                os.write(msg, 0, len);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private OnReceiveListener mOnReceiveListener = null;

    public void setOnReceiveListener(OnReceiveListener listener) {
        this.mOnReceiveListener = listener;
    }

    /**
     * 回调
     */
    public interface OnReceiveListener {
        void onReceive(byte[] buffer, int len);
    }
}

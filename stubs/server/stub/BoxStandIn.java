// Stand-in for the 4G Wi-Fi box (a device: plain). A UDP server on 127.0.0.1:2223 answering the
// app's box protocol: a 32-byte header (type, action, 0x38 0x1f, length), then length-prefixed
// fields. Action 1 "Whoareyou?" -> "IamMIP903"; action 2 -> the 15 box-info fields; action 3 ->
// stores the new Wi-Fi name and password and answers "YES".
// Run: BoxStandIn ICCID WIFI_NAME WIFI_PASSWORD
package stub;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BoxStandIn implements Runnable {
    public static final int PORT = 2223;
    private final DatagramSocket socket;
    private final long startTime = System.currentTimeMillis();
    private final String iccid;
    private volatile String wifiName;
    private volatile String wifiPwd;

    public BoxStandIn(String iccid, String wifiName, String wifiPwd) throws Exception {
        this.iccid = iccid;
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread thread = new Thread(this, "box-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        new BoxStandIn(args[0], args[1], args[2]);
        System.out.println("box stand-in on udp 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] answer = answer(buf[8] - '0', buf, packet.getLength());
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private byte[] answer(int action, byte[] data, int length) {
        switch (action) {
            case 1:
                String question = field(data, 32, length);
                return reply(action, "Whoareyou?".equals(question) ? "IamMIP903" : "WHO");
            case 2:
                long seconds = (System.currentTimeMillis() - startTime) / 1000;
                return reply(action, "00:11:22:33:44:55", "MIP903-0001", wifiName, iccid, wifiPwd, "4G",
                        "CMCC", "YES", "-60", "2", "HW1.0", "SW2.3.1", seconds + "s",
                        String.valueOf(1000000 + seconds * 20000), String.valueOf(5000000 + seconds * 80000));
            case 3:
                int nameLength = data[32];
                wifiName = field(data, 32, length);
                wifiPwd = field(data, 33 + nameLength, length);
                return reply(action, "YES");
            default:
                return reply(action, "NO");
        }
    }

    private static String field(byte[] data, int offset, int length) {
        int size = offset < length ? data[offset] & 0xff : 0;
        return new String(data, offset + 1, Math.min(size, Math.max(0, length - offset - 1)), StandardCharsets.UTF_8);
    }

    private static byte[] reply(int action, String... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String field : fields) {
            byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
            body.write(bytes.length);
            body.write(bytes, 0, bytes.length);
        }
        byte[] out = new byte[32 + body.size()];
        out[0] = '0';
        out[8] = (byte) ('0' + action);
        out[16] = 0x38;
        out[17] = 0x1f;
        byte[] len = String.valueOf(out.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(len, 0, out, 24, len.length);
        System.arraycopy(body.toByteArray(), 0, out, 32, body.size());
        return out;
    }
}

/*
 * Stand-in for an SNTP (network time) server, which can't be had here. It listens on UDP
 * 127.0.0.1 port 123 and answers each request with this machine's clock; commons-net builds the
 * packets.
 */
package sntp;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpServer implements AutoCloseable {

    private final DatagramSocket socket;

    public SntpServer() throws IOException {
        socket = new DatagramSocket(123, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "sntp");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        NtpV3Impl request = new NtpV3Impl();
        NtpV3Impl answer = new NtpV3Impl();
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = request.getDatagramPacket();
                socket.receive(packet);
                TimeStamp now = TimeStamp.getCurrentTime();
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setVersion(request.getVersion());
                answer.setStratum(1);
                answer.setOriginateTimeStamp(request.getTransmitTimeStamp());
                answer.setReferenceTime(now);
                answer.setReceiveTimeStamp(now);
                answer.setTransmitTime(now);
                DatagramPacket reply = answer.getDatagramPacket();
                reply.setSocketAddress(packet.getSocketAddress());
                socket.send(reply);
            } catch (IOException e) {
                // the socket was closed, or the request was unreadable: wait for the next one
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}

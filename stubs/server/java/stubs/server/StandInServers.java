// Stand-in (not part of the app): starts the stand-in dispatch server (socket.io plus the fleet
// REST paths on one origin, DeviceDB.getServer()) and the stand-in location server
// (DeviceDB.getServerLocation()) on 127.0.0.1, from the seed file standin-seed.json.
//
//   mvn -q -B test-compile exec:java -Dexec.mainClass=stubs.server.StandInServers -Dexec.classpathScope=test
//
// takes an optional port (default 8800; the location server uses the next one) and reads
// commands from stdin ("help" lists them). Tests start it in-process:
// StandInServers.start(0) listens on free ports; stop() ends it.
package stubs.server;

import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.ExceptionListenerAdapter;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.sun.net.httpserver.HttpServer;

import io.netty.channel.ChannelPipeline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StandInServers extends Dispatch {
    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8800;
    private static final String SEED = "/standin-seed.json";

    private SocketIOServer socketServer;
    private HttpServer locationServer;
    private int dispatchPort;
    private int locationPort;

    private StandInServers(Model.Seed seed) {
        super(seed);
    }

    /** Starts both servers from the seed file: dispatch on port, location on port + 1 (0: free ports). */
    public static StandInServers start(int port) {
        return start(port, StandInServers.class.getResourceAsStream(SEED));
    }

    /** Starts both servers from the given seed JSON. */
    public static StandInServers start(int port, InputStream seedJson) {
        try {
            Model.Seed seed = Json.MAPPER.readValue(seedJson, Model.Seed.class);
            StandInServers servers = new StandInServers(seed);
            servers.startServers(port == 0 ? freePort() : port, port == 0 ? 0 : port + 1);
            return servers;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers did not start: " + e, e);
        }
    }

    private void startServers(int port, int locationPortWanted) throws IOException {
        final Http http = new Http(this);
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(port);
        // The app casts every ack to a JSON object: never ack.
        config.setAckMode(AckMode.MANUAL);
        config.getSocketConfig().setReuseAddress(true);
        // A client kept busy for 10 s just after it connects (a loaded machine) missed the default
        // deadline of the websocket upgrade, and the server dropped the session with its reply.
        config.setUpgradeTimeout(120000);
        // A signature or avatar image (base64) is larger than netty-socketio's default frame.
        config.setMaxFramePayloadLength(4 * 1024 * 1024);
        config.setMaxHttpContentLength(4 * 1024 * 1024);
        config.setExceptionListener(new ExceptionListenerAdapter() {
            @Override
            public void onEventException(Exception e, List<Object> args, SocketIOClient client) {
                log("event failed: " + e);
            }
        });
        final String socketPath = config.getContext();
        socketServer = new SocketIOServer(config);
        socketServer.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(SocketIOChannelInitializer.AUTHORIZE_HANDLER, "standInRest",
                        http.new NettyHandler(socketPath));
            }
        });
        dispatchPort = port;
        attach(socketServer, dispatchUrl() + "/images/");
        // netty-socketio answers the poll that is open when the client probes the websocket with
        // one no-op only, and hands the polling queue to the websocket before it switches the
        // client over. A client that had polled again waited on that poll until its read timeout
        // (10 s) and dropped; a reply sent during the switch stayed queued until the next pong
        // (25 s). Until the switch the open poll gets a no-op every 100 ms; after it, two no-ops
        // on the websocket send what the switch left in the queue.
        socketServer.addConnectListener(client -> nudge(client, 300, 2));
        socketServer.start();
        locationServer = http.startLocationServer(HOST, locationPortWanted);
        locationPort = locationServer.getAddress().getPort();
        System.out.println("[stand-in] dispatch server (socket.io, /api/fleet/verify, /api/driver/resetPassword): "
                + dispatchUrl());
        System.out.println("[stand-in] location server (/location/address, /location/directions, /location/search): "
                + locationUrl());
    }

    /** Sends the client a no-op, then again in 100 ms while it has ticks and no-ops on the websocket left. */
    private void nudge(SocketIOClient client, int ticks, int onWebSocket) {
        int left = client.getTransport() == Transport.POLLING ? onWebSocket : onWebSocket - 1;
        client.send(new Packet(PacketType.NOOP));
        if (ticks > 0 && left > 0) {
            timer.schedule(() -> nudge(client, ticks - 1, left), 100, TimeUnit.MILLISECONDS);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** DeviceDB.getServer(): the socket.io URL and the REST endpoint of the fleet calls. */
    public String dispatchUrl() {
        return "http://" + HOST + ":" + dispatchPort;
    }

    /** DeviceDB.getServerLocation(). */
    public String locationUrl() {
        return "http://" + HOST + ":" + locationPort;
    }

    public int dispatchPort() {
        return dispatchPort;
    }

    public int locationPort() {
        return locationPort;
    }

    public void stop() {
        shutdown();
        if (locationServer != null) {
            locationServer.stop(0);
        }
        if (socketServer != null) {
            socketServer.stop();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[stand-in] type help for the commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("quit")) {
                servers.stop();
                return;
            }
            try {
                System.out.println(servers.command(line.trim()));
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("[stand-in] an argument is missing (help lists the commands)");
            } catch (RuntimeException e) {
                System.out.println("[stand-in] " + e.getMessage());
            }
        }
        // No console (stdin closed): serve until the process is stopped.
        new CountDownLatch(1).await();
    }

    /** One command line; returns what to print. */
    public String command(String line) {
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "":
                return "";
            case "offer":
                return "offered booking " + offerBooking(words[1], false);
            case "reserve":
                return "offered reservation " + offerBooking(words[1], true);
            case "assign":
                return "assigned reservation " + assignBooking(words[1]);
            case "cancel":
                return "cancel sent: " + cancelBooking(words[1]);
            case "continue":
                return "continue sent: " + continueBooking(words[1]);
            case "complete":
                return "complete sent: " + completeByDispatcher(words[1], rest.isEmpty() ? "Cash" : rest);
            case "incident":
                return "incident sent: " + incident(words[1]);
            case "note":
                return "note sent: " + editNote(words[1], rest);
            case "chat":
                return "chat sent: " + chatFromPassenger(words[1], rest);
            case "inbox":
                return "inbox sent: " + newInbox(words[1], "Message", rest);
            case "rate":
                return "rating sent: " + rateDriver(words[1], !"dislike".equals(rest));
            case "endshift":
                return "endShift sent: " + endShift(words[1]);
            case "kickqueue":
                return "kickOutQueue sent: " + kickOutQueue(words[1]);
            case "kick":
                return "kickOut sent: " + kickOut(words[1], rest.isEmpty() ? null : rest);
            case "duplicated":
                return "duplicatedAccount sent: " + duplicatedAccount(words[1]);
            case "forceupdate":
                return "forceUpdate sent: " + forceUpdate(words[1], rest);
            case "config":
                return "changeConfigDrv sent to " + changeConfig(words[1], words[2].split("\\s+")[0],
                        configValue(words[2].split("\\s+", 2)[1])) + " driver(s)";
            case "bookings":
                StringBuilder text = new StringBuilder();
                for (Model.Booking booking : bookings()) {
                    text.append(booking.bookId).append(' ').append(booking.status).append(" driver ")
                            .append(booking.driverId).append(' ').append(booking.pickup.address).append(" -> ")
                            .append(booking.destination != null ? booking.destination.address : "").append('\n');
                }
                return text.toString();
            case "tickets":
                StringBuilder tickets = new StringBuilder();
                for (Map<String, Object> ticket : tickets()) {
                    tickets.append(Json.text(ticket)).append('\n');
                }
                return tickets.toString();
            case "help":
                return "commands: offer <phone> | reserve <phone> | assign <phone> | cancel <bookId> | "
                        + "continue <bookId> | complete <bookId> [paidBy] | incident <bookId> | note <bookId> <text> | chat <bookId> <text> | "
                        + "inbox <phone> <text> | rate <phone> like|dislike | endshift <phone> | kickqueue <phone> | "
                        + "kick <phone> [code] | duplicated <phone> | forceupdate <phone> <minRev> | "
                        + "config <fleetId> <key> <value> | bookings | tickets | quit";
            default:
                return "unknown command " + words[0] + " (help lists them)";
        }
    }

    private static Object configValue(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        try {
            return Json.parse(text);
        } catch (IOException e) {
            return text;
        }
    }
}

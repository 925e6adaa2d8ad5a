// Stand-in (not part of the app) for the REST calls of QUPWebServiceApi: the fleet code check and
// password reset on the dispatch origin (a Netty handler in front of socket.io), and the location
// server on DeviceDB.getServerLocation(): an address made from the coordinates, the straight-line
// route between points with its length and encoded polyline, and place search over the seed
// places. The Google-shaped paths (/geocode/json, /directions/json) get the same answers.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

final class Http {
    /** A place this close to a point names its address. */
    private static final double NEAR_METRES = 150;
    /** A place this close to a point lends its city to the point's address. */
    private static final double CITY_METRES = 30000;

    private final Dispatch dispatch;

    Http(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(int status, Object value) {
            return new Answer(status, "application/json; charset=UTF-8", Json.text(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    Answer answer(String method, String path, Map<String, String> query, String body) {
        Answer answer;
        try {
            answer = route(method, path, query, body);
        } catch (IOException | RuntimeException e) {
            answer = Answer.json(400, Json.map("error", String.valueOf(e.getMessage())));
        }
        System.out.println("[http] " + method + " " + path + (query.isEmpty() ? "" : " " + query)
                + (body.isEmpty() ? "" : " " + body) + " -> " + answer.status
                + (answer.contentType.startsWith("application/json") ? " " + Json.cut(new String(answer.body, StandardCharsets.UTF_8)) : ""));
        return answer;
    }

    private Answer route(String method, String path, Map<String, String> query, String body) throws IOException {
        if (path.equals("/api/fleet/verify") && method.equals("POST")) {
            return Answer.json(200, dispatch.verifyFleet(Json.obj(Json.parse(body))));
        }
        if (path.equals("/api/driver/resetPassword") && method.equals("POST")) {
            return Answer.json(200, dispatch.resetPassword(Json.obj(Json.parse(body))));
        }
        if (path.startsWith("/images/")) {
            byte[] image = dispatch.image(path.substring("/images/".length()));
            return image == null ? Answer.json(404, Json.map("error", "no such image"))
                    : new Answer(200, "image/png", image);
        }
        // Unlike a real bank's 3-D Secure page, this one asks the user nothing and always reports
        // success (result=Y) after one second.
        if (path.equals("/3ds")) {
            // The card bank's 3-D Secure page: it sends the browser back to the payments host.
            String back = "https://payments.example/3ds/return?md=" + query.get("md") + "&result=Y";
            return new Answer(200, "text/html; charset=UTF-8", ("<html><head><meta http-equiv=\"refresh\" content=\"1;url="
                    + back + "\"></head><body>Your bank confirms the card.</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith("/location/address") || path.endsWith("/geocode/json")) {
            return Answer.json(200, address(Geo.parsePoint(query.get("latlng"))));
        }
        if (path.endsWith("/location/directions") || path.endsWith("/directions/json")) {
            return Answer.json(200, directions(query.get("origin"), query.get("waypoints"), query.get("destination")));
        }
        if (path.endsWith("/location/search")) {
            return Answer.json(200, search(query.get("input"), Geo.parsePoint(query.get("location"))));
        }
        return Answer.json(404, Json.map("error", "no such path: " + path));
    }

    // ---------------------------------------------------------------- location answers

    /** Google's geocoding shape: the address of the point. */
    private Map<String, Object> address(double[] point) {
        if (point == null) {
            return Json.map("status", "INVALID_REQUEST", "results", new ArrayList<>());
        }
        Model.Place nearest = nearest(point);
        double metres = nearest == null ? Double.MAX_VALUE : Geo.distance(point[0], point[1], nearest.lat, nearest.lng);
        Map<String, Object> result;
        // Unlike Google's geocoder, which resolves real addresses anywhere, this answer comes only
        // from the seed places. A point within 150 m of a place takes that place's address.
        // Otherwise the address is the point's own coordinates, with a city added only when the
        // nearest place lies within 30 km.
        if (metres <= NEAR_METRES) {
            result = placeResult(nearest, point[0], point[1]);
        } else {
            String city = metres <= CITY_METRES ? nearest.city : null;
            String text = String.format(Locale.US, "%.5f, %.5f", point[0], point[1]) + (city != null ? ", " + city : "");
            List<Object> components = new ArrayList<>();
            if (city != null) {
                components.add(component(city, "locality"));
            }
            result = Json.map("formatted_address", text, "name", text, "vicinity", city,
                    "geometry", Json.map("location", Json.map("lat", point[0], "lng", point[1])),
                    "address_components", components);
        }
        // Google's geocoder usually returns several results, from most to least precise; this
        // returns exactly one for any readable point.
        return Json.map("status", "OK", "results", Arrays.asList(result));
    }

    /** Google's directions shape: the straight line through the points, one leg per stretch. */
    private Map<String, Object> directions(String origin, String waypoints, String destination) {
        List<double[]> points = new ArrayList<>();
        // Google's directions service also takes place names and addresses here, but this one
        // reads only "lat,lng" text. An unreadable origin or destination turns the whole answer
        // into INVALID_REQUEST, while an unreadable waypoint is silently dropped.
        points.add(Geo.parsePoint(origin));
        if (waypoints != null) {
            for (String part : waypoints.split("\\|")) {
                double[] point = Geo.parsePoint(part.replace("via:", ""));
                if (point != null) {
                    points.add(point);
                }
            }
        }
        points.add(Geo.parsePoint(destination));
        if (points.contains(null)) {
            return Json.map("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }
        List<Object> legs = new ArrayList<>();
        double north = -90;
        double south = 90;
        double east = -180;
        double west = 180;
        for (int i = 0; i < points.size(); i++) {
            double[] point = points.get(i);
            north = Math.max(north, point[0]);
            south = Math.min(south, point[0]);
            east = Math.max(east, point[1]);
            west = Math.min(west, point[1]);
            if (i > 0) {
                double[] start = points.get(i - 1);
                // Unlike Google's road routes with their step-by-step legs, each leg is the
                // great-circle distance between its ends driven at a fixed 30 km/h, with no steps.
                // For example, 1000 m gives round(1000 / 8.333) = 120 s, shown as "2 mins".
                long metres = Math.round(Geo.distance(start[0], start[1], point[0], point[1]));
                long seconds = Geo.seconds(metres);
                legs.add(Json.map(
                        "distance", Json.map("value", metres, "text", String.format(Locale.US, "%.1f km", metres / 1000.0)),
                        "duration", Json.map("value", seconds, "text", Math.max(1, Math.round(seconds / 60.0)) + " mins"),
                        "start_location", Json.map("lat", start[0], "lng", start[1]),
                        "end_location", Json.map("lat", point[0], "lng", point[1])));
            }
        }
        // The overview polyline only joins the given points with straight segments, so it follows
        // no road.
        Map<String, Object> route = Json.map(
                "summary", "straight line",
                "overview_polyline", Json.map("points", Geo.encodePolyline(points)),
                "bounds", Json.map("northeast", Json.map("lat", north, "lng", east),
                        "southwest", Json.map("lat", south, "lng", west)),
                "legs", legs);
        return Json.map("status", "OK", "routes", Arrays.asList(route));
    }

    /** A list of place details (SearchDetailResponse) whose name or address holds the text. */
    private List<Object> search(String input, final double[] near) {
        List<Model.Place> found = new ArrayList<>();
        String text = input == null ? "" : input.trim().toLowerCase(Locale.US);
        if (!text.isEmpty()) {
            for (Model.Place place : dispatch.places()) {
                if (place.name.toLowerCase(Locale.US).contains(text) || place.address.toLowerCase(Locale.US).contains(text)) {
                    found.add(place);
                }
            }
        }
        if (near != null) {
            found.sort(Comparator.comparingDouble(place -> Geo.distance(near[0], near[1], place.lat, place.lng)));
        }
        List<Object> results = new ArrayList<>();
        for (Model.Place place : found.subList(0, Math.min(10, found.size()))) {
            results.add(Json.map("status", "OK", "result", placeResult(place, place.lat, place.lng)));
        }
        return results;
    }

    private Model.Place nearest(double[] point) {
        Model.Place nearest = null;
        for (Model.Place place : dispatch.places()) {
            if (nearest == null || Geo.distance(point[0], point[1], place.lat, place.lng)
                    < Geo.distance(point[0], point[1], nearest.lat, nearest.lng)) {
                nearest = place;
            }
        }
        return nearest;
    }

    private static Map<String, Object> placeResult(Model.Place place, double lat, double lng) {
        List<Object> components = new ArrayList<>();
        components.add(component(place.name, "point_of_interest"));
        components.add(component(place.city, "locality"));
        components.add(component(place.zip, "postal_code"));
        return Json.map("formatted_address", place.address, "name", place.name, "vicinity", place.city,
                "geometry", Json.map("location", Json.map("lat", lat, "lng", lng)),
                "address_components", components);
    }

    private static Map<String, Object> component(String name, String type) {
        return Json.map("long_name", name, "short_name", name, "types", Arrays.asList(type));
    }

    // ---------------------------------------------------------------- servers

    /** Answers every path but socket.io's on the dispatch origin; the rest goes on to socket.io. */
    final class NettyHandler extends ChannelInboundHandlerAdapter {
        private final String socketPath;

        NettyHandler(String socketPath) {
            this.socketPath = socketPath;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
            if (decoder.path().startsWith(socketPath)) {
                ctx.fireChannelRead(msg);
                return;
            }
            try {
                Map<String, String> query = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> entry : decoder.parameters().entrySet()) {
                    query.put(entry.getKey(), entry.getValue().get(0));
                }
                Answer answer = answer(request.method().name(), decoder.path(), query,
                        request.content().toString(StandardCharsets.UTF_8));
                FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                        HttpResponseStatus.valueOf(answer.status), Unpooled.wrappedBuffer(answer.body));
                response.headers().set(HttpHeaderNames.CONTENT_TYPE, answer.contentType);
                response.headers().set(HttpHeaderNames.CONTENT_LENGTH, answer.body.length);
                if (HttpUtil.isKeepAlive(request)) {
                    response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                    ctx.writeAndFlush(response);
                } else {
                    ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
                }
            } finally {
                request.release();
            }
        }
    }

    /** The location server on its own port (0: a free one). */
    HttpServer startLocationServer(String host, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", exchange -> {
            try {
                Map<String, String> query = new LinkedHashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                if (raw != null) {
                    for (String pair : raw.split("&")) {
                        int equals = pair.indexOf('=');
                        String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                        String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                        if (!query.containsKey(key)) {
                            query.put(key, value);
                        }
                    }
                }
                Answer answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                        new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                exchange.getResponseHeaders().set("Content-Type", answer.contentType);
                exchange.sendResponseHeaders(answer.status, answer.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-location");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

/* Stand-in for Google's Places and Directions web service (not reachable here): an HTTP server on
 * 127.0.0.1 over the places of stubs/places.json, answering with the JSON fields and status values
 * that the app's parsers read. Run alone: java host.PlacesServer [port] [data file]. */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class PlacesServer {
    public static final String DATA_FILE = "stubs/places.json";
    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, List<JsonObject>> nextPages = new ConcurrentHashMap<>();
    private final Map<String, Integer> requestsByKey = new ConcurrentHashMap<>();
    /** How many requests one key may make before OVER_QUERY_LIMIT; negative for no limit. */
    public volatile int quota = -1;

    public PlacesServer(String dataFile, int port) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/place/search/json", exchange -> answer(exchange, this::nearbySearch));
        server.createContext("/maps/api/place/details/json", exchange -> answer(exchange, this::details));
        server.createContext("/maps/api/directions/json", exchange -> answer(exchange, this::directions));
        server.createContext("/icons/", this::icon);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int requestCount(String key) {
        return requestsByKey.getOrDefault(key, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, JsonObject> handler) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject response;
        String key = query.get("key");
        // Any non-empty key is accepted without being checked, unlike Google's service, which
        // refuses keys it does not know.
        if (key == null || key.isEmpty()) {
            response = status("INVALID_REQUEST");
        } else if (requestsByKey.merge(key, 1, Integer::sum) > quota && quota >= 0) {
            response = status("OVER_QUERY_LIMIT");
        } else {
            response = handler.apply(query);
        }
        send(exchange, "application/json; charset=UTF-8", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Places of any of the "|"-joined types, nearest first, 20 a page; or the page of a token. */
    private JsonObject nearbySearch(Map<String, String> query) {
        List<JsonObject> matches;
        String pageToken = query.get("pagetoken");
        if (pageToken != null) {
            // Here a token works at once and only once, because it is removed when used. Google's
            // next_page_token becomes valid only after a short delay.
            matches = nextPages.remove(pageToken);
            if (matches == null) {
                return status("INVALID_REQUEST");
            }
        } else {
            // Radius and rankby are not read. Every place of a wanted type matches however far
            // away, sorted nearest first, and paging has no cap. Google's nearby search needs a
            // radius or rankby=distance and stops at 60 results.
            double[] location = point(query.get("location"));
            String types = query.get("types");
            if (location == null || types == null || types.isEmpty()) {
                return status("INVALID_REQUEST");
            }
            Set<String> wanted = new HashSet<>(Arrays.asList(types.split("\\|")));
            matches = new ArrayList<>();
            for (JsonElement place : data.getAsJsonArray("places")) {
                for (JsonElement type : place.getAsJsonObject().getAsJsonArray("types")) {
                    if (wanted.contains(type.getAsString())) {
                        matches.add(place.getAsJsonObject());
                        break;
                    }
                }
            }
            matches.sort(Comparator.comparingDouble(place -> distanceKm(location, point(place))));
            if (matches.isEmpty()) {
                return status("ZERO_RESULTS");
            }
        }
        JsonObject response = status("OK");
        JsonArray results = new JsonArray();
        for (JsonObject place : matches.subList(0, Math.min(PAGE_SIZE, matches.size()))) {
            results.add(summary(place));
        }
        response.add("results", results);
        if (matches.size() > PAGE_SIZE) {
            String token = UUID.randomUUID().toString();
            nextPages.put(token, new ArrayList<>(matches.subList(PAGE_SIZE, matches.size())));
            response.addProperty("next_page_token", token);
        }
        return response;
    }

    private JsonObject details(Map<String, String> query) {
        String placeId = query.get("placeid");
        if (placeId == null) {
            return status("INVALID_REQUEST");
        }
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (placeId.equals(place.get("place_id").getAsString())) {
                JsonObject result = summary(place);
                // formatted_address is built from the place's vicinity and the data file's city
                // rather than looked up.
                result.addProperty("formatted_address", place.get("vicinity").getAsString() + ", " + data.get("city").getAsString());
                for (String field : new String[]{"formatted_phone_number", "international_phone_number", "website", "reviews"}) {
                    if (place.has(field)) {
                        result.add(field, place.get(field));
                    }
                }
                // user_ratings_total counts only the reviews stored in the data file.
                result.addProperty("user_ratings_total", place.has("reviews") ? place.getAsJsonArray("reviews").size() : 0);
                JsonObject response = status("OK");
                response.add("result", result);
                return response;
            }
        }
        return status("NOT_FOUND");
    }

    /** One route: along the origin's latitude, then along the destination's longitude. */
    private JsonObject directions(Map<String, String> query) {
        double[] origin = point(query.get("origin"));
        double[] destination = point(query.get("destination"));
        if (origin == null || destination == null) {
            return status("INVALID_REQUEST");
        }
        double[] center = point(data.getAsJsonObject("center"));
        double roadRadius = data.get("road_radius_km").getAsDouble();
        // Only the endpoints' distances from the data's center are checked against road_radius_km.
        // The route is two straight steps along the origin's latitude, then along the
        // destination's longitude, not the road route Google's directions give.
        if (distanceKm(center, origin) > roadRadius || distanceKm(center, destination) > roadRadius) {
            return status("ZERO_RESULTS");
        }
        double[] corner = {origin[0], destination[1]};
        JsonArray steps = new JsonArray();
        steps.add(step(origin, corner));
        steps.add(step(corner, destination));
        JsonObject leg = new JsonObject();
        leg.add("distance", distance(distanceKm(origin, corner) + distanceKm(corner, destination)));
        leg.add("start_location", location(origin));
        leg.add("end_location", location(destination));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline(origin, corner, destination));
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject response = status("OK");
        response.add("routes", routes);
        return response;
    }

    /** A small solid square, its colour taken from the icon's name. */
    private void icon(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        String name = exchange.getRequestURI().getPath();
        // Icons are drawn here as solid squares whose hue comes from the path's hash, not Google's
        // icon images. The same name always gives the same colour.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private JsonObject summary(JsonObject place) {
        String placeId = place.get("place_id").getAsString();
        JsonObject result = new JsonObject();
        // The id is made up from the place_id's hash in hex, so it stays the same for a place
        // across requests.
        result.addProperty("id", Integer.toHexString(placeId.hashCode()));
        result.addProperty("place_id", placeId);
        result.addProperty("reference", placeId);
        result.add("name", place.get("name"));
        result.add("vicinity", place.get("vicinity"));
        result.add("types", place.get("types"));
        result.addProperty("icon", url() + "/icons/" + place.getAsJsonArray("types").get(0).getAsString() + ".png");
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(point(place)));
        result.add("geometry", geometry);
        return result;
    }

    private JsonObject step(double[] from, double[] to) {
        JsonObject step = new JsonObject();
        step.add("distance", distance(distanceKm(from, to)));
        step.add("start_location", location(from));
        step.add("end_location", location(to));
        step.add("polyline", polyline(from, to));
        return step;
    }

    private static JsonObject status(String status) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        return response;
    }

    private static JsonObject location(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", point[0]);
        location.addProperty("lng", point[1]);
        return location;
    }

    private static JsonObject distance(double km) {
        JsonObject distance = new JsonObject();
        distance.addProperty("text", String.format("%.1f km", km));
        distance.addProperty("value", Math.round(km * 1000));
        return distance;
    }

    /** Google's encoded polyline format: 1e-5 degree deltas, zigzag-encoded in 5-bit chunks. */
    private static JsonObject polyline(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long previousLat = 0, previousLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - previousLat, lng - previousLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            previousLat = lat;
            previousLng = lng;
        }
        JsonObject polyline = new JsonObject();
        polyline.add("points", new JsonPrimitive(encoded.toString()));
        return polyline;
    }

    /** "lat,lng" as two numbers, or null when it is missing or malformed. */
    private static double[] point(String latLng) {
        try {
            String[] parts = latLng.split(",");
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] point(JsonObject place) {
        return new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
    }

    private static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PlacesServer server = new PlacesServer(args.length > 1 ? args[1] : DATA_FILE,
                args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Places stand-in at " + server.url());
    }
}

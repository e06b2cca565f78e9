/*
 * STAND-IN: a small replacement of the public current-weather web service whose JSON reply
 * WeatherTask and LocationWeatherTask parse. It is for local runs and tests only; it is not part
 * of the app.
 *
 * It answers GET .../weather?lat=..&lon=..&appid=.. with the fields the app reads (cod,
 * weather[0].id and description, main.temp in kelvin and humidity, wind.speed and deg,
 * clouds.all, dt, sys.sunrise and sunset, name), worked out from its own small table of stations
 * (the nearest one to lat/lon, with monthly climate values) and the current date: the weather of
 * a day follows the month's values, the temperature the hour of the day, and sunrise/sunset come
 * from the usual solar-position (sunrise equation) formula for that place and date.
 * A missing or malformed appid (not 32 lowercase hex digits, the shape of the app's keys) gets
 * 401, as the real service does.
 *
 * Run:   java stubs/weather/WeatherServer.java [port]      (port 0 or none: a free port)
 * It listens on this machine's loopback only and prints "WeatherServer listening on http://localhost:<port>".
 * Needs nothing but a JDK (11 or later).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    /** A station: place and monthly means (January first). */
    static final class Station {
        final String name, country;
        final double lat, lon;
        final double[] tempC;   // mean air temperature, C
        final int[] humidity;   // mean relative humidity, %
        final int[] clouds;     // mean cloud cover, %
        final int[] wetDays;    // days with precipitation per month
        final double wind;      // mean wind speed, m/s
        final int windDeg;      // prevailing wind direction, degrees

        Station(String name, String country, double lat, double lon, double[] tempC, int[] humidity,
                int[] clouds, int[] wetDays, double wind, int windDeg) {
            this.name = name; this.country = country; this.lat = lat; this.lon = lon;
            this.tempC = tempC; this.humidity = humidity; this.clouds = clouds; this.wetDays = wetDays;
            this.wind = wind; this.windDeg = windDeg;
        }
    }

    static final Station[] STATIONS = {
        new Station("Seoul", "KR", 37.5665, 126.9780,
            new double[] {-2.4, 0.6, 5.7, 12.5, 17.8, 22.2, 24.9, 25.7, 21.2, 14.8, 7.2, 0.4},
            new int[] {58, 57, 57, 56, 62, 68, 78, 75, 69, 64, 62, 60},
            new int[] {35, 40, 45, 45, 50, 60, 75, 65, 45, 35, 40, 40},
            new int[] {6, 6, 8, 8, 9, 10, 17, 15, 9, 6, 9, 8}, 2.4, 270),
        new Station("Tokyo", "JP", 35.6762, 139.6503,
            new double[] {5.4, 6.1, 9.4, 14.3, 18.8, 21.9, 25.7, 26.9, 23.3, 18.0, 12.5, 7.7},
            new int[] {52, 53, 56, 62, 69, 75, 77, 73, 75, 71, 64, 56},
            new int[] {30, 38, 50, 55, 60, 75, 70, 60, 65, 55, 42, 32},
            new int[] {5, 6, 10, 10, 11, 13, 12, 9, 12, 10, 7, 5}, 3.0, 340),
        new Station("London", "GB", 51.5074, -0.1278,
            new double[] {5.2, 5.3, 7.6, 9.9, 13.3, 16.4, 18.7, 18.5, 15.7, 12.0, 8.0, 5.5},
            new int[] {86, 82, 78, 73, 72, 71, 71, 74, 78, 83, 86, 87},
            new int[] {75, 72, 65, 62, 60, 58, 58, 60, 62, 70, 75, 78},
            new int[] {11, 9, 9, 9, 8, 8, 8, 8, 8, 10, 10, 10}, 4.5, 240),
        new Station("New York", "US", 40.7128, -74.0060,
            new double[] {0.5, 1.6, 5.6, 11.2, 16.9, 22.1, 25.0, 24.5, 20.5, 14.2, 8.6, 3.2},
            new int[] {61, 59, 57, 55, 62, 65, 65, 67, 68, 66, 63, 63},
            new int[] {55, 52, 55, 55, 55, 50, 48, 45, 42, 45, 52, 57},
            new int[] {11, 10, 11, 11, 11, 10, 10, 9, 9, 9, 9, 11}, 4.8, 290),
        new Station("Sydney", "AU", -33.8688, 151.2093,
            new double[] {23.5, 23.4, 22.1, 19.5, 16.6, 14.2, 13.4, 14.5, 17.0, 18.9, 20.4, 22.1},
            new int[] {65, 67, 66, 63, 64, 63, 58, 53, 54, 57, 62, 63},
            new int[] {45, 50, 45, 45, 45, 45, 35, 35, 35, 40, 45, 45},
            new int[] {8, 9, 10, 8, 8, 8, 6, 6, 6, 8, 8, 8}, 3.5, 180),
        new Station("Moscow", "RU", 55.7558, 37.6173,
            new double[] {-6.5, -6.7, -1.0, 6.7, 13.2, 17.0, 19.2, 17.0, 11.3, 5.6, -1.2, -5.2},
            new int[] {85, 82, 76, 67, 62, 68, 72, 75, 80, 84, 87, 87},
            new int[] {85, 80, 70, 60, 55, 55, 55, 55, 65, 78, 88, 90},
            new int[] {18, 15, 12, 10, 10, 11, 12, 12, 12, 15, 16, 18}, 2.3, 220),
        new Station("Singapore", "SG", 1.3521, 103.8198,
            new double[] {26.5, 27.1, 27.5, 28.0, 28.3, 28.3, 27.9, 27.9, 27.6, 27.6, 27.0, 26.4},
            new int[] {84, 81, 83, 85, 84, 82, 82, 82, 83, 84, 87, 87},
            new int[] {70, 60, 65, 70, 70, 65, 65, 65, 65, 70, 75, 75},
            new int[] {15, 11, 14, 15, 14, 13, 13, 14, 14, 16, 19, 19}, 2.5, 45),
        new Station("Cairo", "EG", 30.0444, 31.2357,
            new double[] {14.0, 15.3, 17.9, 21.7, 25.2, 27.7, 28.5, 28.5, 26.8, 23.9, 19.1, 15.5},
            new int[] {59, 54, 53, 47, 46, 49, 58, 61, 60, 60, 61, 61},
            new int[] {25, 20, 18, 12, 8, 3, 2, 2, 3, 8, 15, 22},
            new int[] {4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 2, 3}, 3.8, 0),
        new Station("Reykjavik", "IS", 64.1466, -21.9426,
            new double[] {-0.5, 0.4, 0.5, 2.9, 6.3, 9.0, 10.6, 10.3, 7.4, 4.4, 1.1, -0.2},
            new int[] {78, 78, 77, 76, 76, 80, 81, 81, 79, 78, 78, 79},
            new int[] {80, 78, 78, 75, 75, 78, 80, 80, 78, 78, 80, 80},
            new int[] {20, 17, 19, 16, 15, 14, 15, 16, 18, 20, 18, 19}, 5.5, 90),
    };

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = start(port);
        System.out.println("WeatherServer listening on http://localhost:" + server.getAddress().getPort());
        System.out.flush();
    }

    /** Starts the server on the loopback address, port (0 = a free port), and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        int status;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod()) || !path.endsWith("/weather")) {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
            } else if (q.get("appid") == null || !q.get("appid").matches("[0-9a-f]{32}")) {
                status = 401;
                body = "{\"cod\":401,\"message\":\"Invalid API key. Please see the service's FAQ for more info.\"}";
            } else {
                // Only appid, lat and lon are read, and units and lang are ignored, so the
                // temperature is always in kelvin and the description always in English, whereas
                // the real service converts the units and translates the description when those
                // are given.
                double lat = parse(q.get("lat")), lon = parse(q.get("lon"));
                if (Double.isNaN(lat) || lat < -90 || lat > 90) {
                    status = 400;
                    body = "{\"cod\":\"400\",\"message\":\"wrong latitude\"}";
                } else if (Double.isNaN(lon) || lon < -180 || lon > 180) {
                    status = 400;
                    body = "{\"cod\":\"400\",\"message\":\"wrong longitude\"}";
                } else {
                    status = 200;
                    body = current(lat, lon, System.currentTimeMillis() / 1000L);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"cod\":500,\"message\":\"Internal server error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                  URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static double parse(String s) {
        try { return s == null ? Double.NaN : Double.parseDouble(s.trim()); }
        catch (NumberFormatException e) { return Double.NaN; }
    }

    /** The nearest station by great-circle distance. */
    static int nearest(double lat, double lon) {
        int best = 0;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < STATIONS.length; i++) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(STATIONS[i].lat);
            double dp = p2 - p1, dl = Math.toRadians(STATIONS[i].lon - lon);
            double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            double d = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            if (d < bestD) { bestD = d; best = i; }
        }
        return best;
    }

    /** Current weather at lat/lon for the Unix time nowSec, as the service's JSON. */
    static String current(double lat, double lon, long nowSec) {
        // Every coordinate gets the climate, name and country of one of these nine stations,
        // however far away that station lies, while the real service reports for the place itself
        // or a place near it.
        int idx = nearest(lat, lon);
        Station s = STATIONS[idx];
        // Local mean solar time of the request's place decides the day and the hour.
        double localSec = nowSec + lon / 15.0 * 3600.0;
        long localDay = (long) Math.floor(localSec / 86400.0);
        double hour = (localSec - localDay * 86400.0) / 3600.0;
        LocalDate date = LocalDate.ofEpochDay(localDay);
        int m = date.getMonthValue() - 1;

        // A day's draw, the same for the whole day at that station.
        long h = (localDay * 2654435761L + idx * 40503L + 12345L) & 0x7fffffffL;
        boolean wet = (h % date.lengthOfMonth()) < s.wetDays[m];

        double mean = s.tempC[m] + ((h >> 4) % 41 - 20) / 10.0;       // +-2 C from day to day
        double amplitude = wet ? 2.0 : 4.5;                             // daily swing, warmest at 15 h
        double tempC = mean - (wet ? 1.0 : 0.0) + amplitude * Math.cos(2 * Math.PI * (hour - 15.0) / 24.0);

        int clouds;
        int humidity = s.humidity[m] + (int) ((h >> 9) % 11) - 5;
        if (wet) {
            clouds = 75 + (int) ((h >> 6) % 25);
            humidity += 10;
        } else {
            clouds = s.clouds[m] + (int) ((h >> 6) % 31) - 15;
        }
        clouds = Math.max(0, Math.min(100, clouds));
        humidity = Math.max(5, Math.min(100, humidity));

        // Only rain (500, 501), snow (600, 601), clear sky (800) and cloud (801 to 804) codes come
        // out here, while the real service also reports thunderstorm, drizzle, fog and other
        // condition groups.
        int id;
        String description;
        if (wet && tempC < 1.0) {
            id = humidity > 85 ? 601 : 600;
            description = id == 601 ? "snow" : "light snow";
        } else if (wet) {
            id = humidity > 85 ? 501 : 500;
            description = id == 501 ? "moderate rain" : "light rain";
        } else if (clouds < 11) {
            id = 800; description = "clear sky";
        } else if (clouds < 25) {
            id = 801; description = "few clouds";
        } else if (clouds < 51) {
            id = 802; description = "scattered clouds";
        } else if (clouds < 85) {
            id = 803; description = "broken clouds";
        } else {
            id = 804; description = "overcast clouds";
        }

        double speed = s.wind * (0.5 + ((h >> 11) % 11) / 10.0) * (wet ? 1.3 : 1.0);
        int deg = ((s.windDeg + (int) ((h >> 13) % 91) - 45) % 360 + 360) % 360;

        long[] sun = sunriseSunset(lat, lon, date);

        // The reply has no temp_min, temp_max, feels_like or pressure in main, and no visibility
        // or timezone, all of which the real service sends, so a reader of those fields finds
        // nothing here.
        return String.format(Locale.ROOT,
            "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},"
            + "\"weather\":[{\"id\":%d,\"description\":\"%s\"}],"
            + "\"main\":{\"temp\":%.2f,\"humidity\":%d},"
            + "\"wind\":{\"speed\":%.2f,\"deg\":%d},"
            + "\"clouds\":{\"all\":%d},"
            + "\"dt\":%d,"
            + "\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},"
            + "\"name\":\"%s\",\"cod\":200}",
            lon, lat, id, description, tempC + 273.15, humidity, speed, deg, clouds,
            nowSec - nowSec % 600, s.country, sun[0], sun[1], s.name);
    }

    /**
     * Sunrise and sunset (Unix seconds) for the place and date, by the sunrise equation: mean
     * anomaly, equation of the centre, ecliptic longitude, solar transit, declination and hour
     * angle with the -0.833 degree altitude of the sun's upper limb at the horizon. In polar day
     * the two are 12 hours either side of the transit; in polar night both are the transit.
     */
    static long[] sunriseSunset(double lat, double lon, LocalDate date) {
        double jdNoon = date.toEpochDay() + 2440587.5 + 0.5;             // Julian date at 12:00 UTC
        double n = Math.round(jdNoon - 2451545.0);                          // days since J2000.0 noon
        double jStar = n - lon / 360.0;
        double mDeg = (357.5291 + 0.98560028 * jStar) % 360.0;
        double mRad = Math.toRadians(mDeg);
        double c = 1.9148 * Math.sin(mRad) + 0.0200 * Math.sin(2 * mRad) + 0.0003 * Math.sin(3 * mRad);
        double lambda = Math.toRadians((mDeg + c + 180.0 + 102.9372) % 360.0);
        double jTransit = 2451545.0 + jStar + 0.0053 * Math.sin(mRad) - 0.0069 * Math.sin(2 * lambda);
        double sinDelta = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397));
        double cosDelta = Math.cos(Math.asin(sinDelta));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDelta) / (Math.cos(phi) * cosDelta);
        double w = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosW))));
        double rise = jTransit - w / 360.0, set = jTransit + w / 360.0;
        return new long[] { Math.round((rise - 2440587.5) * 86400.0), Math.round((set - 2440587.5) * 86400.0) };
    }
}

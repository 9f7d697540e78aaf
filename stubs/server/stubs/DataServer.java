// Replacement for the data servers the app calls (tidefeed.example, waterdata.example,
// getijdata.example, zeeweer.nl, weerbron.example), none of which can be reached here.
// One HTTPS server (com.sun.net.httpserver with TLS) on 127.0.0.1:443; stubs/hosts and the trust
// store made by build/aapt.sh point the app's fixed host names at it. Every answer is computed
// from the request: tides from a semidiurnal model per station (stubs/stations.tsv), inland levels
// from a slow river model, sun and moon from their astronomy.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DataServer {

    static final ZoneId NL = ZoneId.of("Europe/Amsterdam");
    /** Period of the principal lunar semidiurnal tide (M2), in minutes. */
    static final double M2_MINUTEN = 745.2;
    /** Spring-neap period, in days. */
    static final double SPRINGDOOD_DAGEN = 14.77;
    static final char[] GEHEIM = "geheim".toCharArray();

    /** A station line of stubs/stations.tsv. */
    static final class Station {
        final boolean zee;
        final String code;
        final String naam;
        final double lat;
        final double lng;
        final double gemiddeld;
        final double amplitude;
        final double vertraging;
        final double lat0;

        Station(String[] v) {
            zee = v[0].equals("zee");
            code = v[1];
            naam = v[2];
            lat = Double.parseDouble(v[3]);
            lng = Double.parseDouble(v[4]);
            gemiddeld = Double.parseDouble(v[5]);
            amplitude = Double.parseDouble(v[6]);
            vertraging = zee ? Double.parseDouble(v[7]) : 0;
            lat0 = zee ? Double.parseDouble(v[8]) : 0;
        }

        /** Astronomical tide in cm NAP at an instant. */
        double astro(long epochSeconden) {
            double minuten = epochSeconden / 60.0 - vertraging;
            double springdood = 1 + 0.2 * Math.cos(2 * Math.PI * epochSeconden / 86400.0 / SPRINGDOOD_DAGEN);
            return gemiddeld + amplitude * springdood * Math.cos(2 * Math.PI * minuten / M2_MINUTEN);
        }

        /** Wind set-up: the forecast is the astronomical tide plus this term. */
        double opzet(long epochSeconden) {
            return 12 * Math.sin(2 * Math.PI * epochSeconden / 86400.0 / 1.7 + code.hashCode());
        }

        /** River level in cm NAP: a slow swing of some days, its phase set by the code. */
        double rivier(long epochSeconden) {
            return gemiddeld + amplitude * Math.sin(2 * Math.PI * epochSeconden / 86400.0 / 9 + code.hashCode());
        }
    }

    private static DataServer draaiend;
    private final Map<String, Station> stations = new LinkedHashMap<>();
    private HttpsServer server;

    DataServer(String stationsBestand) throws IOException {
        for (String regel : Files.readAllLines(Paths.get(stationsBestand), StandardCharsets.UTF_8)) {
            if (regel.isEmpty() || regel.startsWith("#")) continue;
            Station s = new Station(regel.split("\t"));
            stations.put(s.code, s);
        }
    }

    /** Starts the server once for this JVM; a port already taken means it runs already. */
    public static synchronized void start() throws Exception {
        if (draaiend != null) return;
        DataServer ds = new DataServer("stubs/stations.tsv");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/stubs/keystore.jks")) {
            ks.load(in, GEHEIM);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, GEHEIM);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            ds.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            draaiend = ds;
            return;
        }
        ds.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ds.server.createContext("/", ds::beantwoord);
        ds.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "dataserver");
            t.setDaemon(true);
            return t;
        }));
        ds.server.start();
        draaiend = ds;
    }

    public static synchronized void stop() {
        if (draaiend != null && draaiend.server != null) draaiend.server.stop(0);
        draaiend = null;
    }

    private void beantwoord(HttpExchange ex) throws IOException {
        String pad = ex.getRequestURI().getPath();
        Map<String, String> q = parameters(ex.getRequestURI().getRawQuery());
        String antwoord;
        int status = 200;
        if (pad.equals("/") || pad.isEmpty()) {
            antwoord = "ok";
        } else if (pad.endsWith("/json-getij-stat.php")) {
            antwoord = getijStat(q);
        } else if (pad.endsWith("/livewaterstand.php")) {
            antwoord = "binnen".equals(q.get("w")) ? binnenwater(q.get("locatie")) : zeeActueel(q.get("locatie"));
        } else if (pad.endsWith("/json-getij-kaart.php")) {
            antwoord = kaart();
        } else if (pad.endsWith("/jsonsm.php")) {
            antwoord = zonMaan(q);
        } else {
            status = 404;
            antwoord = "{}";
        }
        byte[] b = antwoord.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 && !antwoord.equals("ok") ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static Map<String, String> parameters(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String deel : query.split("&")) {
            int is = deel.indexOf('=');
            if (is > 0) q.put(deel.substring(0, is), URLDecoder.decode(deel.substring(is + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private Station zee(String code) {
        Station s = code == null ? null : stations.get(code);
        return s != null && s.zee ? s : null;
    }

    /** HW and LW: N successive extremes of the astronomical tide from the start of the day. */
    String getijStat(Map<String, String> q) {
        Station s = zee(q.get("locatie"));
        String plaats = q.getOrDefault("np", "");
        if (plaats.isEmpty()) plaats = s != null ? s.naam : "";
        StringBuilder tijden = new StringBuilder();
        if (s != null) {
            LocalDate dag = LocalDate.parse(q.get("dag"), DateTimeFormatter.ofPattern("ddMMyyyy"));
            int lengte = Integer.parseInt(q.getOrDefault("lengte", "4"));
            long t = dag.atStartOfDay(NL).toEpochSecond();
            int gevonden = 0;
            double vorige = s.astro(t - 60);
            double huidige = s.astro(t);
            while (gevonden < lengte) {
                double volgende = s.astro(t + 60);
                boolean hoog = huidige > vorige && huidige >= volgende;
                boolean laag = huidige < vorige && huidige <= volgende;
                if (hoog || laag) {
                    ZonedDateTime moment = Instant.ofEpochSecond(t).atZone(NL);
                    long niveau = Math.round(huidige);
                    if (tijden.length() > 0) tijden.append(',');
                    tijden.append(String.format(Locale.ROOT,
                            "{\"datum\":\"%s\",\"getij\":\"%s\",\"uur\":\"%s\",\"verschil\":\"%d\",\"latniveau\":\"%d\"}",
                            moment.format(DateTimeFormatter.ofPattern("ddMMyyyy")), hoog ? "HW" : "LW",
                            moment.format(DateTimeFormatter.ofPattern("HH:mm")), niveau, niveau - Math.round(s.lat0)));
                    gevonden++;
                }
                vorige = huidige;
                huidige = volgende;
                t += 60;
            }
        }
        return "{\"jsongetij\":[{\"plaats\":\"" + json(plaats) + "\"},{\"tijden\":[" + tijden + "]}]}";
    }

    /** The level now and, every ten minutes from an hour ago to a day ahead, forecast and astronomical tide. */
    String zeeActueel(String code) {
        Station s = zee(code);
        if (s == null) {
            return "{\"jsongetij\":[{\"waarde\":\"geen meting\",\"datumtijd\":\"\",\"lat\":\"\"}],\"verw\":[],\"astro\":[]}";
        }
        long nu = Instant.now().getEpochSecond();
        long meting = nu - nu % 600;
        long waarde = Math.round(s.astro(meting) + s.opzet(meting));
        StringBuilder verw = new StringBuilder();
        StringBuilder astro = new StringBuilder();
        for (long t = meting - 3600; t <= meting + 86400; t += 600) {
            if (verw.length() > 0) {
                verw.append(',');
                astro.append(',');
            }
            long v = Math.round(s.astro(t) + s.opzet(t));
            long a = Math.round(s.astro(t));
            verw.append(reeksPunt(t, v, v - Math.round(s.lat0)));
            astro.append(reeksPunt(t, a, a - Math.round(s.lat0)));
        }
        return String.format(Locale.ROOT,
                "{\"jsongetij\":[{\"waarde\":\"%d\",\"datumtijd\":\"%s\",\"lat\":\"%d\"}],\"verw\":[%s],\"astro\":[%s]}",
                waarde, Instant.ofEpochSecond(meting).atZone(NL).format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")),
                waarde - Math.round(s.lat0), verw, astro);
    }

    private static String reeksPunt(long t, long waarde, long waardeLat) {
        return "{\"tijd\":\"" + t + "\",\"waarde\":\"" + waarde + "\",\"waarde_lat\":\"" + waardeLat + "\"}";
    }

    /** An inland level now and its forecast every three hours for two days. */
    String binnenwater(String code) {
        Station s = code == null ? null : stations.get(code);
        if (s == null || s.zee) {
            return "{\"jsongetij\":[{\"waarde\":\"geen meting\",\"datumtijd\":\"\"},{\"H10V\":[]}]}";
        }
        long nu = Instant.now().getEpochSecond();
        long meting = nu - nu % 600;
        StringBuilder rijen = new StringBuilder();
        long start = meting - meting % 10800 + 10800;
        for (long t = start; t < start + 2 * 86400; t += 10800) {
            ZonedDateTime moment = Instant.ofEpochSecond(t).atZone(NL);
            if (rijen.length() > 0) rijen.append(',');
            rijen.append(String.format(Locale.ROOT, "{\"datumdag\":\"%s\",\"tijd\":\"%d\",\"datumtijd\":\"%s\",\"waarde\":\"%d\"}",
                    moment.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), t,
                    moment.format(DateTimeFormatter.ofPattern("HH:mm")), Math.round(s.rivier(t))));
        }
        return String.format(Locale.ROOT, "{\"jsongetij\":[{\"waarde\":\"%d\",\"datumtijd\":\"%s\"},{\"H10V\":[%s]}]}",
                Math.round(s.rivier(meting)),
                Instant.ofEpochSecond(meting).atZone(NL).format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")), rijen);
    }

    /** Map markers: code "Z" with the sea code, "B" with the inland code. */
    String kaart() {
        StringBuilder m = new StringBuilder();
        for (Station s : stations.values()) {
            if (m.length() > 0) m.append(',');
            m.append(String.format(Locale.ROOT, "{\"lat\":%.4f,\"lng\":%.4f,\"naam\":\"%s\",\"station\":\"%s\",\"code\":\"%s\"}",
                    s.lat, s.lng, json(s.naam), s.code, s.zee ? "Z" : "B"));
        }
        return "{\"getijkaart\":[" + m + "]}";
    }

    /** Sun and moon for a place and today: rise and set, phase, part lit. */
    String zonMaan(Map<String, String> q) {
        double lat = Double.parseDouble(q.getOrDefault("lat", "52.4617"));
        double lng = Double.parseDouble(q.getOrDefault("long", "4.5795"));
        LocalDate dag = LocalDate.now(NL);
        double[] zon = Astronomie.zonOpOnder(dag, lat, lng);
        double leeftijd = Astronomie.maanLeeftijd(Instant.now());
        int verlicht = (int) Math.round(50 * (1 - Math.cos(2 * Math.PI * leeftijd / Astronomie.SYNODISCHE_MAAND)));
        // The moon rises about 50 minutes later each day of its age, and sets some 12.4 hours later.
        double maanOp = (zon[0] + leeftijd / Astronomie.SYNODISCHE_MAAND * 24.0) % 24;
        double maanOnder = (maanOp + 12.4) % 24;
        String plaats = dichtstbij(lat, lng);
        return String.format(Locale.ROOT,
                "[{\"plaats\":\"%s\",\"phase\":\"%s\",\"pvisible\":\"%d\",\"mup\":\"%s\",\"mu\":\"%s\",\"sup\":\"%s\",\"sunder\":\"%s\"}]",
                json(plaats), Astronomie.fase(leeftijd), verlicht, Astronomie.uur(maanOp), Astronomie.uur(maanOnder),
                Astronomie.uur(zon[0]), Astronomie.uur(zon[1]));
    }

    private String dichtstbij(double lat, double lng) {
        String naam = "";
        double beste = Double.MAX_VALUE;
        for (Station s : stations.values()) {
            double d = Math.hypot(s.lat - lat, (s.lng - lng) * Math.cos(Math.toRadians(lat)));
            if (d < beste) {
                beste = d;
                naam = s.naam;
            }
        }
        return naam;
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

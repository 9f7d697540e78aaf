// Part of the data servers' replacement (DataServer): sunrise and sunset by the NOAA solar
// equations, the moon's age from a known new moon, and the Dutch names of the moon's phases.
package stubs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

final class Astronomie {
    static final double SYNODISCHE_MAAND = 29.530588;
    /** A new moon: 6 January 2000, 18:14 UTC. */
    private static final long NIEUWE_MAAN = 947182440L;

    private Astronomie() {
    }

    /** Sunrise and sunset in local hours (Europe/Amsterdam) for a day and place. */
    static double[] zonOpOnder(LocalDate dag, double lat, double lng) {
        int n = dag.getDayOfYear();
        double gamma = 2 * Math.PI / 365 * (n - 1);
        double tijdvereffening = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double declinatie = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double phi = Math.toRadians(lat);
        double cosH = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(declinatie))
                - Math.tan(phi) * Math.tan(declinatie);
        double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
        double offset = ZoneId.of("Europe/Amsterdam").getRules()
                .getOffset(dag.atStartOfDay(ZoneId.of("UTC")).toInstant()).getTotalSeconds() / 3600.0;
        double op = (720 - 4 * (lng + h) - tijdvereffening) / 60 + offset;
        double onder = (720 - 4 * (lng - h) - tijdvereffening) / 60 + offset;
        return new double[]{op, onder};
    }

    /** Days since the last new moon. */
    static double maanLeeftijd(Instant moment) {
        double dagen = (moment.getEpochSecond() - NIEUWE_MAAN) / 86400.0;
        return ((dagen % SYNODISCHE_MAAND) + SYNODISCHE_MAAND) % SYNODISCHE_MAAND;
    }

    /** The phase's Dutch name, in eighths of the month. */
    static String fase(double leeftijd) {
        String[] namen = {"Nieuwe maan", "Wassende maan", "Eerste kwartier", "Wassende maan",
                "Volle maan", "Afnemende maan", "Derde kwartier", "Afnemende maan"};
        int achtste = (int) Math.floor((leeftijd / SYNODISCHE_MAAND) * 8 + 0.5) % 8;
        return namen[achtste];
    }

    static String uur(double uren) {
        int minuten = (int) Math.round(((uren % 24) + 24) % 24 * 60) % (24 * 60);
        return String.format("%02d:%02d", minuten / 60, minuten % 60);
    }
}

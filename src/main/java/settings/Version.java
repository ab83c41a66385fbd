package settings;

/**
 * A dotted version text such as "1.2.10", compared part by part as numbers.
 */
public class Version implements Comparable<Version> {
    public final String value;

    public Version(String value) {
        this.value = value;
    }

    /**
     * Missing parts count as 0, so "1.2" equals "1.2.0". A part that is not a number is compared
     * as text.
     */
    @Override
    public int compareTo(Version other) {
        String[] mine = value.split("\\.");
        String[] theirs = other.value.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            String a = i < mine.length ? mine[i].trim() : "0";
            String b = i < theirs.length ? theirs[i].trim() : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                result = a.compareTo(b);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return value;
    }
}

/*
 * Static helpers for Map implementations: equality by entry sets, a text form of the entries, and
 * Transform instances that extract an entry's key or value. The extractors are constants of a
 * private enum, so keyFunction and valueFunction each return one shared instance.
 */
package mapcore;

import java.util.Map;
import java.util.Set;

import util.Transform;

public abstract class MapFunctions {
    /**
     * Equal to any Map with an equal entry set, whatever its class, so two map types holding the
     * same mappings compare equal.
     */
    static boolean mapEquals(Map map, Object obj) {
        if (map == obj)
            return true;
        if (obj instanceof Map)
            return map.entrySet().equals(((Map)obj).entrySet());
        return false;
    }

    static Transform keyFunction() {
        return EntryExtractor.KEY;
    }

    /**
     * Entries appear in entrySet order as key=value joined by ", ", so mappings a to 1 and b to 2
     * give "{a=1, b=2}" and an empty map gives "{}".
     */
    static String mapToString(Map map) {
        StringBuilder builder = StringBuilders.forSize(map.size());
        builder.append('{');
        boolean first = true;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (!first)
                builder.append(", ");

            builder.append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }

        builder.append('}');
        return builder.toString();
    }

    static Transform valueFunction() {
        return EntryExtractor.VALUE;
    }

    private enum EntryExtractor
            implements Transform {
        KEY {
            @Override
            public Object apply(Object o) {
                return extract((Map.Entry) o);
            }

            public Object extract(Map.Entry entry) {
                return entry.getKey();
            }
        }, VALUE {
            @Override
            public Object apply(Object o) {
                return extract((Map.Entry) o);
            }

            public Object extract(Map.Entry entry) {
                return entry.getValue();
            }
        }
    }
}

/*
 * Host platform stand-in: a query condition, evaluated against records in memory. A path that
 * runs through an entry entity matches when any of its rows matches; a reference field compares
 * its id, an empty one counting as id 0. Conditions joined with and/or are evaluated left to right, "and" binding tighter.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Whether the record meets this condition and the ones joined to it. */
    public boolean test(DynamicObject record) {
        boolean any = false;
        boolean term = matchesSelf(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            if ("and".equals(nest[0])) {
                term = term && next;
            } else {
                any = any || term;
                term = next;
            }
        }
        return any || term;
    }

    public static boolean testAll(DynamicObject record, QFilter... filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record));
    }

    private boolean matchesSelf(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        collect(record, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        if (cp.equals(QCP.not_equals) || cp.equals("<>") || cp.equals(QCP.not_in)) {
            return found.stream().noneMatch(v -> compare(v, cp.equals(QCP.not_in) ? QCP.in : QCP.equals));
        }
        return found.stream().anyMatch(v -> compare(v, cp));
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        if (obj.values().containsKey(path) || path.indexOf('.') < 0) {
            Object v = obj.get(path);
            if (v instanceof Collection) {
                out.addAll((Collection<?>) v);
            } else {
                out.add(v);
            }
            return;
        }
        int dot = path.indexOf('.');
        collect(obj.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    private boolean compare(Object actual, String op) {
        Object a = actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual;
        switch (op) {
            case QCP.is_null:
                return a == null || "".equals(a) || isZeroId(actual);
            case QCP.is_notnull:
                return !(a == null || "".equals(a) || isZeroId(actual));
            case QCP.in:
                return values().stream().anyMatch(v -> same(a, v));
            case QCP.like:
                // Characters of the pattern other than % and _ are read as regular-expression
                // syntax here, so a dot in "a.b%" matches "axbc", whereas the SQL LIKE that
                // platform queries run on takes the dot literally. The match also has to cover the
                // whole value.
                return a != null && Pattern.compile(String.valueOf(value).replace("%", ".*").replace("_", "."), Pattern.DOTALL)
                        .matcher(a.toString()).matches();
            case QCP.equals:
                return same(a, value);
            default:
                Integer c = order(a, value);
                if (c == null) {
                    return false;
                }
                switch (op) {
                    case QCP.large_than: return c > 0;
                    case QCP.large_equals: return c >= 0;
                    case QCP.less_than: return c < 0;
                    case QCP.less_equals: return c <= 0;
                    default: throw new IllegalArgumentException("compare operator " + op);
                }
        }
    }

    private static boolean isZeroId(Object actual) {
        return actual instanceof DynamicObject && Long.valueOf(0L).equals(((DynamicObject) actual).getPkValue());
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean same(Object a, Object b) {
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null && b instanceof Number && ((Number) b).doubleValue() == 0) {
            return true;
        }
        Integer c = order(a, b);
        return c != null ? c == 0 : a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    private static Integer order(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        if (a instanceof Number || b instanceof Number) {
            return null;
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        try {
            return o instanceof String ? new BigDecimal((String) o) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " joined");
    }

    /** The conditions joined to this one, in order. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> out = new ArrayList<>();
        for (Object[] nest : nests) {
            out.add(new QFilterNest((String) nest[0], (QFilter) nest[1]));
            if (recursive) {
                out.addAll(((QFilter) nest[1]).getNests(true));
            }
        }
        return out;
    }

    /** A condition joined with and/or. */
    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        /** How it is joined: "and" or "or". */
        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }
}

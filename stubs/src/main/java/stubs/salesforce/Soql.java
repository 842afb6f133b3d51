// Part of the Salesforce stand-in: parses and runs the SOQL that the adapter writes.
package stubs.salesforce;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * One query: {@code select f1,f2 from Obj [where ...] [order by f [asc|desc], ...] [limit n]
 * [offset n]}. Conditions compare a field with a value ({@code = != > < >= <=}), test it with
 * {@code is [not] NULL}, and join with and/or and parentheses, and binding tighter than or.
 * Keywords go in any case; text compares without regard to case.
 */
final class Soql {

    private static final DateTimeFormatter DATETIME_IN = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]")
            .parseDefaulting(ChronoField.OFFSET_SECONDS, 0).toFormatter();
    private static final DateTimeFormatter DATETIME_OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx").withZone(ZoneOffset.UTC);

    private final List<String> tokens = new ArrayList<>();
    private final List<Boolean> quoted = new ArrayList<>();
    private int position;
    private final Map<String, JsonObject> objectFields;
    private final List<String> fields = new ArrayList<>();
    private final String objectName;
    private Predicate<Map<String, Object>> where = record -> true;
    private Comparator<Map<String, Object>> order = (a, b) -> 0;
    private long limit = Long.MAX_VALUE;
    private long offset;

    /**
     * @param text the SOQL
     * @param describe gives an object's fields by name, or null for an unknown object
     */
    Soql(String text, Function<String, Map<String, JsonObject>> describe) {
        tokenize(text);
        expect("select");
        List<String> selected = new ArrayList<>();
        do {
            selected.add(word());
        } while (accept(","));
        expect("from");
        objectName = word();
        objectFields = describe.apply(objectName);
        if (objectFields == null) {
            throw new SalesforceStandIn.Failure(400, "INVALID_TYPE", "sObject type '" + objectName + "' is not supported.");
        }
        for (String field : selected) {
            // Only plain fields of the object are accepted, so relationship paths such as
            // Owner.Name, which SOQL allows, end in INVALID_FIELD here.
            fields.add(fieldName(field));
        }
        if (accept("where")) {
            where = or();
        }
        if (accept("order")) {
            expect("by");
            do {
                String field = fieldName(word());
                Comparator<Map<String, Object>> column = (a, b) -> compareNullsFirst(a.get(field), b.get(field));
                order = order.thenComparing(accept("desc") ? column.reversed() : column);
                // NULLS FIRST and NULLS LAST, which SOQL allows after a sort field, are not parsed
                // here and leave the query malformed.
                accept("asc");
            } while (accept(","));
        }
        if (accept("limit")) {
            limit = number();
        }
        if (accept("offset")) {
            // No upper bound is placed on the offset here, while SOQL refuses an OFFSET above
            // 2,000.
            offset = number();
        }
        if (position < tokens.size()) {
            throw malformed("unexpected token " + tokens.get(position));
        }
    }

    String getObjectName() {
        return objectName;
    }

    List<String> getFields() {
        return fields;
    }

    /**
     * @return the records that match, in order, after the offset and up to the limit
     */
    List<Map<String, Object>> run(Collection<Map<String, Object>> records) {
        return records.stream().filter(where).sorted(order).skip(offset).limit(limit).collect(Collectors.toList());
    }

    /**
     * Turns text into a field's value: Boolean, Long (int), Double, LocalDate, Instant or String.
     */
    static Object parseValue(String type, String text) {
        try {
            switch (type) {
            case "boolean":
                if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("not a boolean: " + text);
                }
                return Boolean.valueOf(text);
            case "int":
                return new BigDecimal(text).longValueExact();
            case "double":
            case "currency":
            case "percent":
                return Double.valueOf(text);
            case "date":
                return LocalDate.parse(text);
            case "datetime":
                return OffsetDateTime.parse(text, DATETIME_IN).toInstant();
            default:
                return text;
            }
        } catch (DateTimeParseException | ArithmeticException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Gives a value as Salesforce sends it: dates as yyyy-MM-dd, datetimes with a +0000 offset.
     */
    static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Instant) {
            return new JsonPrimitive(DATETIME_OUT.format((Instant) value));
        }
        return new JsonPrimitive(value.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return a instanceof String ? String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b)
                : ((Comparable) a).compareTo(b);
    }

    private static int compareNullsFirst(Object a, Object b) {
        return a == null || b == null ? (a == null ? 0 : 1) - (b == null ? 0 : 1) : compare(a, b);
    }

    private Predicate<Map<String, Object>> or() {
        Predicate<Map<String, Object>> condition = and();
        while (accept("or")) {
            condition = condition.or(and());
        }
        return condition;
    }

    private Predicate<Map<String, Object>> and() {
        Predicate<Map<String, Object>> condition = term();
        while (accept("and")) {
            condition = condition.and(term());
        }
        return condition;
    }

    private Predicate<Map<String, Object>> term() {
        if (accept("(")) {
            Predicate<Map<String, Object>> condition = or();
            expect(")");
            return condition;
        }
        String field = fieldName(word());
        // IS [NOT] NULL is accepted here, though SOQL itself tests for null with = null and !=
        // null.
        if (accept("is")) {
            boolean not = accept("not");
            expect("null");
            return record -> (record.get(field) == null) != not;
        }
        String operator = next();
        // <>, LIKE, IN, NOT IN, INCLUDES and EXCLUDES are refused here, though SOQL supports them.
        if (!operator.matches("!=|=|<|>|<=|>=")) {
            throw malformed("unexpected token " + operator);
        }
        boolean valueQuoted = position < tokens.size() && quoted.get(position);
        String text = next();
        Object value;
        try {
            // Quoting is not checked against the field's type, so quoted dates and unquoted
            // strings both pass here, where SOQL requires quotes around strings and forbids them
            // around dates and numbers.
            value = !valueQuoted && text.equalsIgnoreCase("null") ? null
                    : parseValue(objectFields.get(field).get("type").getAsString(), text);
        } catch (IllegalArgumentException e) {
            throw malformed("invalid value " + text + " for field " + field);
        }
        return record -> {
            Object actual = record.get(field);
            if (actual == null || value == null) {
                return operator.equals("=") ? actual == value : operator.equals("!=") && actual != value;
            }
            int comparison = compare(actual, value);
            switch (operator) {
            case "=":
                return comparison == 0;
            case "!=":
                return comparison != 0;
            case "<":
                return comparison < 0;
            case ">":
                return comparison > 0;
            case "<=":
                return comparison <= 0;
            default:
                return comparison >= 0;
            }
        };
    }

    private void tokenize(String text) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder value = new StringBuilder();
                for (i++; i < text.length() && text.charAt(i) != '\''; i++) {
                    // A backslash keeps the next character as it is, so \n stands for n here,
                    // while SOQL reads \n and \t as newline and tab.
                    if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                        i++;
                    }
                    value.append(text.charAt(i));
                }
                if (i >= text.length()) {
                    throw malformed("unterminated string");
                }
                i++;
                add(value.toString(), true);
            } else if ("(),".indexOf(c) >= 0) {
                add(String.valueOf(c), false);
                i++;
            } else if ("=!<>".indexOf(c) >= 0) {
                int end = i + 1 < text.length() && text.charAt(i + 1) == '=' ? i + 2 : i + 1;
                add(text.substring(i, end), false);
                i = end;
            } else {
                int end = i;
                while (end < text.length() && !Character.isWhitespace(text.charAt(end))
                        && "(),'=!<>".indexOf(text.charAt(end)) < 0) {
                    end++;
                }
                add(text.substring(i, end), false);
                i = end;
            }
        }
    }

    private void add(String token, boolean isQuoted) {
        tokens.add(token);
        quoted.add(isQuoted);
    }

    private String next() {
        if (position >= tokens.size()) {
            throw malformed("unexpected end of query");
        }
        return tokens.get(position++);
    }

    private String word() {
        boolean isQuoted = position < tokens.size() && quoted.get(position);
        String token = next();
        if (isQuoted || !token.matches("[A-Za-z0-9_.]+")) {
            throw malformed("unexpected token " + token);
        }
        return token;
    }

    private boolean accept(String keyword) {
        if (position < tokens.size() && !quoted.get(position) && tokens.get(position).equalsIgnoreCase(keyword)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String keyword) {
        if (!accept(keyword)) {
            throw malformed("expected " + keyword + (position < tokens.size() ? " at " + tokens.get(position) : ""));
        }
    }

    private long number() {
        String token = next();
        if (!token.matches("\\d{1,9}")) {
            throw malformed("unexpected token " + token);
        }
        return Long.parseLong(token);
    }

    /**
     * @return the field's name as the object spells it, matched without regard to case
     */
    private String fieldName(String name) {
        for (String field : objectFields.keySet()) {
            if (field.equalsIgnoreCase(name)) {
                return field;
            }
        }
        throw new SalesforceStandIn.Failure(400, "INVALID_FIELD",
                "No such column '" + name + "' on entity '" + objectName + "'.");
    }

    private static SalesforceStandIn.Failure malformed(String message) {
        return new SalesforceStandIn.Failure(400, "MALFORMED_QUERY", message);
    }
}

/*
 * A command-line host for the Salesforce adapter that reads one command per line from standard
 * input and runs it. It loads connection properties from a file into a SalesforceLoginManager and
 * prints each HTTP request line or response status to standard error. Every command that touches
 * data first calls login(), which replaces the shared context, authorization and instance URL
 * fields. Those fields are then passed to the metadata explorer or the object controller. Object
 * descriptions are fetched once and cached by name. Adapter and argument errors are printed and
 * the loop moves on to the next line.
 */
package example;

import com.wellato.adapter.commons.utils.events.HttpRequestEvent;
import com.wellato.adapter.commons.utils.events.HttpResponseEvent;
import com.wellato.adapter.criteria.BufferBatchContext;
import com.wellato.adapter.criteria.ColumnOrder;
import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.PaginationBatchContext;
import com.wellato.adapter.model.AbstractEntity;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.adapter.salesforce.RelatedFields;
import com.wellato.adapter.salesforce.SField;
import com.wellato.adapter.salesforce.SObject;
import com.wellato.adapter.salesforce.SRelationship;
import com.wellato.adapter.salesforce.SalesforceAdapter;
import com.wellato.adapter.salesforce.SalesforceAdapterException;
import com.wellato.adapter.salesforce.SalesforceLoginManager;
import com.wellato.adapter.salesforce.SalesforceMetadataExplorer;
import com.wellato.adapter.salesforce.SalesforceObjectController;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: does the host's part for the adapter. It sets the connection properties on the
 * login manager, then runs one command a line from standard input through the adapter's
 * annotated classes, logging in first and passing the login map's values as the security
 * attributes, as the host does.
 */
public final class ExampleHost {

    private static final String USAGE = "usage: info | login | refresh | logout | objects | describe <Object>"
            + " | create <Object> <Field>=<value>... | update <Object> <Id> <Field>=<value>... | delete <Object> <Id>"
            + " | read <Object> [select=F1,F2] [where=<Field><op><value>]... [or=<cond>|<cond>...]"
            + " [orderby=F1,-F2] [top=N] [skip=N] [batch=N]";
    /**
     * Group 1 is the field and cannot contain an operator character, so it ends at the first one.
     * The two-character operators come before "=", ">" and "<" in the alternation. For "Amount>=5"
     * this gives "Amount", ">=" and "5". If ">" were tried first, the match would still succeed,
     * but with ">" as the operator and "=5" as the value.
     */
    private static final Pattern CONDITION = Pattern.compile("([^!=<>]+)(!=|>=|<=|=|>|<)(.*)");
    /**
     * filter() uses an operator's index here to pick the Filter.FilterType constant at the same
     * position, so the enum's declaration order must follow this array: equal, not equal, greater,
     * less, greater-or-equal, less-or-equal.
     */
    private static final String[] OPERATORS = {"=", "!=", ">", "<", ">=", "<="};

    private final SalesforceLoginManager loginManager = new SalesforceLoginManager();
    private final SalesforceMetadataExplorer explorer = new SalesforceMetadataExplorer();
    private final SalesforceObjectController controller = new SalesforceObjectController();
    /**
     * A cache of descriptions keyed by object name, filled by sobject() and cleared for one name
     * by the describe command so that it fetches again.
     */
    private final Map<String, SObject> described = new HashMap<>();
    /**
     * These three are null until the first command that calls login(), and are overwritten by each
     * later call.
     */
    private Context context;
    private String authorization;
    private String instanceUrl;

    private ExampleHost(Properties properties) {
        loginManager.setLoginUrl(properties.getProperty("loginUrl"));
        loginManager.setClientId(properties.getProperty("clientId"));
        loginManager.setClientSecret(properties.getProperty("clientSecret"));
        loginManager.setUsername(properties.getProperty("username"));
        loginManager.setPassword(properties.getProperty("password"));
        loginManager.setVersion(properties.getProperty("version"));
        // The events go to standard error so that standard output holds only command results.
        loginManager.setDataAdapterEventNotifier(event -> System.err.println(event.getEventType() + " "
                + (event instanceof HttpRequestEvent ? ((HttpRequestEvent) event).getRequest().getRequestLine()
                        : ((HttpResponseEvent) event).getResponse().getStatusLine())));
    }

    /**
     * @param args the connection properties file
     * @throws IOException when the file or standard input can't be read
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.out.println("usage: ExampleHost <connection.properties>");
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            properties.load(in);
        }
        ExampleHost host = new ExampleHost(properties);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A null from readLine means end of input and ends the program; an IOException while
        // reading propagates out of main.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            List<String> words = split(line);
            if (words.isEmpty()) {
                continue;
            }
            try {
                host.run(words);
            } catch (SalesforceAdapterException e) {
                System.out.println("error: " + e.getMessage() + " (HTTP " + e.getHttpStatusCode() + ")");
            } catch (IllegalArgumentException e) {
                // This also catches a NumberFormatException from a bad top, batch or similar
                // number, since that is an IllegalArgumentException.
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    /**
     * Commands are matched by exact name and argument count; anything else, including a known
     * command with the wrong number of arguments, prints USAGE.
     */
    private void run(List<String> words) throws SalesforceAdapterException {
        String command = words.get(0);
        int arguments = words.size() - 1;
        if (command.equals("info")) {
            System.out.println(new SalesforceAdapter().getAdapterProperties());
        } else if (command.equals("logout")) {
            loginManager.logout();
            System.out.println("logged out");
        } else if (command.equals("refresh")) {
            System.out.println(loginManager.refresh());
        } else if (command.equals("login")) {
            System.out.println(loginManager.login());
        } else if (command.equals("objects")) {
            login();
            for (SObject sobject : explorer.getObjects(loginManager, context, authorization, instanceUrl)) {
                System.out.println(sobject.getName());
            }
        } else if (command.equals("describe") && arguments == 1) {
            // Dropping the cached entry makes sobject() fetch the description again, so describe
            // always shows the current metadata.
            described.remove(words.get(1));
            printDescription(sobject(words.get(1)));
        } else if (command.equals("create") && arguments >= 1) {
            // Field assignments start at the third word; the second word names the object and
            // becomes the entity's name.
            Entity entity = entity(words, 2);
            print(controller.insertRecord(sobject(words.get(1)), loginManager, entity, context, authorization, instanceUrl));
        } else if (command.equals("update") && arguments >= 2) {
            Entity entity = entity(words, 3);
            // The Id is set after the assignments, so the positional id overrides any Id=... given
            // among them.
            entity.setFieldValue("Id", words.get(2));
            print(controller.updateRecord(loginManager, sobject(words.get(1)), context, entity, authorization, instanceUrl));
        } else if (command.equals("delete") && arguments == 2) {
            // With exactly two arguments the sublist from index 3 is empty, so the entity carries
            // only the Id.
            Entity entity = entity(words, 3);
            entity.setFieldValue("Id", words.get(2));
            print(controller.deleteRecord(loginManager, sobject(words.get(1)), entity, context, authorization, instanceUrl));
        } else if (command.equals("read") && arguments >= 1) {
            read(words);
        } else {
            System.out.println(USAGE);
        }
    }

    /**
     * Logs in, or reuses the session, with a new context for the command.
     */
    private void login() throws SalesforceAdapterException {
        // Each command gets a new Context, so a batch context set by an earlier read never carries
        // over. loginManager.login() reuses an existing session when there is one.
        context = new Context();
        Map<String, Object> attributes = loginManager.login();
        authorization = (String) attributes.get("Authorization");
        instanceUrl = (String) attributes.get("instance_url");
    }

    /**
     * The object's description, described on first use as the host holds the metadata.
     */
    private SObject sobject(String name) throws SalesforceAdapterException {
        // Login runs even on a cache hit, because the caller then uses the fresh context and
        // authorization.
        login();
        SObject sobject = described.get(name);
        if (sobject == null) {
            sobject = new SObject();
            sobject.setName(name);
            explorer.fetchDetails(loginManager, sobject, context, authorization, instanceUrl);
            described.put(name, sobject);
        }
        return sobject;
    }

    private Entity entity(List<String> words, int firstValue) {
        // An empty anonymous subclass, since this code only needs an Entity to hold the object
        // name and field values.
        Entity entity = new AbstractEntity(words.get(1)) {
        };
        for (String word : words.subList(Math.min(firstValue, words.size()), words.size())) {
            // The split is at the first '=', so a value may itself contain '='. An index of 0 (as
            // in "=x") is rejected along with a missing '='. Values stay strings.
            int equals = word.indexOf('=');
            if (equals <= 0) {
                throw new IllegalArgumentException("expected <Field>=<value>: " + word);
            }
            entity.setFieldValue(word.substring(0, equals), word.substring(equals + 1));
        }
        return entity;
    }

    private void read(List<String> words) throws SalesforceAdapterException {
        // This must come first because it calls login(), which replaces the context. A batch
        // context set earlier would be lost.
        SObject sobject = sobject(words.get(1));
        Criteria criteria = new Criteria();
        PaginationBatchContext page = new PaginationBatchContext();
        BufferBatchContext buffer = null;
        for (String word : words.subList(2, words.size())) {
            int equals = word.indexOf('=');
            String key = equals < 0 ? word : word.substring(0, equals);
            // With no '=' the value is the whole word, so for example "top" alone fails in
            // parseInt.
            String value = word.substring(equals + 1);
            if (key.equals("select")) {
                criteria.getSelectFields().addAll(Arrays.asList(value.split(",")));
            } else if (key.equals("where")) {
                criteria.getFilters().add(filter(value));
            } else if (key.equals("or")) {
                List<Filter> filters = new ArrayList<>();
                for (String condition : value.split("\\|")) {
                    filters.add(filter(condition));
                }
                criteria.getFilters().add(new CompositeFilter(CompositeFilter.Operator.OR, filters.toArray(new Filter[0])));
            } else if (key.equals("orderby")) {
                for (String column : value.split(",")) {
                    // A leading '-' means descending. "-Name" becomes column "Name" with ascending
                    // false, and "Name" stays ascending.
                    criteria.getOrderByFields().add(new ColumnOrder(column.replaceFirst("^-", ""), !column.startsWith("-")));
                }
            } else if (key.equals("top")) {
                // top and skip share one PaginationBatchContext, so "top=10 skip=20" gives a
                // single page of 10 at pointer "20". A later batch= replaces it on the context,
                // and the last one set wins.
                page.setPageSize(Integer.parseInt(value));
                context.setBatchContext(page);
            } else if (key.equals("skip")) {
                page.setBatchPointer(value);
                context.setBatchContext(page);
            } else if (key.equals("batch")) {
                buffer = new BufferBatchContext();
                buffer.setBufferSize(Integer.parseInt(value));
                context.setBatchContext(buffer);
            } else {
                throw new IllegalArgumentException(USAGE);
            }
        }
        int batch = 1;
        // The loop runs at least once and repeats only for a buffer batch while it reports more
        // data. Paged or unbatched reads make a single fetch.
        do {
            EntityList records = controller.fetchRecords(loginManager, sobject, criteria, context, authorization, instanceUrl);
            System.out.println("batch " + batch++ + ": " + records.getEntities().size() + " record(s)");
            for (Entity record : records.getEntities()) {
                print(record);
            }
        } while (buffer != null && buffer.isMoreBufferAvailable());
    }

    private static Filter filter(String condition) {
        Matcher matcher = CONDITION.matcher(condition);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("expected <Field><op><value>: " + condition);
        }
        int operator = Arrays.asList(OPERATORS).indexOf(matcher.group(2));
        return new Filter(matcher.group(1), Filter.FilterType.values()[operator], matcher.group(3));
    }

    private static void print(Entity entity) {
        StringBuilder line = new StringBuilder();
        for (String name : entity.getFieldNames()) {
            // A field named "attributes" is skipped. The others print as name=value separated by
            // two spaces.
            if (!name.equals("attributes")) {
                line.append(line.length() == 0 ? "" : "  ").append(name).append('=').append(entity.getFieldValue(name));
            }
        }
        System.out.println(line);
    }

    private static void printDescription(SObject sobject) {
        System.out.println(sobject.getName());
        for (SField field : sobject.getFields()) {
            System.out.println("  field " + field.getName() + " " + field.getFieldType() + " createable="
                    + field.getCreateable() + " updateable=" + field.getUpdateable());
        }
        for (SRelationship relationship : sobject.getRelationships()) {
            StringBuilder line = new StringBuilder("  relationship " + relationship.getName() + " -> "
                    + relationship.getTargetEntity().getName() + " " + relationship.getRelationType());
            // Each related pair prints as source->target after the relationship's target object
            // and type.
            for (RelatedFields related : relationship.getRelatedFieldMetadata()) {
                line.append(" ").append(related.getSourceField().getName()).append("->")
                        .append(related.getTargetField().getName());
            }
            System.out.println(line);
        }
    }

    /**
     * Splits a line at spaces; a value in double quotes may hold spaces.
     */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inQuotes = false;
        boolean started = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                // Quotes are dropped and only toggle whether whitespace splits. A quote still
                // marks a word as started, so "" yields an empty word. For create Account
                // Name="Acme Co" the words are create, Account and Name=Acme Co. An unclosed quote
                // keeps the rest of the line in one word.
                inQuotes = !inQuotes;
                started = true;
            } else if (Character.isWhitespace(c) && !inQuotes) {
                if (started) {
                    words.add(word.toString());
                }
                word.setLength(0);
                started = false;
            } else {
                word.append(c);
                started = true;
            }
        }
        // This flushes the last word, since the line usually ends without trailing whitespace.
        if (started) {
            words.add(word.toString());
        }
        return words;
    }
}

/*
 * The constructor reads faq.json into an id-keyed map before it binds the socket and starts the
 * server on a cached thread pool, so a missing resource makes start fail rather than a later
 * request. Each request goes through handle, which merges the query string and then a urlencoded
 * or multipart body into one parameter map, where a body value replaces a query value of the same
 * key. It then runs the handler for the path while holding the instance lock, which support and
 * list also take, so console replies and HTTP calls never touch the conversation, vote and upload
 * maps at the same time. Handlers report bad input by throwing, and handle turns the exception
 * type into the answer code; a path that yields neither an answer nor a page gets a 404 JSON
 * answer. Players are keyed as iAppId:sOpenId, and times are held as epoch seconds until they are
 * formatted.
 */
package helpserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement for the help centre server, on 127.0.0.1 with its state in memory: the client API under
 * /index.php/api/ClientApi/ (pullFaq, voteFaq, addFeedback, uploadImg, pullReponse), the FAQ pages /faq/{id} of
 * faq.json beside this class, uploaded files /img/{name}, and the support side: POST /admin/reply (iConversationId,
 * sContent, optional iStatus, default 1) or {@link #reply}. Answers are {code, msg, serverTime, data} with GMT+8
 * "yyyy-MM-dd HH:mm:ss" times; code 1 is a missing or bad parameter, 2 an unknown FAQ or conversation (or another
 * player's), 3 an ended conversation.
 * Console of main, one command a line on stdin: "list" prints the conversations, "reply {conversationId} {text}"
 * answers one (status 1), "end {conversationId} {text}" answers and ends it (status 0).
 */
public final class HelpServer
{
    private static final String API = "/index.php/api/ClientApi/";
    private static final String PLAYER = "ME";
    private static final String JSON = "application/json; charset=utf-8";
    private static final ZoneOffset GMT8 = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)");
    private static final Pattern EXT = Pattern.compile("\\.\\w{1,5}$");

    private static final class Faq { String lang, catName, title, text, updated; int cat, id; }
    private record Entry(String author, long time, int type, String content) {}
    private record Blob(String type, byte[] data) {}

    private static final class Conv
    {
        final int id;
        final String owner, title;
        final List<Entry> entries = new ArrayList<>();
        int status = 2;

        Conv(int id, String owner, String title)
        {
            this.id = id;
            this.owner = owner;
            this.title = title;
        }

        /** Times rise strictly within a conversation, so "newer than" misses no entry of the same second. */
        long add(String author, int type, String content, int newStatus)
        {
            long time = Math.max(now(), entries.isEmpty() ? 0 : entries.get(entries.size() - 1).time() + 1);
            entries.add(new Entry(author, time, type, content));
            status = newStatus;
            return time;
        }

        /** all: every entry; else the support entries newer than since (the player's own are stored when sent). */
        Map<String, Object> json(long since, boolean all)
        {
            List<Object> data = new ArrayList<>();
            for (Entry e : entries)
            {
                if (all || (!e.author().equals(PLAYER) && e.time() > since))
                {
                    data.add(map("sAuthor", e.author(), "dtCreateTime", format(e.time()), "iAddType", e.type(),
                            "sContent", e.content()));
                }
            }
            return map("iConversationId", id, "iStatus", status, "sFeedbackTitle", title, "aData", data);
        }
    }

    private final Map<Integer, Faq> faqs = new LinkedHashMap<>();
    private final Map<Integer, Conv> convs = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Integer>> votes = new HashMap<>();
    private final Map<String, Blob> uploads = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;

    private HelpServer(int port) throws IOException
    {
        try (Reader in = new InputStreamReader(Objects.requireNonNull(
                HelpServer.class.getResourceAsStream("faq.json"), "faq.json is not on the class path"), UTF_8))
        {
            for (Faq f : GSON.fromJson(in, Faq[].class))
            {
                faqs.put(f.id, f);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static HelpServer start(int port) throws IOException
    {
        return new HelpServer(port);
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Adds a support entry and sets the status (0 ended, 1 replied, 3 auto reply). Throws NoSuchElementException
     * for an unknown conversation, IllegalArgumentException for empty content or a status outside 0..3.
     */
    public void reply(int conversationId, String content, int status)
    {
        support(conversationId, content, status);
    }

    private synchronized long support(int conversationId, String content, int status)
    {
        Conv c = convs.get(conversationId);
        if (c == null)
        {
            throw new NoSuchElementException("unknown conversation " + conversationId);
        }
        require(content != null && !content.isBlank(), "missing sContent");
        require(status >= 0 && status <= 3, "iStatus must be 0..3");
        return c.add("Support", 1, content, status);
    }

    public static void main(String[] args) throws IOException
    {
        HelpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        String usage = "list | reply <conversationId> <text> | end <conversationId> <text>";
        System.out.println("help server on 127.0.0.1:" + s.port() + ", console: " + usage);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; )
        {
            String[] w = line.trim().split("\\s+", 3);
            try
            {
                if (w[0].equals("list"))
                {
                    System.out.print(s.list());
                }
                else if (w.length == 3 && (w[0].equals("reply") || w[0].equals("end")))
                {
                    s.reply(Integer.parseInt(w[1]), w[2], w[0].equals("end") ? 0 : 1);
                    System.out.println("ok");
                }
                else if (!w[0].isEmpty())
                {
                    System.out.println("usage: " + usage);
                }
            }
            catch (RuntimeException e)
            {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    private synchronized String list()
    {
        StringBuilder sb = new StringBuilder();
        convs.values().forEach(c -> sb.append(c.owner).append(' ').append(GSON.toJson(c.json(0, true))).append('\n'));
        return sb.toString();
    }

    private void handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, Object> answer = null;
        Blob page = null;
        try
        {
            Map<String, String> p = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), p);
            Blob file = null;
            if (type.startsWith("application/x-www-form-urlencoded"))
            {
                decode(new String(body, UTF_8), p);
            }
            else if (type.startsWith("multipart/form-data"))
            {
                file = multipart(body, type, p);
            }
            synchronized (this)
            {
                switch (path)
                {
                    case API + "pullFaq": answer = pullFaq(p, base); break;
                    case API + "voteFaq": answer = voteFaq(p); break;
                    case API + "addFeedback": answer = addFeedback(p); break;
                    case API + "uploadImg": answer = uploadImg(p, file, base); break;
                    case API + "pullReponse": answer = pullReponse(p); break;
                    case "/admin/reply":
                        int id = number(p, "iConversationId");
                        int status = p.containsKey("iStatus") ? number(p, "iStatus") : 1;
                        answer = answer(0, "ok", support(id, p.get("sContent"), status),
                                map("iConversationId", id, "iStatus", status));
                        break;
                    default:
                        page = path.startsWith("/img/") ? uploads.get(path.substring(5))
                                : path.startsWith("/faq/") ? page(path.substring(5)) : null;
                }
            }
        }
        catch (IllegalArgumentException | DateTimeParseException | NoSuchElementException | IllegalStateException e)
        {
            int code = e instanceof NoSuchElementException ? 2 : e instanceof IllegalStateException ? 3 : 1;
            answer = answer(code, e.getMessage(), now(), null);
        }
        if (answer == null && page == null)
        {
            send(ex, 404, JSON, GSON.toJson(answer(404, "not found: " + path, now(), null)).getBytes(UTF_8));
        }
        else
        {
            send(ex, 200, page != null ? page.type() : JSON,
                    page != null ? page.data() : GSON.toJson(answer).getBytes(UTF_8));
        }
    }

    /** The FAQs of sLanguage (English for a language without FAQs) changed after dtLastUpdate. */
    private Map<String, Object> pullFaq(Map<String, String> p, String base)
    {
        number(p, "iAppId");
        String lang = text(p, "sLanguage");
        long since = parse(text(p, "dtLastUpdate"));
        boolean known = faqs.values().stream().anyMatch(f -> f.lang.equals(lang));
        List<Object> data = new ArrayList<>();
        for (Faq f : faqs.values())
        {
            if (f.lang.equals(known ? lang : "en") && parse(f.updated) > since)
            {
                data.add(map("iCategoryId", String.valueOf(f.cat), "sCategoryName", f.catName,
                        "iFaqId", String.valueOf(f.id), "sFaqTitle", f.title, "sUrl", base + "/faq/" + f.id,
                        "dtLastUpdate", f.updated));
            }
        }
        return answer(0, "ok", now(), data);
    }

    /** One vote per player and FAQ; a later vote replaces the earlier one. */
    private Map<String, Object> voteFaq(Map<String, String> p)
    {
        String owner = owner(p);
        int id = number(p, "iFaqId");
        int option = number(p, "iOption");
        require(option == 1 || option == 2, "iOption must be 1 or 2");
        if (!faqs.containsKey(id))
        {
            throw new NoSuchElementException("unknown FAQ " + id);
        }
        Map<String, Integer> v = votes.computeIfAbsent(id, k -> new HashMap<>());
        v.put(owner, option);
        int yes = Collections.frequency(v.values(), 1);
        return answer(0, "ok", now(), map("iFaqId", id, "iYes", yes, "iNo", v.size() - yes));
    }

    private Map<String, Object> addFeedback(Map<String, String> p)
    {
        String owner = owner(p);
        int addType = p.containsKey("iAddType") ? number(p, "iAddType") : 1;
        String content = text(p, "sFeedbackContent");
        require(addType == 1 || (addType == 2 && content.matches("https?://\\S+")), "iAddType 1 text or 2 image URL");
        int newOrOld = number(p, "iNewOrOld");
        require(newOrOld == 1 || newOrOld == 2, "iNewOrOld must be 1 or 2");
        Conv c = newOrOld == 2 ? conv(number(p, "iConversationId"), owner)
                : new Conv(1001 + convs.size(), owner, text(p, "sFeedbackTitle"));
        if (c.status == 0)
        {
            throw new IllegalStateException("conversation " + c.id + " has ended");
        }
        convs.put(c.id, c);
        return answer(0, "ok", c.add(PLAYER, addType, content, 2), map("iConversationId", c.id));
    }

    private Map<String, Object> uploadImg(Map<String, String> p, Blob file, String base)
    {
        owner(p);
        require(file != null && file.data().length > 0, "missing uploadfile");
        String fileName = p.getOrDefault("uploadfile", "");
        Matcher ext = EXT.matcher(fileName);
        String name = (uploads.size() + 1) + (ext.find() ? ext.group().toLowerCase() : "");
        String type = file.type() != null ? file.type() : URLConnection.guessContentTypeFromName(fileName);
        uploads.put(name, new Blob(type != null ? type : "application/octet-stream", file.data()));
        return answer(0, "ok", now(), map("sUrl", base + "/img/" + name));
    }

    /** Listed ids (comma separated, times in the same order): support entries newer than the time; else everything. */
    private Map<String, Object> pullReponse(Map<String, String> p)
    {
        String owner = owner(p);
        String ids = p.get("sConversationIdStr");
        if (ids == null || ids.isBlank())
        {
            return answer(0, "ok", now(), convs.values().stream().filter(c -> c.owner.equals(owner))
                    .map(c -> c.json(0, true)).toList());
        }
        String[] id = ids.split(",", -1);
        String[] since = text(p, "sConvLastUpdateStr").split(",", -1);
        require(id.length == since.length, "sConversationIdStr and sConvLastUpdateStr differ in length");
        List<Object> data = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < id.length; i++)
        {
            if (!id[i].isBlank() && seen.add(Integer.parseInt(id[i].trim())))
            {
                data.add(conv(Integer.parseInt(id[i].trim()), owner).json(parse(since[i]), false));
            }
        }
        return answer(0, "ok", now(), data);
    }

    private Blob page(String id)
    {
        Faq f = id.matches("\\d{1,9}") ? faqs.get(Integer.parseInt(id)) : null;
        return f == null ? null : new Blob("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head>"
                + "<body><h2>" + f.title + "</h2><span>" + f.text + "</span></body></html>").getBytes(UTF_8));
    }

    private Conv conv(int id, String owner)
    {
        Conv c = convs.get(id);
        if (c == null || !c.owner.equals(owner))
        {
            throw new NoSuchElementException("unknown conversation " + id + " for this player");
        }
        return c;
    }

    private static String owner(Map<String, String> p)
    {
        return number(p, "iAppId") + ":" + text(p, "sOpenId");
    }

    private static String text(Map<String, String> p, String key)
    {
        String v = p.get(key);
        require(v != null && !v.isBlank(), "missing " + key);
        return v;
    }

    private static void require(boolean ok, String msg)
    {
        if (!ok)
        {
            throw new IllegalArgumentException(msg);
        }
    }

    private static int number(Map<String, String> p, String key)
    {
        return Integer.parseInt(text(p, key).trim());
    }

    private static void decode(String query, Map<String, String> p)
    {
        for (String pair : query == null ? new String[0] : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    /** Puts the text parts and the upload's file name into p; returns the uploadfile part, or null. */
    private static Blob multipart(byte[] body, String type, Map<String, String> p)
    {
        Matcher b = BOUNDARY.matcher(type);
        if (!b.find())
        {
            return null;
        }
        Blob file = null;
        for (String part : ("\r\n" + new String(body, ISO_8859_1)).split(Pattern.quote("\r\n--" + b.group(1))))
        {
            int start = part.indexOf("\r\n\r\n");
            String headers = start < 0 || part.startsWith("--") ? "" : part.substring(0, start);
            Matcher n = NAME.matcher(headers);
            Matcher f = FILE.matcher(headers);
            Matcher t = TYPE.matcher(headers);
            String name = n.find() ? n.group(1) : "";
            if (name.equals("uploadfile"))
            {
                p.put(name, f.find() ? f.group(1) : "");
                file = new Blob(t.find() ? t.group(1) : null, part.substring(start + 4).getBytes(ISO_8859_1));
            }
            else if (!name.isEmpty())
            {
                p.put(name, new String(part.substring(start + 4).getBytes(ISO_8859_1), UTF_8));
            }
        }
        return file;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length > 0 ? data.length : -1);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(data);
        }
    }

    private static Map<String, Object> answer(int code, String msg, long time, Object data)
    {
        return map("code", code, "msg", msg, "serverTime", format(time), "data", data);
    }

    private static Map<String, Object> map(Object... kv)
    {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
        {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static long now()
    {
        return System.currentTimeMillis() / 1000;
    }

    private static long parse(String time)
    {
        return LocalDateTime.parse(time.trim(), FORMAT).toEpochSecond(GMT8);
    }

    private static String format(long time)
    {
        return LocalDateTime.ofEpochSecond(time, 0, GMT8).format(FORMAT);
    }
}

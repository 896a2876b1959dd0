/*
 * Stand-in for the account server the app reaches at Config.serverUrl (lib/restapi: AuthAPI,
 * AdminAPI, UserAPI, QueryAPI). Serves only what the app calls, over plain HTTP on 127.0.0.1:
 *   POST   /api/auth/signin    {code, email, password (MD5 hex)} -> {access_token, refresh_token, token_type, expires_in}
 *   POST   /api/auth/refresh   {refresh_token} + Authorization   -> the same four keys
 *   DELETE /api/auth/signout   Authorization
 *   GET    /api/auth/me        Authorization -> {id, email, name, company: {id, code}}
 *   POST   /api/auth/register  {code, email, name, password} -> as /me (409 for an existing account)
 *   GET    /api/companies?code=X   Authorization -> [{id, code, name, maxuser, enddate}] ([] when none)
 *   POST   /api/companies      {code, name, maxuser, enddate} + Authorization
 *   POST   /api/sql/external/query    {sql} + Authorization -> [{lower-case column label: value}]
 *   POST   /api/sql/external/execute  {sql} + Authorization -> {affectedRows}
 * The external SQL runs, its quoted strings read as MySQL reads them (see fromMySql), on an in-memory
 * H2 database in MySQL mode holding the school's `user` table
 * (empty: rows come through /api/sql/external/execute or the seed script). Accounts (from --admin and
 * /api/auth/register) and companies live in a second in-memory H2 database; tokens are random
 * strings kept in memory for EXPIRES_IN seconds. /api/sql/query and /api/sql/execute (QueryAPI
 * from == 0) and /api/users/{id} are not served: no code of the app calls them.
 *
 * Start: --port N (0 = any free port, default 3004), --admin email:password (an account of company
 * "admin"), --seed file.sql (SQL script run on the external database after `user` is created).
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.h2.tools.RunScript;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    static final String DB_URL = "jdbc:h2:mem:;MODE=MySQL;DATABASE_TO_LOWER=TRUE;IGNORECASE=TRUE;NON_KEYWORDS=USER";
    static final long EXPIRES_IN = 3600;        // access token lifetime, seconds

    static class Session {
        int accountId;
        String accessToken;
        String refreshToken;
        long expiresAt;
    }

    private final int mRequestedPort;
    private final String mAdminEmail;
    private final String mAdminPassword;
    private final String mSeedFile;

    private HttpServer mServer;
    private Connection mExternal;               // the school's database: table `user`
    private Connection mOwn;                    // accounts and companies
    private final Map<String, Session> mByAccess = new ConcurrentHashMap<>();
    private final Map<String, Session> mByRefresh = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * @param port 0 for any free port
     * @param adminEmail null for no admin account
     * @param adminPassword plain text; the app sends its MD5
     * @param seedFile null for none
     */
    public AccountServer(int port, String adminEmail, String adminPassword, String seedFile) {
        mRequestedPort = port;
        mAdminEmail = adminEmail;
        mAdminPassword = adminPassword;
        mSeedFile = seedFile;
    }

    public AccountServer start() throws Exception {
        mExternal = DriverManager.getConnection(DB_URL);
        mOwn = DriverManager.getConnection(DB_URL);
        try (Statement st = mExternal.createStatement()) {
            st.execute("CREATE TABLE user (userid INT AUTO_INCREMENT PRIMARY KEY, identification VARCHAR(255) NOT NULL,"
                    + " password VARCHAR(255), name VARCHAR(255), school VARCHAR(64), grade INT DEFAULT 0, class INT DEFAULT 0,"
                    + " istutor INT DEFAULT 0, limitdate DATETIME, forbidden INT DEFAULT 0)");
        }
        try (Statement st = mOwn.createStatement()) {
            st.execute("CREATE TABLE company (id INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(64) NOT NULL UNIQUE,"
                    + " name VARCHAR(255), maxuser INT, enddate DATETIME)");
            st.execute("CREATE TABLE account (id INT AUTO_INCREMENT PRIMARY KEY, email VARCHAR(255) NOT NULL UNIQUE,"
                    + " name VARCHAR(255), password VARCHAR(64), company_id INT NOT NULL)");
        }
        if (mAdminEmail != null) {
            int companyId = insertCompany("admin", "admin", 0, null);
            try (PreparedStatement ps = mOwn.prepareStatement("INSERT INTO account (email, name, password, company_id) VALUES (?, ?, ?, ?)")) {
                ps.setString(1, mAdminEmail);
                ps.setString(2, "admin");
                ps.setString(3, md5(mAdminPassword));
                ps.setInt(4, companyId);
                ps.executeUpdate();
            }
        }
        if (mSeedFile != null) {
            try (Reader reader = new FileReader(mSeedFile, StandardCharsets.UTF_8)) {
                RunScript.execute(mExternal, reader);
            }
        }

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mRequestedPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
        try {
            if (mExternal != null) mExternal.close();
            if (mOwn != null) mOwn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status;
        String out;
        try {
            String route = method + " " + path;
            JSONObject in = "POST".equals(method) ? new JSONObject(readBody(ex)) : null;
            Session session = session(ex);

            if (route.equals("POST /api/auth/signin")) {
                Integer id = signin(in.optString("code"), in.optString("email"), in.optString("password"));
                if (id == null) { status = 401; out = error("wrong account or password"); }
                else { status = 200; out = newSession(id).toString(); }
            }
            else if (route.equals("POST /api/auth/register")) {
                Integer companyId = companyId(in.optString("code"));
                if (companyId == null) { status = 404; out = error("unknown company"); }
                else if (accountExists(in.optString("email"))) { status = 409; out = error("account exists"); }
                else { status = 200; out = me(register(companyId, in.optString("email"), in.optString("name"), in.optString("password"))).toString(); }
            }
            else if (route.equals("POST /api/auth/refresh")) {
                Session old = mByRefresh.get(in.optString("refresh_token"));
                String authorization = ex.getRequestHeaders().getFirst("Authorization");
                if (old == null || !("Bearer " + old.accessToken).equals(authorization)) { status = 401; out = error("invalid refresh token"); }
                else {
                    mByAccess.remove(old.accessToken);
                    mByRefresh.remove(old.refreshToken);
                    status = 200; out = newSession(old.accountId).toString();
                }
            }
            else if (!path.equals("/api/auth/signout") && !path.equals("/api/auth/me") && !path.equals("/api/companies")
                    && !path.equals("/api/sql/external/query") && !path.equals("/api/sql/external/execute")) {
                status = 404; out = error("not found");
            }
            else if (session == null) { status = 401; out = error("invalid token"); }
            else if (route.equals("DELETE /api/auth/signout")) {
                mByAccess.remove(session.accessToken);
                mByRefresh.remove(session.refreshToken);
                status = 200; out = "{}";
            }
            else if (route.equals("GET /api/auth/me")) { status = 200; out = me(session.accountId).toString(); }
            else if (route.equals("GET /api/companies")) { status = 200; out = companies(queryParam(ex, "code")).toString(); }
            else if (route.equals("POST /api/companies")) {
                if (companyId(in.optString("code")) != null) { status = 409; out = error("company exists"); }
                else {
                    int id = insertCompany(in.optString("code"), in.optString("name"), in.optInt("maxuser"),
                            in.isNull("enddate") ? null : in.getString("enddate"));
                    status = 200; out = companyById(id).toString();
                }
            }
            else if (route.equals("POST /api/sql/external/query")) {
                try (Statement st = mExternal.createStatement(); ResultSet rs = st.executeQuery(fromMySql(in.getString("sql")))) {
                    status = 200; out = rows(rs).toString();
                }
            }
            else if (route.equals("POST /api/sql/external/execute")) {
                try (Statement st = mExternal.createStatement()) {
                    st.execute(fromMySql(in.getString("sql")));
                    status = 200; out = new JSONObject().put("affectedRows", Math.max(st.getUpdateCount(), 0)).toString();
                }
            }
            else { status = 405; out = error("method not allowed"); }
        }
        catch (SQLException e) { status = 400; out = error(e.getMessage()); }
        catch (Exception e) { status = 500; out = error(e.toString()); }

        System.out.println("AccountServer: " + method + " " + path + " -> " + status);
        try {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static String readBody(HttpExchange ex) throws Exception {
        try (InputStream is = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            is.transferTo(buf);
            String s = buf.toString(StandardCharsets.UTF_8);
            return s.isEmpty() ? "{}" : s;
        }
    }

    private static String queryParam(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(String.valueOf(message)) + "}";
    }

    // The app escapes its SQL for MySQL, where a backslash in a quoted string escapes the next
    // character; H2 takes it as a plain one. Each '...' is rewritten into what MySQL reads.
    static String fromMySql(String sql) {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quoted && c == '\\' && i + 1 < sql.length()) {
                char next = sql.charAt(++i);
                switch (next) {
                    case '0': out.append('\0'); break;
                    case 'b': out.append('\b'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'Z': out.append('\u001A'); break;
                    case '%': case '_': out.append('\\').append(next); break;  // kept for LIKE
                    case '\'': out.append("''"); break;
                    default: out.append(next);
                }
            } else {
                if (c == '\'') quoted = !quoted;
                out.append(c);
            }
        }
        return out.toString();
    }

    // ---- tokens ----

    // The session named by "Authorization: Bearer <access token>", or null when absent or expired.
    private Session session(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Session s = mByAccess.get(authorization.substring("Bearer ".length()));
        return s != null && System.currentTimeMillis() < s.expiresAt ? s : null;
    }

    private JSONObject newSession(int accountId) throws Exception {
        Session s = new Session();
        s.accountId = accountId;
        s.accessToken = randomToken();
        s.refreshToken = randomToken();
        s.expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
        mByAccess.put(s.accessToken, s);
        mByRefresh.put(s.refreshToken, s);
        return new JSONObject()
                .put("access_token", s.accessToken)
                .put("refresh_token", s.refreshToken)
                .put("token_type", "Bearer")
                .put("expires_in", EXPIRES_IN);
    }

    private String randomToken() {
        byte[] bytes = new byte[32];
        mRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---- accounts and companies ----

    private Integer signin(String code, String email, String password) throws SQLException {
        try (PreparedStatement ps = mOwn.prepareStatement("SELECT a.id FROM account a JOIN company c ON c.id = a.company_id"
                + " WHERE c.code = ? AND a.email = ? AND a.password = ?")) {
            ps.setString(1, code);
            ps.setString(2, email);
            ps.setString(3, password);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : null;
            }
        }
    }

    private boolean accountExists(String email) throws SQLException {
        try (PreparedStatement ps = mOwn.prepareStatement("SELECT id FROM account WHERE email = ?")) {
            ps.setString(1, email);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    private int register(int companyId, String email, String name, String password) throws SQLException {
        try (PreparedStatement ps = mOwn.prepareStatement("INSERT INTO account (email, name, password, company_id) VALUES (?, ?, ?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, email);
            ps.setString(2, name);
            ps.setString(3, password);
            ps.setInt(4, companyId);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    private JSONObject me(int accountId) throws Exception {
        try (PreparedStatement ps = mOwn.prepareStatement("SELECT a.id, a.email, a.name, c.id, c.code FROM account a"
                + " JOIN company c ON c.id = a.company_id WHERE a.id = ?")) {
            ps.setInt(1, accountId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return new JSONObject()
                        .put("id", rs.getInt(1))
                        .put("email", rs.getString(2))
                        .put("name", rs.getString(3) == null ? JSONObject.NULL : rs.getString(3))
                        .put("company", new JSONObject().put("id", rs.getInt(4)).put("code", rs.getString(5)));
            }
        }
    }

    private Integer companyId(String code) throws SQLException {
        try (PreparedStatement ps = mOwn.prepareStatement("SELECT id FROM company WHERE code = ?")) {
            ps.setString(1, code);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : null;
            }
        }
    }

    private JSONArray companies(String code) throws Exception {
        try (PreparedStatement ps = mOwn.prepareStatement("SELECT id, code, name, maxuser, enddate FROM company WHERE code = ?")) {
            ps.setString(1, code);
            try (ResultSet rs = ps.executeQuery()) {
                return rows(rs);
            }
        }
    }

    private JSONObject companyById(int id) throws Exception {
        try (PreparedStatement ps = mOwn.prepareStatement("SELECT id, code, name, maxuser, enddate FROM company WHERE id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rows(rs).getJSONObject(0);
            }
        }
    }

    private int insertCompany(String code, String name, int maxuser, String enddate) throws SQLException {
        try (PreparedStatement ps = mOwn.prepareStatement("INSERT INTO company (code, name, maxuser, enddate) VALUES (?, ?, ?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, code);
            ps.setString(2, name);
            ps.setInt(3, maxuser);
            ps.setString(4, enddate);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    // Rows as JSON objects keyed by lower-case column labels; date-times as "yyyy-MM-dd HH:mm:ss".
    private static JSONArray rows(ResultSet rs) throws Exception {
        ResultSetMetaData md = rs.getMetaData();
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray array = new JSONArray();
        while (rs.next()) {
            JSONObject row = new JSONObject();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object value;
                int type = md.getColumnType(i);
                if (type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE) {
                    Timestamp t = rs.getTimestamp(i);
                    value = t == null ? null : dateTime.format(t);
                } else {
                    value = rs.getObject(i);
                    if (value != null && !(value instanceof Number) && !(value instanceof Boolean)) value = value.toString();
                }
                row.put(md.getColumnLabel(i).toLowerCase(), value == null ? JSONObject.NULL : value);
            }
            array.put(row);
        }
        return array;
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        int port = 3004;
        String adminEmail = null, adminPassword = null, seed = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--admin":
                    int colon = args[i + 1].indexOf(':');
                    adminEmail = args[i + 1].substring(0, colon);
                    adminPassword = args[i + 1].substring(colon + 1);
                    break;
                case "--seed": seed = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        AccountServer server = new AccountServer(port, adminEmail, adminPassword, seed).start();
        System.out.println("AccountServer: listening on http://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}

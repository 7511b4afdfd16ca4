// Stand-in: plain HTTP stand-in for the tracking web service the app calls at
// http://www.gps-service.example/WSapp/MCservice.svc/<Operation> (stubs/hosts maps that name to
// 127.0.0.1). It answers the app's operations from an in-memory Store loaded from
// stubs/tracking-data.json (or the file named by -Dtrackingservice.data) and listens on port 80
// (or -Dtrackingservice.port). Every answer is HTTP 200 with Result 1, or Result 0 and an
// ErrorNumber (both at top level and under "Res"); an unknown operation with a valid user gets 404.
// Images under /promo/ (promotion icons) are all one 1x1 PNG.
package trackingservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingService {

    // error numbers of this stand-in (the app maps them through WebService.getErrorMessage)
    static final int WRONG_LOGIN = 206, UNKNOWN_IMEI = 202, IMEI_REGISTERED = 203, NOT_FOUND = 207,
            UNKNOWN_USER = 205, USER_EXISTS = 208, NO_SETTINGS = 316, NO_VEHICLE = 317, NO_AVISOS = 322,
            NO_ALIAS = 329, ALREADY_FRIENDS = 330, REQUEST_PENDING = 331, OWN_ALIAS = 332,
            NO_SHARED = 336, NO_PLAN = 351, ALIAS_EXISTS = 357, NO_ROUTE = 358;

    static final int OPENAPP = 56;

    static final List<String> LANGUAGES = Arrays.asList("es", "en", "ca", "fr", "de", "it", "pt");

    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    /** the operations called, in the order they came */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final ExecutorService executor;
    private int nextId = 1000;

    public static TrackingService start() {
        try {
            return new TrackingService(Store.load(System.getProperty("trackingservice.data", "stubs/tracking-data.json")),
                    Integer.getInteger("trackingservice.port", 80));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start();
    }

    private TrackingService(Store store, int port) throws IOException {
        this.store = store;
        // listens where the hosts file sends the service's name
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.gps-service.example"), port), 0);
        server.createContext("/WSapp/MCservice.svc/", this::exchange);
        server.createContext("/promo/", ex -> {
            ex.sendResponseHeaders(200, PNG.length);
            ex.getResponseBody().write(PNG);
            ex.close();
        });
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** litres per 100 km and price of a litre from the fuel setting (72), "5,8|1,629|EUR|0"; null without one */
    private double[] fuelSetting(Store.Device d) {
        try {
            String[] p = store.setting(d, 72).get("Parameters").getAsString().replace(',', '.').split("\\|");
            return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        calls.add(op);
        // loopj decodes a GET URL once and re-encodes only what a URI cannot hold, so there a
        // "+" is a plus sign; PUT, POST and DELETE URLs arrive as URLEncoder made them
        boolean get = ex.getRequestMethod().equals("GET");
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), dec(get ? kv.substring(i + 1).replace("+", "%2B") : kv.substring(i + 1)));
                }
            }
        }
        byte[] in = ex.getRequestBody().readAllBytes();
        JsonObject b = new JsonObject();
        if (in.length > 0) {
            JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                b = e.getAsJsonObject();
            }
        }
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                q.put(e.getKey(), e.getValue().getAsString());
            }
        }
        JsonObject r;
        byte[] out;
        try {
            synchronized (store) {
                r = handle(op, q, b);
                out = r == null ? new byte[0] : GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JsonObject handle(String op, Map<String, String> q, JsonObject b) {
        JsonObject r = ok();
        Store.Device d;
        switch (op) {
            case "ValidateImei":
                d = store.device(q.get("imei"));
                if (free(d) != 0) {
                    return err(free(d));
                }
                return res(d.Kind, 0);
            case "RegisterAppUser":
                d = store.device(q.get("imei"));
                if (store.user(q.get("user")) != null) {
                    return err(USER_EXISTS);
                }
                if (free(d) != 0) {
                    return err(free(d));
                }
                newUser(q.get("user"), q.get("password"), q.get("email"), q.get("user"));
                d.Owner = q.get("user");
                d.DeviceName = q.get("deviceName");
                d.Msisdn = q.get("msisdn");
                return r;
            case "RegisterAppUserV2":
            case "RegisterAppUserOpenApp":
                return register(op, b);
            case "RegisterImeiToUser":
                return registerImei(b);
            case "RequestPassword":
                boolean byMail = "2".equals(q.get("paramType"));
                for (Store.User x : store.users) {
                    if (byMail ? x.Email.equalsIgnoreCase(q.get("param")) : x.User.equals(q.get("param"))) {
                        return r;
                    }
                }
                return err(UNKNOWN_USER);
            case "ValidateDeviceByImei":
                d = store.device(q.get("imei"));
                if (d == null) {
                    return err(UNKNOWN_IMEI);
                }
                r.addProperty("IdMovil", d.IdMovil);
                return r;
            case "ListProfileOptions":
                r.add("PrefixList", store.prefixes);
                r.add("Makes", store.makes);
                r.add("Models", store.models);
                return r;
            case "ListMakesByVehType":
                r.add("Makes", store.makes);
                return r;
            case "ListModelsByMakeAndVehType":
                JsonArray models = new JsonArray();
                for (JsonElement m : store.models) {
                    if (m.getAsJsonObject().get("IdMake").getAsString().equals(q.get("makeId"))) {
                        models.add(m);
                    }
                }
                r.add("Models", models);
                return r;
            case "ListPrefix":
                r.add("Prefix", store.prefixes);
                return r;
            case "ListApns":
                r.add("Apn", store.apns);
                return r;
        }
        String name = q.get("user");
        if (op.equals("GetAvisosmovil") || op.equals("GetCredits")) {
            name = dec(name);  // the app encodes the user twice here
        }
        Store.User u = store.user(name);
        if (u == null || !u.Password.equals(q.get("password"))) {
            return err(WRONG_LOGIN);
        }
        d = null;
        if (q.containsKey("imei")) {
            d = store.device(q.get("imei"));
            if (d == null || !u.User.equals(d.Owner)) {
                return err(NOT_FOUND);
            }
        }
        return userOp(op, q, b, u, d, r);
    }

    private JsonObject userOp(String op, Map<String, String> q, JsonObject b, Store.User u, Store.Device d, JsonObject r) {
        JsonArray a = new JsonArray();
        switch (op) {
            case "LoginAppV2":
                JsonObject ad = null;
                for (JsonObject o : u.AppDevices) {
                    if (str(o, "DeviceToken").equals(q.get("deviceToken")) && str(o, "DeviceDesc").equals(q.get("deviceDesc"))) {
                        ad = o;
                    }
                }
                if (ad == null) {
                    ad = new JsonObject();
                    ad.addProperty("UserAppDeviceId", ++nextId);
                    ad.addProperty("PushReception", u.AppDevices.isEmpty());
                    u.AppDevices.add(ad);
                }
                ad.addProperty("DeviceToken", q.get("deviceToken"));
                ad.addProperty("DeviceDesc", q.get("deviceDesc"));
                ad.addProperty("PlatformId", Integer.parseInt(q.get("platformId")));
                ad.addProperty("IdIdioma", LANGUAGES.indexOf(q.get("language")) + 1);
                List<Store.Device> own = store.devicesOf(u.User);
                r.addProperty("DeviceType", own.isEmpty() ? OPENAPP : own.get(0).DeviceTypeId);
                return r;
            case "ChangePassword":
                u.Password = q.get("newPassword");
                return r;
            case "ChangeEmail":
                u.Email = q.get("newEmail");
                return r;
            case "GetUserAppDevices":
                r.add("Dev", arr(u.AppDevices));
                return r;
            case "SetMainPushReceiver":
                ad = appDevice(u, q.get("userAppDeviceId"));
                if (ad == null) {
                    return err(NOT_FOUND);
                }
                for (JsonObject o : u.AppDevices) {
                    o.addProperty("PushReception", o == ad);
                }
                return r;
            case "DeleteUserAppDevice":
                ad = appDevice(u, q.get("userAppDeviceId"));
                if (ad == null) {
                    return err(NOT_FOUND);
                }
                u.AppDevices.remove(ad);
                return r;
            case "ListDevices":
                for (Store.Device x : store.devicesOf(u.User)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("DeviceName", x.DeviceName);
                    o.addProperty("DeviceTypeId", x.DeviceTypeId);
                    o.addProperty("Imei", x.Imei);
                    o.addProperty("Msisdn", x.Msisdn);
                    o.addProperty("ComType", x.ComType);
                    o.addProperty("Make", x.Make);
                    o.addProperty("Model", x.Model);
                    o.add("LastPosition", x.LastPosition);
                    a.add(o);
                }
                if (a.size() == 0) {
                    return err(NOT_FOUND);
                }
                r.add("Dev", a);
                return r;
            case "ChangeDeviceName":
                d.DeviceName = q.get("newDeviceName");
                return r;
            case "ChangeMsisdn":
                d.Msisdn = q.get("newMsisdn");
                if (d.Sim != null) {
                    d.Sim.addProperty("Msisdn", d.Msisdn);
                }
                return r;
            case "GetSimWithOptions":
                JsonObject sim = d.Sim != null ? d.Sim.deepCopy() : new JsonObject();
                if (!sim.has("Msisdn")) {
                    sim.addProperty("Msisdn", d.Msisdn);
                }
                if (!sim.has("Apn")) {
                    sim.add("Apn", JsonParser.parseString("{IdApn:-1,IsCustomApn:0,StateApn:'',OperatorName:'',"
                            + "ApnName:'',UserName:'',Password:''}"));
                }
                r.add("SimInfo", sim);
                r.add("PrefixList", store.prefixes);
                r.add("ApnList", store.apns);
                return r;
            case "ChangeSim":
            case "ChangetypeSim":
                d.Sim = b.getAsJsonObject("simNew").deepCopy();
                if (b.has("typeSim")) {
                    d.Sim.add("TypeSim", b.get("typeSim"));
                }
                d.Msisdn = str(d.Sim, "Msisdn").replace(" ", "");
                return r;
            case "GetSIMContractDetails":
                if (d.Plan == null) {
                    return err(NO_PLAN);
                }
                r.addProperty("PurchaseURL", store.purchaseUrl);
                r.add("CurrentPlan", d.Plan);
                for (JsonElement e : store.plans) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    if (p.get("IdGroupPlan").equals(d.Plan.get("IdGroupPlan")) && !p.get("IdPlan").equals(d.Plan.get("IdPlan"))) {
                        p.add("SimActivationDate", d.Plan.get("SimActivationDate"));
                        p.add("SimExpirationDate", d.Plan.get("SimExpirationDate"));
                        a.add(p);
                    }
                }
                r.add("AlternativePlans", a);
                return r;
            case "ChangeSIMplan":
                JsonObject plan = find(store.plans, "IdPlan", q.get("new_idPlan"));
                if (d.Plan == null || plan == null || !str(d.Plan, "IdPlan").equals(q.get("old_idPlan"))) {
                    return err(NO_PLAN);
                }
                d.Plan.add("IdPlan", plan.get("IdPlan"));
                d.Plan.add("PendingDays", plan.get("PendingDays"));
                return r;
            case "GetVehicleProfile":
                if (d.Vehicle == null) {
                    return err(NO_VEHICLE);
                }
                r.add("Vehicle", d.Vehicle);
                return r;
            case "ChangeVehicleProfile":
                setVehicle(d, b.getAsJsonObject("vehicleNew"));
                return r;
            case "GetAppAllDevSettings":
                if (d.Settings.isEmpty()) {
                    if (!"true".equals(q.get("setDefaultsIfEmpty"))) {
                        r = err(NO_SETTINGS);
                        r.add("AllDevSet", a);
                        return r;
                    }
                    d.Settings = store.copy(store.defaultSettings);
                }
                r.add("AllDevSet", arr(d.Settings));
                return r;
            case "GetAppDevSettingByType":
                JsonObject s = setting(d, Integer.parseInt(q.get("configType")));
                if (s != null) {
                    a.add(s);
                }
                r.add("AllDevSet", a);
                return r;
            case "GetRemoteControlSettings":
                for (int type = 66; type <= 68; type++) {
                    s = setting(d, type);
                    if (s != null) {
                        a.add(s);
                    }
                }
                r.add("RemSettings", a);
                return r;
            case "SetAppDevSettings":
                for (JsonElement e : b.getAsJsonArray("dSettings")) {
                    JsonObject n = e.getAsJsonObject();
                    s = store.setting(d, n.get("TipoConfiguracion").getAsInt());
                    if (s == null) {
                        s = new JsonObject();
                        s.add("TipoConfiguracion", n.get("TipoConfiguracion"));
                        s.addProperty("Parameters", "");
                        d.Settings.add(s);
                    }
                    s.add("Activo", n.get("Activo"));
                    if (n.has("Parameters")) {
                        s.add("Parameters", n.get("Parameters"));
                    }
                }
                return r;
            case "SendGPRSmsg":
                JsonObject c = new JsonObject();
                c.addProperty("User", u.User);
                c.addProperty("Imei", d.Imei);
                c.addProperty("Msg", q.get("msg"));
                store.commands.add(c);
                return r;
            case "ListIcons":
                r.add("ListIcons", store.icons);
                return r;
            case "ListNumEvents":
            case "ListFilteredEvents":
                List<JsonObject> ev = new ArrayList<>();
                for (JsonObject e : d.Events) {
                    String t = str(e.getAsJsonObject("EventPosition"), "GpsTime");
                    String code = q.getOrDefault("eventFilter", "0");
                    if (op.equals("ListNumEvents") || (in(t, q) && (code.equals("0") || code.equals(str(e, "EventCode"))))) {
                        ev.add(e);
                    }
                }
                ev.sort(Comparator.comparing(e -> str(e.getAsJsonObject("EventPosition"), "GpsTime")));
                if (q.containsKey("num")) {
                    ev = ev.subList(Math.max(0, ev.size() - Integer.parseInt(q.get("num"))), ev.size());
                }
                if ("true".equals(q.get("orderDesc"))) {
                    Collections.reverse(ev);
                }
                r.add("Ev", arr(ev));
                return r;
            case "GetMyTripsList":
                double[] total = new double[5];
                String[] keys = {"tripTime", "tripDistance", "tripCost", "tripFuel", "averageSpeed"};
                double[] fuel = fuelSetting(d);
                for (JsonObject t : d.Trips) {
                    if (in(str(t.getAsJsonObject("startLocation"), "GpsTime"), q)) {
                        JsonObject o = t.deepCopy();
                        o.remove("Route");
                        if (fuel != null) {
                            o.addProperty("tripFuel", o.get("tripDistance").getAsDouble() * fuel[0] / 100);
                            o.addProperty("tripCost", o.get("tripFuel").getAsDouble() * fuel[1]);
                        }
                        a.add(o);
                        for (int i = 0; i < 5; i++) {
                            total[i] += o.get(keys[i]).getAsDouble();
                        }
                    }
                }
                JsonObject tot = new JsonObject();
                for (int i = 0; i < 5; i++) {
                    tot.addProperty(keys[i], i == 4 && a.size() > 0 ? total[i] / a.size() : total[i]);
                }
                r.add("Trp", a);
                r.add("TotalizedTrp", tot);
                return r;
            case "GetRoute":
                for (JsonObject t : d.Trips) {
                    for (JsonElement p : t.getAsJsonArray("Route")) {
                        if (in(str(p.getAsJsonObject(), "GpsTime"), q)) {
                            JsonObject o = new JsonObject();
                            o.add("EventPosition", p);
                            a.add(o);
                        }
                    }
                }
                if (a.size() == 0) {
                    return err(NO_ROUTE);
                }
                r.add("Ev", a);
                return r;
            case "GetNotices":
                a = arr(d.Notices);
                int pending = 0;
                for (Store.Request x : store.requests) {
                    if (x.To.equals(u.User) && x.State == 0) {
                        pending++;
                    }
                }
                if (pending > 0) {
                    JsonObject n = new JsonObject();
                    n.addProperty("Typenotice", 3);
                    n.addProperty("Valuenotice", String.valueOf(pending));
                    a.add(n);
                }
                r.add("Noticesmovil", a);
                return r;
            case "GetAvisosmovil":
                if (d.Avisos.isEmpty()) {
                    r = err(NO_AVISOS);
                }
                r.addProperty("TotalCreditos", d.Credits);
                r.add("AvisosMovil", arr(d.Avisos));
                return r;
            case "GetCredits":
                r.addProperty("NumCredits", d.Credits);
                r.addProperty("PurchaseURL", store.purchaseUrl);
                return r;
            case "UpdateAvisosMovil":
                for (JsonElement e : b.getAsJsonObject("avisos").getAsJsonArray("AvisosMovil")) {
                    JsonObject n = e.getAsJsonObject();
                    d.Avisos.removeIf(o -> str(o, "Phone").equals(str(n, "Phone")));
                    if (n.getAsJsonArray("Events").size() > 0) {
                        d.Avisos.add(n.deepCopy());
                    }
                }
                return r;
            case "GetFriendCircleDetails":
                r.add("MyProfile", profile(u));
                JsonArray sent = new JsonArray();
                for (Store.Request x : store.requests) {
                    if (x.State == 0 && (x.To.equals(u.User) || x.From.equals(u.User))) {
                        JsonObject o = profile(store.user(x.To.equals(u.User) ? x.From : x.To));
                        o.remove("ShareLocationEnabled");
                        o.remove("ShortProfileInfo");
                        o.addProperty("RequestDate", x.RequestDate);
                        o.addProperty("State", x.State);
                        (x.To.equals(u.User) ? a : sent).add(o);
                    }
                }
                r.add("ReceivedRequests", a);
                r.add("SentRequests", sent);
                JsonArray friends = new JsonArray();
                for (Store.Friend f : store.friends) {
                    if (f.User.equals(u.User)) {
                        friends.add(friend(f));
                    }
                }
                r.add("Friends", friends);
                return r;
            case "SetUserProfile":
                JsonObject p = b.getAsJsonObject("myProfile");
                Store.User other = store.userByAlias(str(p, "Alias"));
                if (other != null && other != u) {
                    return err(ALIAS_EXISTS);
                }
                u.Alias = str(p, "Alias");
                u.ShortProfileInfo = str(p, "ShortProfileInfo");
                u.ShareLocationEnabled = p.get("ShareLocationEnabled").getAsBoolean();
                return r;
            case "NewFriendRequest":
                other = store.userByAlias(q.get("friendAlias"));
                if (other == null) {
                    return err(NO_ALIAS);
                }
                if (other == u) {
                    return err(OWN_ALIAS);
                }
                if (store.friend(u.User, other.User) != null) {
                    return err(ALREADY_FRIENDS);
                }
                if (store.request(u.User, other.User) != null || store.request(other.User, u.User) != null) {
                    return err(REQUEST_PENDING);
                }
                Store.Request req = new Store.Request();
                req.From = u.User;
                req.To = other.User;
                req.RequestDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                store.requests.add(req);
                return r;
            case "SetFriendRequestState":
                other = store.userByProfile(Integer.parseInt(q.get("friendProfileId")));
                req = other == null ? null : "2".equals(q.get("requestType"))
                        ? store.request(other.User, u.User) : store.request(u.User, other.User);
                if (req == null) {
                    return err(NOT_FOUND);
                }
                req.State = Integer.parseInt(q.get("newState"));
                if (req.State == 1) {
                    addFriend(u.User, other.User);
                    addFriend(other.User, u.User);
                }
                return r;
            case "SetShareLocationMode":
                u.ShareLocationEnabled = "true".equals(q.get("enabled"));
                return r;
            case "UpdateFriendOptionsV2":
                other = store.userByProfile(Integer.parseInt(q.get("friendProfileId")));
                Store.Friend f = other == null ? null : store.friend(u.User, other.User);
                if (f == null) {
                    return err(NOT_FOUND);
                }
                f.VisibleOnMap = "true".equals(q.get("visibleOnMap"));
                f.LocationEnabled = "true".equals(q.get("locationEnabled"));
                return r;
            case "DeleteFriend":
                other = store.userByProfile(Integer.parseInt(q.get("friendProfileId")));
                if (other == null || store.friend(u.User, other.User) == null) {
                    return err(NOT_FOUND);
                }
                store.friends.remove(store.friend(u.User, other.User));
                store.friends.remove(store.friend(other.User, u.User));
                return r;
            case "GetSharedDevices":
                for (Store.Friend x : store.friends) {
                    other = store.user(x.Friend);
                    List<Store.Device> ds = store.devicesOf(x.Friend);
                    if (x.User.equals(u.User) && other.ShareLocationEnabled && !ds.isEmpty()
                            && store.friend(x.Friend, u.User).LocationEnabled && x.VisibleOnMap) {
                        JsonObject o = new JsonObject();
                        o.add("Details", friend(x));
                        o.add("Location", ds.get(0).LastPosition);
                        a.add(o);
                    }
                }
                if (a.size() == 0) {
                    return err(NO_SHARED);
                }
                r.add("Devices", a);
                return r;
            case "AddUserPosition":
                for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("pos").entrySet()) {
                    if (!e.getKey().equals("Accuracy")) {
                        d.LastPosition.add(e.getKey(), e.getValue());
                    }
                }
                d.LastPosition.addProperty("GpsFix", 1);
                return r;
            case "GetRemoteControlDevices":
                int next = 0;
                while (findInt(d.Remotes, "Index", next) != null) {
                    next++;
                }
                r.add("Remotes", arr(d.Remotes));
                r.addProperty("NextIndex", String.valueOf(next));
                return r;
            case "NewRemoteControl":
                JsonObject rd = b.getAsJsonObject("remoteData");
                JsonObject rc = new JsonObject();
                rc.add("Alias", rd.get("Alias"));
                rc.add("Code", rd.get("Code"));
                rc.addProperty("Index", Integer.parseInt(str(rd, "NumMando")));
                rc.addProperty("IdMando", ++nextId);
                d.Remotes.add(rc);
                return r;
            case "UpdateRemoteControl":
            case "DeleteRemoteControl":
                rc = findInt(d.Remotes, "IdMando", Integer.parseInt(q.get("idMando")));
                if (rc == null) {
                    return err(NOT_FOUND);
                }
                if (op.equals("UpdateRemoteControl")) {
                    rc.addProperty("Alias", q.get("alias"));
                } else {
                    d.Remotes.remove(rc);
                }
                return r;
            case "GetPromo":
                for (Map.Entry<String, JsonElement> e : store.promo.entrySet()) {
                    r.add(e.getKey(), e.getValue());
                }
                return r;
            case "GetResultCampaignsApp":
                if (store.campaigns.size() == 0) {
                    return err(NOT_FOUND);
                }
                JsonObject h = new JsonObject();
                h.addProperty("IdHistory", String.valueOf(++nextId));
                h.add("IdCamp", store.campaigns.get(0).getAsJsonObject().get("IdCamp"));
                h.addProperty("Imei", d.Imei);
                h.addProperty("Closed", false);
                store.campaignHistory.add(h);
                r.add("Url", store.campaigns.get(0).getAsJsonObject().get("Url"));
                r.add("IdCamp", h.get("IdCamp"));
                r.add("IdHistory", h.get("IdHistory"));
                return r;
            case "UpdateCampaignHistory":
                for (JsonObject x : store.campaignHistory) {
                    if (str(x, "IdHistory").equals(q.get("idHistory"))) {
                        x.addProperty("Closed", true);
                        return r;
                    }
                }
                return err(NOT_FOUND);
        }
        return null;
    }

    private JsonObject register(String op, JsonObject b) {
        JsonObject un = b.getAsJsonObject("userNew");
        if (store.user(str(un, "User")) != null) {
            return err(USER_EXISTS);
        }
        if (store.userByAlias(str(un, "AliasFriends")) != null) {
            return err(ALIAS_EXISTS);
        }
        Store.Device d;
        if (op.equals("RegisterAppUserOpenApp")) {
            d = new Store.Device();
            d.Imei = String.valueOf(900000000000000L + ++nextId);
            d.DeviceTypeId = OPENAPP;
            d.IdMovil = nextId;
            d.Kind = 0;
            d.LastPosition = Store.position(0, 0, 0, "");
            store.devices.add(d);
        } else {
            d = store.device(str(un, "Imei"));
            if (free(d) != 0) {
                return err(free(d));
            }
            d.Msisdn = str(un, "Msisdn");
            d.Sim = b.getAsJsonObject("simNew").deepCopy();
        }
        newUser(str(un, "User"), str(un, "Password"), str(un, "Email"), str(un, "AliasFriends"));
        d.Owner = str(un, "User");
        d.DeviceName = str(un, "DeviceName");
        setVehicle(d, b.getAsJsonObject("vehicleNew"));
        JsonObject r = ok();
        r.addProperty("DeviceTypeId", d.DeviceTypeId);
        r.addProperty("Msisdn", d.Msisdn);
        return r;
    }

    private JsonObject registerImei(JsonObject b) {
        JsonObject un = b.getAsJsonObject("userNew");
        Store.User u = store.user(str(un, "User"));
        if (u == null || !u.Password.equals(str(un, "Password"))) {
            return err(WRONG_LOGIN);
        }
        Store.Device d = store.device(str(un, "Imei"));
        if (free(d) != 0) {
            return err(free(d));
        }
        Store.Device old = store.device(str(b, "imei_old"));
        if (old != null && u.User.equals(old.Owner)) {
            store.devices.remove(old);
        }
        d.Owner = u.User;
        d.DeviceName = str(un, "DeviceName");
        d.Msisdn = str(un, "Msisdn");
        d.Sim = b.getAsJsonObject("simNew").deepCopy();
        setVehicle(d, b.getAsJsonObject("vehicleNew"));
        JsonObject r = ok();
        r.addProperty("DeviceTypeId", d.DeviceTypeId);
        r.addProperty("Msisdn", d.Msisdn);
        return r;
    }

    // 0 if the IMEI is a tracker nobody has registered, otherwise the error number
    private int free(Store.Device d) {
        return d == null || d.DeviceTypeId == OPENAPP ? UNKNOWN_IMEI : d.Owner != null ? IMEI_REGISTERED : 0;
    }

    private void newUser(String name, String password, String email, String alias) {
        Store.User u = new Store.User();
        u.User = name;
        u.Password = password;
        u.Email = email;
        u.Alias = alias;
        for (Store.User x : store.users) {
            u.IdProfile = Math.max(u.IdProfile, x.IdProfile);
        }
        u.IdProfile++;
        store.users.add(u);
    }

    private void setVehicle(Store.Device d, JsonObject v) {
        d.Vehicle = v.deepCopy();
        d.Vehicle.addProperty("IdMovil", d.IdMovil);
        d.Vehicle.remove("MetricsId");
        d.LastPosition.addProperty("Odometer", d.Vehicle.get("Kms").getAsInt());
        JsonObject make = find(store.makes, "IdMake", str(d.Vehicle, "IdMarca"));
        JsonObject model = find(store.models, "IdModel", str(d.Vehicle, "IdModel"));
        d.Make = make == null ? "" : str(make, "MakeName");
        d.Model = model == null ? "" : str(model, "ModelName");
    }

    private JsonObject setting(Store.Device d, int type) {
        JsonObject s = store.setting(d, type);
        return s != null ? s : find(store.defaultSettings, "TipoConfiguracion", String.valueOf(type));
    }

    private JsonObject appDevice(Store.User u, String id) {
        return findInt(u.AppDevices, "UserAppDeviceId", Integer.parseInt(id));
    }

    private void addFriend(String user, String friend) {
        if (store.friend(user, friend) == null) {
            Store.Friend f = new Store.Friend();
            f.User = user;
            f.Friend = friend;
            store.friends.add(f);
        }
    }

    private JsonObject profile(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("Alias", u.Alias);
        o.addProperty("IdProfile", u.IdProfile);
        o.addProperty("ShareLocationEnabled", u.ShareLocationEnabled);
        o.addProperty("ShortProfileInfo", u.ShortProfileInfo);
        return o;
    }

    private JsonObject friend(Store.Friend f) {
        Store.Friend back = store.friend(f.Friend, f.User);
        JsonObject o = new JsonObject();
        o.addProperty("Locked", back != null && !back.LocationEnabled);
        o.addProperty("LockedByMe", !f.LocationEnabled);
        o.addProperty("LocationEnabled", f.LocationEnabled);
        o.addProperty("VisibleOnMap", f.VisibleOnMap);
        o.add("Profile", profile(store.user(f.Friend)));
        return o;
    }

    // whether a yyyyMMddHHmmss time lies within startTime..endTime of the query
    private static boolean in(String t, Map<String, String> q) {
        return t.compareTo(q.get("startTime")) >= 0 && t.compareTo(q.get("endTime")) <= 0;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findInt(List<JsonObject> l, String key, int value) {
        for (JsonObject o : l) {
            if (o.get(key).getAsInt() == value) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            a.add(o);
        }
        return a;
    }

    static JsonObject ok() {
        return res(1, 0);
    }

    static JsonObject err(int number) {
        return res(0, number);
    }

    // both envelopes at once: top-level Result/ErrorNumber and Res.Result/Res.ErrorNumber
    static JsonObject res(int result, int number) {
        JsonObject r = new JsonObject();
        r.addProperty("Result", result);
        r.addProperty("ErrorNumber", number);
        JsonObject res = new JsonObject();
        res.addProperty("Result", result);
        res.addProperty("ErrorNumber", number);
        r.add("Res", res);
        return r;
    }
}

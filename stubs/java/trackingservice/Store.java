// Stand-in: in-memory data of the tracking-service stand-in (TrackingService), read from
// stubs/tracking-data.json. Field names are the keys of that file; tests read them directly.
package trackingservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Store {

    public static class User {
        public String User, Password, Email = "", Alias = "", ShortProfileInfo = "";
        public int IdProfile;
        public boolean ShareLocationEnabled;
        // {UserAppDeviceId, DeviceToken, DeviceDesc, PlatformId, IdIdioma, PushReception}
        public List<JsonObject> AppDevices = new ArrayList<>();
    }

    public static class Device {
        public String Imei, Owner, DeviceName = "", Msisdn = "", Make = "", Model = "";
        // Kind is what ValidateImei answers for a free IMEI (1, 2 or 3)
        public int DeviceTypeId, ComType, Kind = 1, IdMovil, Credits;
        // LastPosition carries Odometer; Vehicle is VehIn, Sim is {Msisdn, IdApn, Apn, TypeSim},
        // Plan is {IdGroupPlan, IdPlan, PendingDays, SimActivationDate, SimExpirationDate}
        public JsonObject LastPosition, Vehicle, Sim, Plan;
        // Trips carry their route points as Route:[{Latitude, Longitude, GpsTime}]
        public List<JsonObject> Events = new ArrayList<>(), Trips = new ArrayList<>(),
                Settings = new ArrayList<>(), Avisos = new ArrayList<>(), Remotes = new ArrayList<>(),
                Notices = new ArrayList<>();
    }

    public static class Request {
        public String From, To, RequestDate;
        public int State;
    }

    // one side of a friendship: what User allows Friend
    public static class Friend {
        public String User, Friend;
        public boolean VisibleOnMap = true, LocationEnabled = true;
    }

    public List<User> users = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    public List<Request> requests = new ArrayList<>();
    public List<Friend> friends = new ArrayList<>();
    // SendGPRSmsg calls: {User, Imei, Msg}
    public List<JsonObject> commands = new ArrayList<>();
    // GetResultCampaignsApp displays: {IdHistory, IdCamp, Imei, Closed}
    public List<JsonObject> campaignHistory = new ArrayList<>();

    public JsonArray prefixes, apns, makes, models, icons, plans, campaigns, defaultSettings;
    public JsonObject promo;
    public String purchaseUrl = "";

    public static Store load(String path) throws IOException {
        Store s;
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Store.class);
        }
        int idMovil = 100;
        for (Device d : s.devices) {
            idMovil = Math.max(idMovil, d.IdMovil);
        }
        for (Device d : s.devices) {
            if (d.IdMovil == 0) {
                d.IdMovil = ++idMovil;
            }
            if (d.Vehicle != null) {
                d.Vehicle.addProperty("IdMovil", d.IdMovil);
            }
            if (d.LastPosition == null) {
                d.LastPosition = position(0, 0, 0, "");
            }
            if (d.Owner != null && d.Settings.isEmpty()) {
                d.Settings = s.copy(s.defaultSettings);
            }
        }
        return s;
    }

    static JsonObject position(double lat, double lon, int odometer, String gpsTime) {
        JsonObject p = new JsonObject();
        p.addProperty("Altitude", 0);
        p.addProperty("GpsFix", 0);
        p.addProperty("GpsTime", gpsTime);
        p.addProperty("Heading", 0);
        p.addProperty("Latitude", lat);
        p.addProperty("Longitude", lon);
        p.addProperty("Speed", 0);
        p.addProperty("Odometer", odometer);
        return p;
    }

    List<JsonObject> copy(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject().deepCopy());
        }
        return l;
    }

    public User user(String name) {
        for (User u : users) {
            if (u.User.equals(name)) {
                return u;
            }
        }
        return null;
    }

    public User userByAlias(String alias) {
        for (User u : users) {
            if (u.Alias.equalsIgnoreCase(alias)) {
                return u;
            }
        }
        return null;
    }

    public User userByProfile(int idProfile) {
        for (User u : users) {
            if (u.IdProfile == idProfile) {
                return u;
            }
        }
        return null;
    }

    public Device device(String imei) {
        for (Device d : devices) {
            if (d.Imei.equals(imei)) {
                return d;
            }
        }
        return null;
    }

    public List<Device> devicesOf(String user) {
        List<Device> l = new ArrayList<>();
        for (Device d : devices) {
            if (user.equals(d.Owner)) {
                l.add(d);
            }
        }
        return l;
    }

    public Friend friend(String user, String friend) {
        for (Friend f : friends) {
            if (f.User.equals(user) && f.Friend.equals(friend)) {
                return f;
            }
        }
        return null;
    }

    public Request request(String from, String to) {
        for (Request r : requests) {
            if (r.From.equals(from) && r.To.equals(to) && r.State == 0) {
                return r;
            }
        }
        return null;
    }

    public JsonObject setting(Device d, int type) {
        for (JsonObject o : d.Settings) {
            if (o.get("TipoConfiguracion").getAsInt() == type) {
                return o;
            }
        }
        return null;
    }
}

// Backend stand-in: the club's data in memory (members, venues, tips, cards, rewards, medals, yard actions), seeded from data/seed.json.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long DAY = 24L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    // Field names map the seed's snake_case keys (Gson LOWER_CASE_WITH_UNDERSCORES).
    static class Member {
        int id, gender;
        String firstName, middleName, lastName, email, password, salt, passwordHash, weiboId, weiboToken, weiboExpireDate, country;
        String dobDay, dobMonth, dobYear;
        boolean active = true;
        Integer checkedInVenue;
        double[] lastLocation;
    }

    static class Venue {
        int id, typeId, fenceSize;
        String name, description, address, phoneNumber, urlWebsite, openingHours, imageUrl;
        double latitude, longitude;
        List<String> carousel = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        Set<Integer> likedBy = new LinkedHashSet<>();
    }

    static class Offer {
        int id;
        String title, description, image, cta, date;
        transient Venue venue;
    }

    static class Tip {
        int id, authorId;
        Integer venueId;
        String message, date;
        Set<Integer> likedBy = new LinkedHashSet<>();
    }

    static class Announcement {
        int id, typeId;
        String type, title, description, image, cta, date;
    }

    static class Reward {
        int id, yardsRequired, rewardType;
        Integer digitalType;
        String title, description, image, url, fileName, date;
    }

    static class Medal {
        int id, action, count;
        String name, subtitle, description, image;
    }

    static class Action {
        int id, memberId, action, yards;
        long time;
        String date;
        Integer venueId, tipId, otherMemberId;
    }

    static class Redemption {
        int memberId, rewardId;
        long time;
        Map<String, String> address = new LinkedHashMap<>();
    }

    static class Invite {
        int memberId;
        String email, weiboId;
        boolean joined;
    }

    static class Seed {
        JsonObject androidVersion;
        Map<Integer, Integer> yards;
        Map<Integer, String> venueTypes;
        int pageSize, clubVenues;
        List<Member> members;
        List<Venue> venues;
        List<Tip> tips;
        List<Announcement> cards;
        List<Reward> rewards;
        List<Medal> medals;
        List<Action> actions;
        List<Invite> invites;
    }

    JsonObject androidVersion;
    Map<Integer, Integer> yardsPerAction;
    Map<Integer, String> venueTypes;
    int pageSize, clubVenues;

    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    List<Venue> venues;
    List<Tip> tips;
    List<Announcement> announcements;
    List<Reward> rewards;
    List<Medal> medals;
    final List<Action> actions = new ArrayList<>();
    final List<Redemption> redemptions = new ArrayList<>();
    List<Invite> invites;
    final Map<Integer, Map<Integer, Long>> achieved = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, Integer> resetTokens = new HashMap<>();

    static Store load(Path seedFile) throws IOException {
        Seed seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        Store store = new Store();
        store.androidVersion = seed.androidVersion;
        store.yardsPerAction = seed.yards;
        store.venueTypes = seed.venueTypes;
        store.pageSize = seed.pageSize;
        store.clubVenues = seed.clubVenues;
        for (Member m : seed.members) {
            store.setPassword(m, m.password);
            m.password = null;
            store.members.put(m.id, m);
        }
        store.venues = seed.venues;
        for (Venue v : seed.venues)
            for (Offer offer : v.offers)
                offer.venue = v;
        store.tips = seed.tips;
        store.announcements = seed.cards;
        store.rewards = seed.rewards;
        store.medals = seed.medals;
        store.invites = seed.invites;
        // The seeded history is replayed: check-ins mark venues been to, recommendations and likes are kept, medals follow.
        for (Action a : seed.actions) {
            if (a.action == 1)
                store.venue(a.venueId).likedBy.add(a.memberId);
            if (a.action == 3)
                store.tip(a.tipId).likedBy.add(a.memberId);
            store.earn(a.memberId, a.action, a.venueId, a.tipId, a.otherMemberId, parseDate(a.date));
        }
        return store;
    }

    static long parseDate(String date) {
        return LocalDateTime.parse(date, DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    static String formatDate(long time) {
        return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC));
    }

    static String randomToken() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String resetCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    // ---- members

    void setPassword(Member m, String password) {
        m.salt = randomToken().substring(0, 16);
        m.passwordHash = hash(m.salt, password);
    }

    boolean checkPassword(Member m, String password) {
        return password != null && m.passwordHash.equals(hash(m.salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Member memberByEmail(String email) {
        for (Member m : members.values())
            if (m.email.equalsIgnoreCase(email.trim()))
                return m;
        return null;
    }

    Member memberByWeibo(String weiboId) {
        for (Member m : members.values())
            if (weiboId.equals(m.weiboId))
                return m;
        return null;
    }

    String issueToken(Member m) {
        String token = randomToken();
        tokens.put(token, m.id);
        return token;
    }

    static String badgeName(Member m) {
        return (initial(m.firstName) + initial(m.lastName)).toUpperCase();
    }

    private static String initial(String s) {
        return s == null || s.isEmpty() ? "" : s.substring(0, 1);
    }

    static String badgeId(Member m) {
        return String.format("BGC%05d", m.id);
    }

    int totalYards(int memberId) {
        int total = 0;
        for (Action a : actions)
            if (a.memberId == memberId)
                total += a.yards;
        return total;
    }

    boolean hasAction(int memberId, int code, Integer venueId, Integer tipId) {
        for (Action a : actions)
            if (a.memberId == memberId && a.action == code && (venueId == null || venueId.equals(a.venueId))
                    && (tipId == null || tipId.equals(a.tipId)))
                return true;
        return false;
    }

    void deleteMember(Member m) {
        members.remove(m.id);
        tokens.values().removeIf(id -> id == m.id);
        resetTokens.values().removeIf(id -> id == m.id);
        resetCodes.remove(m.email.toLowerCase());
        for (Venue v : venues)
            v.likedBy.remove(m.id);
        for (Tip t : tips)
            t.likedBy.remove(m.id);
        tips.removeIf(t -> t.authorId == m.id);
        actions.removeIf(a -> a.memberId == m.id);
        redemptions.removeIf(r -> r.memberId == m.id);
        invites.removeIf(i -> i.memberId == m.id);
        achieved.remove(m.id);
    }

    // ---- yards and medals

    /** Adds a user-actions row with the yards of that action and returns the medals it completed. */
    List<Medal> earn(int memberId, int code, Integer venueId, Integer tipId, Integer otherMemberId, long time) {
        Action a = new Action();
        a.id = actions.size() == 0 ? 1 : actions.get(actions.size() - 1).id + 1;
        a.memberId = memberId;
        a.action = code;
        a.yards = yardsOf(code);
        a.time = time;
        a.venueId = venueId;
        a.tipId = tipId;
        a.otherMemberId = otherMemberId;
        actions.add(a);
        List<Medal> earned = new ArrayList<>();
        Map<Integer, Long> mine = achieved.computeIfAbsent(memberId, k -> new LinkedHashMap<>());
        for (Medal medal : medals) {
            if (medal.action != code || mine.containsKey(medal.id))
                continue;
            int count = 0;
            for (Action other : actions)
                if (other.memberId == memberId && other.action == code)
                    count++;
            if (count >= medal.count) {
                mine.put(medal.id, time);
                earned.add(medal);
            }
        }
        return earned;
    }

    int yardsOf(int code) {
        return yardsPerAction.getOrDefault(code, 0);
    }

    Map<Integer, Long> achievedMedals(int memberId) {
        return achieved.getOrDefault(memberId, new LinkedHashMap<>());
    }

    // ---- look-ups

    Venue venue(Integer id) {
        return byId(venues, id, v -> v.id);
    }

    Tip tip(Integer id) {
        return byId(tips, id, t -> t.id);
    }

    Reward reward(Integer id) {
        return byId(rewards, id, r -> r.id);
    }

    private static <T> T byId(List<T> items, Integer id, ToIntFunction<T> idOf) {
        if (id != null)
            for (T item : items)
                if (idOf.applyAsInt(item) == id)
                    return item;
        return null;
    }

    Redemption redemption(int memberId, int rewardId) {
        for (Redemption r : redemptions)
            if (r.memberId == memberId && r.rewardId == rewardId)
                return r;
        return null;
    }

    // ---- JSON views (keys are the app's model field names)

    JsonObject userJson(Member m, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("name", m.firstName);
        o.addProperty("midlename", m.middleName);
        o.addProperty("lastname", m.lastName);
        o.addProperty("email", m.email);
        o.addProperty("country_code", m.country);
        o.addProperty("gender", m.gender);
        JsonObject dob = new JsonObject();
        dob.addProperty("day", m.dobDay);
        dob.addProperty("month", m.dobMonth);
        dob.addProperty("year", m.dobYear);
        o.add("dob", dob);
        o.addProperty("badge_name", badgeName(m));
        o.addProperty("badge_id", badgeId(m));
        if (token != null)
            o.addProperty("token", token);
        return o;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JsonObject venueJson(Venue v, Member m, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("id_venue", String.valueOf(v.id));
        o.addProperty("name", v.name);
        o.addProperty("type", venueTypes.get(v.typeId));
        o.addProperty("type_id", v.typeId);
        o.addProperty("description", v.description);
        o.addProperty("address", v.address);
        o.addProperty("phone_number", v.phoneNumber);
        o.addProperty("url_website", v.urlWebsite);
        o.addProperty("opening_hours", v.openingHours);
        o.addProperty("image_url", v.imageUrl);
        o.addProperty("latitude", v.latitude);
        o.addProperty("longitude", v.longitude);
        o.addProperty("distance", Math.round(distanceKm(lat, lng, v.latitude, v.longitude) * 1000) / 1000.0);
        o.addProperty("fence_size", v.fenceSize);
        o.addProperty("totalLikes", v.likedBy.size());
        o.addProperty("favourite", v.likedBy.contains(m.id) ? 1 : 0);
        o.addProperty("checked", Integer.valueOf(v.id).equals(m.checkedInVenue) ? 1 : 0);
        o.addProperty("ever_checked", hasAction(m.id, 0, v.id, null) ? 1 : 0);
        JsonArray liked = new JsonArray();
        for (Integer id : v.likedBy)
            if (members.containsKey(id))
                liked.add(badgeName(members.get(id)));
        o.add("users_liked", liked);
        JsonArray carousel = new JsonArray();
        for (String url : v.carousel) {
            JsonObject image = new JsonObject();
            image.addProperty("url", url);
            carousel.add(image);
        }
        o.add("carousel", carousel);
        return o;
    }

    /** A tip as a card; badge is the author's unless another member's is given (the liker, for "your tip liked"). */
    JsonObject tipCard(Tip t, Member m, Member badgeOf) {
        Venue v = venue(t.venueId);
        Member author = members.get(t.authorId);
        JsonObject o = new JsonObject();
        o.addProperty("object_id", t.id);
        o.addProperty("type", v == null ? "tip" : "venue_tip");
        o.addProperty("type_id", v == null ? 1 : 2);
        o.addProperty("message", t.message);
        o.addProperty("image", v == null ? "/cards/tip.png" : v.imageUrl);
        Member badge = badgeOf != null ? badgeOf : author;
        o.addProperty("user", badge == null ? null : badgeName(badge));
        o.addProperty("myTip", t.authorId == m.id ? 1 : 0);
        o.addProperty("date", t.date);
        o.addProperty("favourite", t.likedBy.contains(m.id) ? 1 : 0);
        o.addProperty("venueId", v == null ? null : v.id);
        o.addProperty("venueType_name", v == null ? null : venueTypes.get(v.typeId));
        o.addProperty("venueName", v == null ? null : v.name);
        return o;
    }

    /** Offers, announcements, calls to action and rewards as cards. */
    static JsonObject card(int objectId, String type, int typeId, String title, String description, String image, String cta, String date) {
        JsonObject o = new JsonObject();
        o.addProperty("object_id", objectId);
        o.addProperty("type", type);
        o.addProperty("type_id", typeId);
        o.addProperty("title", title);
        o.addProperty("description", description);
        o.addProperty("image", image);
        o.addProperty("cta", cta);
        o.addProperty("date", date);
        return o;
    }

    JsonObject offerCard(Offer offer) {
        JsonObject o = card(offer.id, "venue_offer", 4, offer.title, offer.description, offer.image, offer.cta, offer.date);
        o.addProperty("venueId", offer.venue.id);
        o.addProperty("venueName", offer.venue.name);
        o.addProperty("venueType_name", venueTypes.get(offer.venue.typeId));
        return o;
    }

    JsonObject rewardJson(Reward r, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(r.id));
        o.addProperty("title", r.title);
        o.addProperty("description", r.description);
        o.addProperty("image", r.image);
        o.addProperty("yards_required", r.yardsRequired);
        boolean collected = redemption(m.id, r.id) != null;
        o.addProperty("available", collected || totalYards(m.id) >= r.yardsRequired);
        o.addProperty("collected", collected);
        o.addProperty("reward_type", r.rewardType);
        if (r.digitalType != null)
            o.addProperty("digital_type", r.digitalType);
        o.addProperty("url", r.url);
        o.addProperty("fileName", r.fileName);
        o.addProperty("email_user", collected ? m.email : null);
        return o;
    }

    JsonObject medalJson(Medal md, Long achievedAt) {
        JsonObject o = new JsonObject();
        o.addProperty("id", md.id);
        o.addProperty("name", md.name);
        o.addProperty("subtitle", md.subtitle);
        o.addProperty("description", md.description);
        o.addProperty("image", md.image);
        o.addProperty("achieved", achievedAt != null);
        o.addProperty("date_achieved", achievedAt == null ? null : formatDate(achievedAt));
        return o;
    }

    JsonObject actionJson(Action a, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("action", a.action);
        o.addProperty("yards_awarded", a.yards);
        o.addProperty("date", formatDate(a.time));
        JsonObject context = new JsonObject();
        Venue v = venue(a.venueId);
        Tip t = tip(a.tipId);
        if (v == null && t != null)
            v = venue(t.venueId);
        context.add("venue", v == null ? JsonNull.INSTANCE : venueJson(v, m, v.latitude, v.longitude));
        Member other = a.otherMemberId == null ? null : members.get(a.otherMemberId);
        // A tip the member wrote (action 2) is told by its venue: the app reads a tip here as someone's like.
        context.add("tip", t == null || a.action == 2 ? JsonNull.INSTANCE : tipCard(t, m, a.action == 4 ? other : null));
        o.add("context", context);
        return o;
    }
}

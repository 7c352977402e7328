// Backend stand-in: the /mobile-api/ endpoints the app calls, working on the Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Routes each parsed request to one handler per endpoint, and the handlers read and change the
 * shared Store directly. Each handler returns the JSON body of a success; every failure is thrown
 * as an ApiError, whose status, code and data make up the error answer.
 */
class Api {

    /** An error answer: HTTP status and the body {"message", "code", "data"}. */
    static class ApiError extends RuntimeException {
        /**
         * status is the HTTP status; code is the app-level number sent in the body, e.g. 401 with
         * code 100 for a bad token.
         */
        final int status, code;
        final JsonObject data = new JsonObject();

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        /**
         * Builds the form-error shape: status 400, code 201, and data mapping the field to a
         * one-message list. So required("email") on a missing email gives data {"email":["The
         * field email is required."]}.
         */
        static ApiError field(String field, String message) {
            ApiError error = new ApiError(400, 201, message);
            JsonArray list = new JsonArray();
            list.add(message);
            error.data.add(field, list);
            return error;
        }
    }

    /**
     * params holds the named values that param reads; json is the parsed body, which only invite
     * reads.
     */
    static class Request {
        String method, path, token;
        Map<String, String> params;
        JsonObject json;

        /**
         * Trims the value and treats missing and blank alike, so "  7 " gives "7" and "   " gives
         * null. params must not be null, since it is looked up directly.
         */
        String param(String name) {
            String value = params.get(name);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }

        String required(String name) {
            String value = param(name);
            if (value == null)
                throw ApiError.field(name, "The field " + name + " is required.");
            return value;
        }

        /**
         * Parses as a double and truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2.
         * Absent or blank gives the fallback; text that is not a number fails with a 201 field
         * error rather than using the fallback.
         */
        int intParam(String name, int fallback) {
            return (int) doubleParam(name, fallback);
        }

        double doubleParam(String name, double fallback) {
            String value = param(name);
            try {
                return value == null ? fallback : Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw ApiError.field(name, "The field " + name + " must be a number.");
            }
        }
    }

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    /**
     * The route key is the method plus the path with the "/mobile-api" prefix cut off, so "POST
     * /mobile-api/login" becomes "POST /login". The path must be at least as long as that prefix,
     * or substring throws.
     */
    JsonElement handle(Request r) {
        String route = r.method + " " + r.path.substring("/mobile-api".length());
        // Routes in this first switch need no sign-in; all others fall through to the token check
        // below.
        switch (route) {
            case "POST /login": return login(r);
            case "POST /register": return register(r);
            case "GET /android-version": return store.androidVersion;
            case "POST /forgotten-password": return forgottenPassword(r);
            case "POST /reset-password/upgrade-code": return upgradeCode(r);
            case "POST /reset-password": return resetPassword(r);
            default:
        }
        // The member is resolved before the second switch, so any other path with a missing or bad
        // token gets 401 rather than 404, even an unknown path.
        Store.Member m = member(r);
        switch (route) {
            case "GET /profile": return store.userJson(m, null);
            case "POST /profile": return updateProfile(r, m);
            case "DELETE /profile": store.deleteMember(m); return status();
            case "POST /tutorial-complete": return tutorialComplete(m);
            case "GET /club-dash": return clubDash(r, m);
            case "GET /venues": return venues(r, m);
            case "GET /venue-detail": return venueDetail(r, m);
            case "POST /favourite-venue": return favouriteVenue(r, m);
            case "POST /venue-checkin": return checkIn(r, m);
            case "POST /venue-checkout": return checkOut(r, m);
            case "GET /tips": return tips(r, m);
            case "POST /tips": return writeTip(r, m);
            case "POST /favourite-tip": return favouriteTip(r, m);
            case "POST /report/tip": return reportTip(r, m);
            case "GET /rewards/all": return rewards(r, m);
            case "POST /rewards/redeem": return redeem(r, m);
            case "GET /rewards/redeemed": return redeemed(r, m);
            case "POST /rewards/resend-email": return resendEmail(r, m);
            case "GET /user-actions": return userActions(r, m);
            case "GET /medals": return medals(r, m);
            case "POST /user-invites": return invite(r, m);
            default: throw new ApiError(404, 999, "Unknown path " + r.method + " " + r.path);
        }
    }

    private Store.Member member(Request r) {
        // Both lookups must succeed: a token whose member id is no longer in members fails the
        // same way as an unknown or missing token.
        Integer id = r.token == null ? null : store.tokens.get(r.token);
        Store.Member m = id == null ? null : store.members.get(id);
        if (m == null)
            throw new ApiError(401, 100, "Invalid token");
        return m;
    }

    private static JsonObject status() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * Builds the earnings block the earning endpoints return. medalEarned is true whenever earned
     * is non-empty. Each earned medal is written with its time from the member's achieved medals,
     * read here after the callers have already recorded their earnings.
     */
    private JsonObject earnings(Store.Member m, int animationType, int yards, List<Store.Medal> earned) {
        JsonObject o = new JsonObject();
        o.addProperty("yards_earned", yards);
        o.addProperty("userId", String.valueOf(m.id));
        o.addProperty("medalEarned", !earned.isEmpty());
        JsonArray list = new JsonArray();
        Map<Integer, Long> achieved = store.achievedMedals(m.id);
        for (Store.Medal md : earned)
            list.add(store.medalJson(md, achieved.get(md.id)));
        o.add("medals", list);
        o.addProperty("animationType", animationType);
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        // Clamps to the list: a negative offset or limit counts as 0, and an offset past the end
        // gives an empty page. For example, size 10, offset 8 and limit 5 give items 8 and 9. The
        // result is a subList view of the passed list.
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)));
    }

    // ---- members

    private JsonElement login(Request r) {
        Store.Member m;
        String weiboId = r.param("weibo_id");
        // A weibo_id switches to Weibo sign-in, which needs no password. A sent weibo_token
        // replaces the stored one before the active check, so even a disabled member's token is
        // updated.
        if (weiboId != null) {
            m = store.memberByWeibo(weiboId);
            if (m == null)
                throw new ApiError(400, 102, "This Weibo account is not registered");
            if (r.param("weibo_token") != null)
                m.weiboToken = r.param("weibo_token");
        } else {
            String email = r.required("email");
            String password = r.required("password");
            m = store.memberByEmail(email);
            // An unknown email and a wrong password get the same answer, code 103.
            if (m == null || !store.checkPassword(m, password))
                throw new ApiError(400, 103, "Wrong email or password");
        }
        // Checked after both sign-in paths and before any token is issued.
        if (!m.active)
            throw new ApiError(400, 104, "This account is disabled");
        return store.userJson(m, store.issueToken(m));
    }

    /** Reads and checks the profile fields shared by register and profile update. */
    private void readProfile(Request r, Store.Member m, Store.Member self) {
        // m receives the values; the third argument is the member allowed to already own the
        // email, null on register. The checks run in order and the first failure throws, leaving
        // any fields already assigned on m.
        String email = r.required("email");
        if (!validEmail(email))
            throw new ApiError(400, 801, "Invalid email");
        Store.Member other = store.memberByEmail(email);
        if (other != null && other != self)
            throw ApiError.field("email", "This email is already registered.");
        m.firstName = r.required("first_name");
        m.lastName = r.required("last_name");
        m.middleName = r.param("middle_name");
        // The three parts are required first, so a missing part reports "required" for that field.
        // Only then are they combined as a date: 29/2/2001 makes LocalDate.of throw and fails on
        // dob_d.
        r.required("dob_d");
        r.required("dob_m");
        r.required("dob_y");
        int day = r.intParam("dob_d", 0), month = r.intParam("dob_m", 0), year = r.intParam("dob_y", 0);
        try {
            java.time.LocalDate.of(year, month, day);
        } catch (java.time.DateTimeException e) {
            throw ApiError.field("dob_d", "The date of birth is not a valid date.");
        }
        // The parts are kept as the trimmed strings sent, so "07" stays "07" rather than 7.
        m.dobDay = r.param("dob_d");
        m.dobMonth = r.param("dob_m");
        m.dobYear = r.param("dob_y");
        m.country = r.required("country");
        // A missing gender reads as 0 and, like any value other than 1 or 2, gets the "required"
        // message.
        int gender = r.intParam("gender", 0);
        if (gender != 1 && gender != 2)
            throw ApiError.field("gender", "The field gender is required.");
        m.gender = gender;
        m.email = email;
    }

    private JsonElement register(Request r) {
        Store.Member m = new Store.Member();
        readProfile(r, m, null);
        String weiboId = r.param("weibo_id");
        // A Weibo registration has no password: that member signs in through Weibo.
        String password = weiboId != null && r.param("password") == null ? Store.randomToken() : r.required("password");
        // The length rule applies to whichever password was chosen, so a sent "abc12" fails.
        if (password.length() < 6)
            throw ApiError.field("password", "The password must have at least 6 characters.");
        // The Weibo duplicate check comes after the profile and password checks, so those errors
        // are reported first.
        if (weiboId != null && store.memberByWeibo(weiboId) != null)
            throw ApiError.field("weibo_id", "This Weibo account is already registered.");
        m.weiboId = weiboId;
        m.weiboToken = r.param("weibo_token");
        m.weiboExpireDate = r.param("weibo_expire_date");
        store.setPassword(m, password);
        // The next id is one above the highest present, not the count: ids {1, 2, 5} give 6, and
        // an empty store gives 1.
        m.id = store.members.isEmpty() ? 1 : java.util.Collections.max(store.members.keySet()) + 1;
        store.members.put(m.id, m);
        // Every unjoined invite matching the new email (ignoring case) or Weibo id is marked
        // joined, from any inviter. Each one credits its inviter with action 6, passing the new
        // member's id. The new member gets action 7 at most once, because hasAction is checked
        // before each later match. An invite whose inviter is no longer in members stays unjoined.
        for (Store.Invite invite : store.invites) {
            boolean byEmail = invite.email != null && invite.email.equalsIgnoreCase(m.email);
            boolean byWeibo = invite.weiboId != null && invite.weiboId.equals(weiboId);
            if (!invite.joined && (byEmail || byWeibo) && store.members.containsKey(invite.memberId)) {
                invite.joined = true;
                store.earn(invite.memberId, 6, null, null, m.id, System.currentTimeMillis());
                if (!store.hasAction(m.id, 7, null, null))
                    store.earn(m.id, 7, null, null, invite.memberId, System.currentTimeMillis());
            }
        }
        System.out.println("[backend] registered member " + m.id + " " + m.email);
        // A new member is signed in at once with a freshly issued token.
        return store.userJson(m, store.issueToken(m));
    }

    private JsonElement updateProfile(Request r, Store.Member m) {
        readProfile(r, new Store.Member(), m); // checks every field before the member changes
        // Passing m as the allowed owner lets a member resubmit their own email unchanged.
        readProfile(r, m, m);
        return store.userJson(m, null);
    }

    private JsonElement forgottenPassword(Request r) {
        String email = r.param("email");
        if (!validEmail(email))
            throw new ApiError(400, 801, "Invalid email");
        Store.Member m = store.memberByEmail(email);
        if (m == null)
            throw new ApiError(404, 1001, "Email not registered");
        // A new request replaces any earlier code for that email. The key is lower-cased so
        // upgradeCode finds it whatever case is typed, and the code is copied into
        // BackendServer.RESET_CODES as well.
        String code = Store.resetCode();
        store.resetCodes.put(m.email.toLowerCase(), code);
        BackendServer.RESET_CODES.put(m.email.toLowerCase(), code);
        System.out.println("[backend] password reset code for " + m.email + ": " + code);
        return status();
    }

    private JsonElement upgradeCode(Request r) {
        String code = r.param("code");
        if (code == null)
            throw new ApiError(400, 1101, "The code is required");
        String email = r.param("email");
        // The email is checked before the code, so an unknown email gets 404 even when a code is
        // sent.
        Store.Member m = email == null ? null : store.memberByEmail(email);
        if (m == null)
            throw new ApiError(404, 1001, "Email not registered");
        if (!code.equals(store.resetCodes.get(m.email.toLowerCase())))
            throw new ApiError(400, 1102, "Wrong code");
        // The code works once: it is removed on a match and exchanged for a random reset token
        // that maps to the member id.
        store.resetCodes.remove(m.email.toLowerCase());
        String token = Store.randomToken();
        store.resetTokens.put(token, m.id);
        JsonObject o = new JsonObject();
        o.addProperty("reset_token", token);
        return o;
    }

    private JsonElement resetPassword(Request r) {
        String password = r.required("password");
        String confirm = r.required("password_confirm");
        // Both password checks run before the token is looked up, so a mismatch or a short
        // password leaves the reset token usable.
        if (!password.equals(confirm))
            throw new ApiError(400, 1203, "The passwords differ");
        if (password.length() < 6)
            throw ApiError.field("password", "The password must have at least 6 characters.");
        String resetToken = r.param("reset_token");
        // remove both reads and consumes the token, so a second reset with the same token fails
        // with 1102.
        Integer id = resetToken == null ? null : store.resetTokens.remove(resetToken);
        Store.Member m = id == null ? null : store.members.get(id);
        if (m == null)
            throw new ApiError(400, 1102, "Wrong or used reset token");
        store.setPassword(m, password);
        return store.userJson(m, store.issueToken(m));
    }

    private JsonElement tutorialComplete(Store.Member m) {
        JsonObject o = status();
        // Yards come only on the first completion. A repeat still answers with an earnings block,
        // but with 0 yards and no medals.
        if (store.hasAction(m.id, 8, null, null)) {
            o.add("earnings", earnings(m, 8, 0, new ArrayList<>()));
        } else {
            List<Store.Medal> earned = store.earn(m.id, 8, null, null, null, System.currentTimeMillis());
            o.add("earnings", earnings(m, 8, store.yardsOf(8), earned));
        }
        return o;
    }

    // ---- venues

    private List<Store.Venue> nearest(double lat, double lng) {
        // Sorts a copy, so store.venues keeps its order. Ties in distance go to the lower id,
        // which keeps paging stable.
        List<Store.Venue> list = new ArrayList<>(store.venues);
        list.sort(Comparator.comparingDouble((Store.Venue v) -> Store.distanceKm(lat, lng, v.latitude, v.longitude))
                .thenComparingInt(v -> v.id));
        return list;
    }

    /** The sent location, kept as the member's last one (venue-detail sends none). */
    private static double[] location(Request r, Store.Member m) {
        // Only a full pair of coordinates updates the saved location; one alone is ignored. If no
        // location has ever been sent, 0,0 is used.
        if (r.param("locationLat") != null && r.param("locationLong") != null)
            m.lastLocation = new double[]{r.doubleParam("locationLat", 0), r.doubleParam("locationLong", 0)};
        return m.lastLocation == null ? new double[]{0, 0} : m.lastLocation;
    }

    private JsonElement venues(Request r, Store.Member m) {
        double[] at = location(r, m);
        double lat = at[0], lng = at[1];
        // venue_type 0 means any type, and a radius of 0 or less means no distance limit.
        // checked_in=1 keeps only venues where the member has an action 0, the action checkIn
        // records.
        int type = r.intParam("venue_type", 0);
        boolean beenTo = r.intParam("checked_in", 0) == 1;
        boolean recent = r.intParam("filter_recent_checkins", 0) == 1;
        double radius = r.doubleParam("radius", 0);
        long now = System.currentTimeMillis();
        List<Store.Venue> list = new ArrayList<>();
        for (Store.Venue v : nearest(lat, lng)) {
            if (type != 0 && v.typeId != type)
                continue;
            if (beenTo && !store.hasAction(m.id, 0, v.id, null))
                continue;
            if (radius > 0 && Store.distanceKm(lat, lng, v.latitude, v.longitude) > radius)
                continue;
            // filter_recent_checkins=1 drops venues checked into within the last Store.DAY. Paging
            // below runs after filtering, so offset counts filtered venues.
            if (recent && checkedInSince(m, v, now - Store.DAY))
                continue;
            list.add(v);
        }
        JsonArray array = new JsonArray();
        for (Store.Venue v : page(list, r.intParam("offset", 0), r.intParam("limit", store.pageSize)))
            array.add(store.venueJson(v, m, lat, lng));
        return wrap("venues", array);
    }

    private boolean checkedInSince(Store.Member m, Store.Venue v, long since) {
        // Scans every action in the store. An action's venueId can be null, which the equals call
        // handles.
        for (Store.Action a : store.actions)
            if (a.memberId == m.id && a.action == 0 && Integer.valueOf(v.id).equals(a.venueId) && a.time >= since)
                return true;
        return false;
    }

    private Store.Venue venueParam(Request r, String name) {
        // A missing venue id reads as 0 and is looked up like any other id; the answer is 404 when
        // the store returns no venue.
        Store.Venue v = store.venue(r.intParam(name, 0));
        if (v == null)
            throw new ApiError(404, 999, "Venue not found");
        return v;
    }

    private JsonElement venueDetail(Request r, Store.Member m) {
        Store.Venue v = venueParam(r, "venueId");
        double[] at = location(r, m);
        // When the member has never sent a location, the venue's own position is used instead of
        // 0,0.
        double lat = m.lastLocation == null ? v.latitude : at[0], lng = m.lastLocation == null ? v.longitude : at[1];
        JsonObject o = store.venueJson(v, m, lat, lng);
        JsonArray cards = new JsonArray();
        // Walks tips from the end; since writeTip appends rising ids, the newest tip comes first.
        for (int i = store.tips.size() - 1; i >= 0; i--)
            if (Integer.valueOf(v.id).equals(store.tips.get(i).venueId))
                cards.add(store.tipCard(store.tips.get(i), m, null));
        o.add("cards", cards);
        JsonArray offers = new JsonArray();
        for (Store.Offer offer : v.offers) {
            // The venue screen's offer pager reads the offer's text from "message".
            JsonObject card = store.offerCard(offer);
            card.addProperty("message", offer.description);
            offers.add(card);
        }
        o.add("offers", offers);
        return wrap("venue", o);
    }

    private JsonElement favouriteVenue(Request r, Store.Member m) {
        // Any action other than "delete" adds.
        boolean add = !"delete".equals(r.required("action"));
        // The offline sync sends the venue ids as a comma list under tipId.
        String ids = r.param("venueId") != null ? r.param("venueId") : r.required("tipId");
        JsonObject statuses = new JsonObject(), errors = new JsonObject();
        int yards = 0;
        List<Store.Medal> earned = new ArrayList<>();
        // A comma anywhere in ids switches to batch mode. Each id gets "OK" or "Fail" in statuses,
        // with the reason in errors, and the call still succeeds. With a single id the error is
        // thrown instead: 404 for an unknown venue, 400 otherwise. For example, "3,4" with no
        // check-in at 4 gives {"3":"OK","4":"Fail"}, and yards only for 3.
        for (String id : ids.split(",")) {
            Store.Venue v = store.venue(number(id));
            // Adding needs an action 0 at that venue; removing has no such requirement.
            String error = v == null ? "Venue not found" : add && !store.hasAction(m.id, 0, v.id, null) ? "Check in to this venue first" : null;
            if (error != null && !ids.contains(","))
                throw new ApiError(v == null ? 404 : 400, 999, error);
            if (error != null) {
                statuses.addProperty(id.trim(), "Fail");
                errors.addProperty(id.trim(), error);
                continue;
            }
            yards += recommend(m, v, add, earned);
            statuses.addProperty(id.trim(), "OK");
        }
        JsonObject o = wrap("earnings", earnings(m, 1, yards, earned));
        o.add("statuses", statuses);
        o.add("errors", errors);
        return o;
    }

    /**
     * Returns null for text that is not an integer; " 12 " gives 12.
     */
    private static Integer number(String id) {
        try {
            return Integer.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Adds or removes the member's recommendation; the first recommendation of a venue earns yards. */
    private int recommend(Store.Member m, Store.Venue v, boolean add, List<Store.Medal> earned) {
        // Removing never takes back yards. Because action 1 stays recorded, recommending the venue
        // again later earns nothing.
        if (!add) {
            v.likedBy.remove(m.id);
            return 0;
        }
        v.likedBy.add(m.id);
        if (store.hasAction(m.id, 1, v.id, null))
            return 0;
        earned.addAll(store.earn(m.id, 1, v.id, null, null, System.currentTimeMillis()));
        return store.yardsOf(1);
    }

    private JsonElement checkIn(Request r, Store.Member m) {
        Store.Venue v = venueParam(r, "venueId");
        // Checking in elsewhere moves the member over and only logs the old venue. Every check-in
        // records action 0 and earns, since there is no hasAction check here.
        if (Integer.valueOf(v.id).equals(m.checkedInVenue))
            throw new ApiError(400, 999, "Already checked in to this venue");
        if (m.checkedInVenue != null)
            System.out.println("[backend] member " + m.id + " checked out of venue " + m.checkedInVenue);
        m.checkedInVenue = v.id;
        List<Store.Medal> earned = store.earn(m.id, 0, v.id, null, null, System.currentTimeMillis());
        System.out.println("[backend] member " + m.id + " checked in at venue " + v.id + " from "
                + r.param("locationLat") + "," + r.param("locationLong"));
        return wrap("earnings", earnings(m, 0, store.yardsOf(0), earned));
    }

    private JsonElement checkOut(Request r, Store.Member m) {
        Store.Venue v = venueParam(r, "venueId");
        // Only the venue the member is currently checked into can be left.
        if (!Integer.valueOf(v.id).equals(m.checkedInVenue))
            throw new ApiError(400, 999, "Not checked in to this venue");
        m.checkedInVenue = null;
        return status();
    }

    // ---- tips and cards

    private JsonElement tips(Request r, Store.Member m) {
        boolean favourite = r.intParam("favourite", 0) == 1;
        boolean mine = r.intParam("myTip", 0) == 1;
        // Tips are paged backwards by id: only ids below last_id are taken, newest first, until
        // pageSize cards are filled. For example, last_id 10 continues from tip 9; without last_id
        // every tip qualifies.
        int lastId = r.intParam("last_id", Integer.MAX_VALUE);
        JsonArray array = new JsonArray();
        for (int i = store.tips.size() - 1; i >= 0 && array.size() < store.pageSize; i--) {
            Store.Tip t = store.tips.get(i);
            if (t.id >= lastId || (favourite && !t.likedBy.contains(m.id)) || (mine && t.authorId != m.id))
                continue;
            array.add(store.tipCard(t, m, null));
        }
        return wrap("tips", array);
    }

    private JsonElement writeTip(Request r, Store.Member m) {
        String message = r.param("message");
        if (message == null)
            throw ApiError.field("message", "Please add a tip.");
        // venue is optional, but when sent it must name an existing venue.
        Store.Venue v = r.param("venue") == null ? null : venueParam(r, "venue");
        Store.Tip t = new Store.Tip();
        // The new id is one above the last tip's id. This keeps the list in rising id order, which
        // tips and venueDetail rely on when they walk it backwards.
        t.id = store.tips.isEmpty() ? 1 : store.tips.get(store.tips.size() - 1).id + 1;
        t.authorId = m.id;
        t.venueId = v == null ? null : v.id;
        t.message = message;
        long now = System.currentTimeMillis();
        t.date = Store.formatDate(now);
        store.tips.add(t);
        List<Store.Medal> earned = store.earn(m.id, 2, t.venueId, t.id, null, now);
        JsonObject o = wrap("object", store.tipCard(t, m, null));
        o.add("earnings", earnings(m, 2, store.yardsOf(2), earned));
        return o;
    }

    private JsonElement favouriteTip(Request r, Store.Member m) {
        // Same batch rule as favouriteVenue: a comma gives per-id statuses; otherwise an unknown
        // tip throws 404.
        boolean add = !"delete".equals(r.required("action"));
        String ids = r.required("tipId");
        JsonObject statuses = new JsonObject(), errors = new JsonObject();
        int yards = 0;
        Integer authorId = null;
        List<Store.Medal> earned = new ArrayList<>();
        for (String id : ids.split(",")) {
            Store.Tip t = store.tip(number(id));
            if (t == null) {
                if (!ids.contains(","))
                    throw new ApiError(404, 999, "Tip not found");
                statuses.addProperty(id.trim(), "Fail");
                errors.addProperty(id.trim(), "Tip not found");
                continue;
            }
            // user_id in the answer is the author of the last tip found, or null when none was
            // found.
            authorId = t.authorId;
            if (!add) {
                t.likedBy.remove(m.id);
            } else {
                t.likedBy.add(m.id);
                // Yards are earned once per member and tip. At the same moment the author gets
                // action 4 with the liker's id, unless the liker is the author or the author is no
                // longer in members.
                if (!store.hasAction(m.id, 3, null, t.id)) {
                    long now = System.currentTimeMillis();
                    earned.addAll(store.earn(m.id, 3, t.venueId, t.id, null, now));
                    yards += store.yardsOf(3);
                    if (t.authorId != m.id && store.members.containsKey(t.authorId))
                        store.earn(t.authorId, 4, t.venueId, t.id, m.id, now);
                }
            }
            statuses.addProperty(id.trim(), "OK");
        }
        JsonObject earnings = earnings(m, 3, yards, earned);
        earnings.addProperty("user_id", authorId == null ? null : String.valueOf(authorId));
        JsonObject o = wrap("earnings", earnings);
        o.add("statuses", statuses);
        o.add("errors", errors);
        return o;
    }

    private JsonElement reportTip(Request r, Store.Member m) {
        // The report is only logged; nothing is stored.
        Store.Tip t = store.tip(r.intParam("tipId", 0));
        if (t == null)
            throw new ApiError(404, 999, "Tip not found");
        String reason = r.required("reason");
        if (!reason.equals("spam") && !reason.equals("offensive"))
            throw ApiError.field("reason", "The reason must be spam or offensive.");
        System.out.println("[backend] tip " + t.id + " reported by member " + m.id + " as " + reason);
        return status();
    }

    private JsonElement clubDash(Request r, Store.Member m) {
        double[] at = location(r, m);
        double lat = at[0], lng = at[1];
        // Cards come from all tips, every venue's offers, all announcements, and the rewards this
        // member has not redeemed, typed "reward" with type id 6.
        List<JsonObject> cards = new ArrayList<>();
        for (Store.Tip t : store.tips)
            cards.add(store.tipCard(t, m, null));
        for (Store.Venue v : store.venues)
            for (Store.Offer offer : v.offers)
                cards.add(store.offerCard(offer));
        for (Store.Announcement a : store.announcements)
            cards.add(Store.card(a.id, a.type, a.typeId, a.title, a.description, a.image, a.cta, a.date));
        for (Store.Reward reward : store.rewards)
            if (store.redemption(m.id, reward.id) == null)
                cards.add(Store.card(reward.id, "reward", 6, reward.title, reward.description, reward.image, null, reward.date));
        // Newest first; ties by type, then newest object.
        cards.sort(Comparator.comparing((JsonObject c) -> c.get("date").getAsString()).reversed()
                .thenComparingInt(c -> c.get("type_id").getAsInt())
                .thenComparing(Comparator.comparingInt((JsonObject c) -> c.get("object_id").getAsInt()).reversed()));
        // Paging cursor: the page starts after the last card matching the sent object_id and
        // type_id pair. If none matches, from is the list size and the page is empty; without both
        // params the page starts at 0.
        int from = 0;
        if (r.param("object_id") != null && r.param("type_id") != null) {
            int objectId = r.intParam("object_id", 0), typeId = r.intParam("type_id", 0);
            from = cards.size();
            for (int i = 0; i < cards.size(); i++)
                if (cards.get(i).get("object_id").getAsInt() == objectId && cards.get(i).get("type_id").getAsInt() == typeId)
                    from = i + 1;
        }
        JsonArray cardArray = new JsonArray();
        for (JsonObject c : page(cards, from, store.pageSize))
            cardArray.add(c);
        JsonArray venueArray = new JsonArray();
        // The venues block holds the clubVenues nearest venues, with no filters.
        for (Store.Venue v : page(nearest(lat, lng), 0, store.clubVenues))
            venueArray.add(store.venueJson(v, m, lat, lng));
        JsonObject o = wrap("venues", venueArray);
        o.add("cards", cardArray);
        return o;
    }

    // ---- rewards, yards, medals, invites

    private JsonElement rewards(Request r, Store.Member m) {
        // Lists only rewards this member has not redeemed, cheapest first, ties broken by id.
        List<Store.Reward> list = new ArrayList<>();
        for (Store.Reward reward : store.rewards)
            if (store.redemption(m.id, reward.id) == null)
                list.add(reward);
        list.sort(Comparator.comparingInt((Store.Reward x) -> x.yardsRequired).thenComparingInt(x -> x.id));
        JsonArray array = new JsonArray();
        for (Store.Reward reward : page(list, r.intParam("offset", 0), r.intParam("limit", store.pageSize)))
            array.add(store.rewardJson(reward, m));
        JsonObject o = new JsonObject();
        o.addProperty("total_yards", store.totalYards(m.id));
        o.add("rewards", array);
        return o;
    }

    private JsonElement redeem(Request r, Store.Member m) {
        Store.Reward reward = store.reward(r.intParam("reward_id", 0));
        if (reward == null)
            throw new ApiError(404, 999, "Reward not found");
        String terms = r.param("terms");
        // Checks run in this order and the first failure throws: terms is "1" or "true", the
        // reward is not already redeemed, total yards are enough, then no redemption of any reward
        // by this member within the last Store.DAY.
        if (!"1".equals(terms) && !"true".equals(terms))
            throw ApiError.field("terms", "Please accept the terms and conditions.");
        if (store.redemption(m.id, reward.id) != null)
            throw new ApiError(400, 1303, "Reward already redeemed");
        if (store.totalYards(m.id) < reward.yardsRequired)
            throw new ApiError(400, 1302, "Not enough yards for this reward");
        long now = System.currentTimeMillis();
        for (Store.Redemption other : store.redemptions)
            if (other.memberId == m.id && now - other.time < Store.DAY)
                throw new ApiError(400, 1304, "Only one reward can be redeemed in 24 hours");
        Store.Redemption redemption = new Store.Redemption();
        // A reward with rewardType 0 needs a delivery address; every field is required except
        // address_2.
        if (reward.rewardType == 0)
            for (String field : new String[]{"address_1", "address_2", "town", "postcode", "country", "phone"})
                redemption.address.put(field, field.equals("address_2") ? r.param(field) : r.required(field));
        redemption.memberId = m.id;
        redemption.rewardId = reward.id;
        redemption.time = now;
        store.redemptions.add(redemption);
        // The reward email is only logged, together with the address when one was taken.
        System.out.println("[backend] reward " + reward.id + " redeemed by member " + m.id + ", email sent to " + m.email
                + (redemption.address.isEmpty() ? "" : ", deliver to " + redemption.address));
        JsonObject o = status();
        o.add("reward", store.rewardJson(reward, m));
        return o;
    }

    private JsonElement redeemed(Request r, Store.Member m) {
        List<Store.Redemption> list = new ArrayList<>();
        // Newest first, because the list is walked in reverse.
        for (int i = store.redemptions.size() - 1; i >= 0; i--)
            if (store.redemptions.get(i).memberId == m.id)
                list.add(store.redemptions.get(i));
        JsonArray array = new JsonArray();
        for (Store.Redemption redemption : page(list, r.intParam("offset", 0), r.intParam("limit", store.pageSize))) {
            JsonObject item = wrap("prize", store.rewardJson(store.reward(redemption.rewardId), m));
            item.addProperty("date", Store.formatDate(redemption.time));
            array.add(item);
        }
        return wrap("rewards", array);
    }

    private JsonElement resendEmail(Request r, Store.Member m) {
        // The reward id is read from tipId, and the resend is only logged.
        int rewardId = r.intParam("tipId", 0);
        if (store.redemption(m.id, rewardId) == null)
            throw new ApiError(404, 999, "This reward was not redeemed");
        System.out.println("[backend] reward " + rewardId + " email sent again to " + m.email);
        return status();
    }

    private JsonElement userActions(Request r, Store.Member m) {
        List<Store.Action> list = new ArrayList<>();
        for (Store.Action a : store.actions)
            if (a.memberId == m.id)
                list.add(a);
        // reversed applies to the whole comparator, so the newest action comes first and equal
        // times put the higher id first.
        list.sort(Comparator.comparingLong((Store.Action a) -> a.time).thenComparingInt(a -> a.id).reversed());
        JsonArray array = new JsonArray();
        for (Store.Action a : page(list, r.intParam("offset", 0), r.intParam("limit", store.pageSize)))
            array.add(store.actionJson(a, m));
        JsonObject o = new JsonObject();
        o.addProperty("total_yards", store.totalYards(m.id));
        o.add("actions", array);
        return o;
    }

    private JsonElement medals(Request r, Store.Member m) {
        Map<Integer, Long> achieved = store.achievedMedals(m.id);
        JsonArray array = new JsonArray();
        for (Store.Medal md : page(store.medals, r.intParam("offset", 0), r.intParam("limit", store.pageSize)))
            array.add(store.medalJson(md, achieved.get(md.id)));
        JsonObject o = new JsonObject();
        // achieved_count counts all of the member's achieved medals, not only those on this page.
        o.addProperty("achieved_count", achieved.size());
        o.add("medals", array);
        return o;
    }

    private JsonElement invite(Request r, Store.Member m) {
        // A missing JSON body counts as empty. "emails" wins when both lists are sent, and an
        // empty or absent list fails on the "emails" field either way.
        JsonObject body = r.json == null ? new JsonObject() : r.json;
        boolean byEmail = body.has("emails");
        JsonArray list = byEmail ? body.getAsJsonArray("emails") : body.has("weibo_ids") ? body.getAsJsonArray("weibo_ids") : null;
        if (list == null || list.size() == 0)
            throw ApiError.field("emails", "Select at least one friend to invite.");
        int yards = 0;
        List<Store.Medal> earned = new ArrayList<>();
        for (JsonElement e : list) {
            String friend = e.getAsString().trim();
            // Silently skipped: blank entries, malformed emails, friends already registered, and
            // friends this member already invited (emails compared ignoring case). Each new invite
            // earns action 5 and its yards.
            if (friend.isEmpty() || (byEmail && !validEmail(friend)))
                continue;
            if (byEmail ? store.memberByEmail(friend) != null : store.memberByWeibo(friend) != null)
                continue;
            boolean already = false;
            for (Store.Invite invite : store.invites)
                if (invite.memberId == m.id && (byEmail ? friend.equalsIgnoreCase(invite.email) : friend.equals(invite.weiboId)))
                    already = true;
            if (already)
                continue;
            Store.Invite invite = new Store.Invite();
            invite.memberId = m.id;
            invite.email = byEmail ? friend : null;
            invite.weiboId = byEmail ? null : friend;
            store.invites.add(invite);
            earned.addAll(store.earn(m.id, 5, null, null, null, System.currentTimeMillis()));
            yards += store.yardsOf(5);
            System.out.println("[backend] member " + m.id + " invited " + friend);
        }
        // Unlike the other earning endpoints, the earnings block is returned without a wrapper.
        return earnings(m, 5, yards, earned);
    }
}

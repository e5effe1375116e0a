// A stand-in for the delivery app's backend, which can't be had: the in-memory state (riders, stores,
// orders, cards, wallet records, SMS codes, tokens, avatars) and every action the app calls: the rider's
// orders, statistics and wallet (D), and SMS login, password, avatar and FUDOU (N).
// Two reply shapes: D {errorCode, errorMsg, result} (always HTTP 200) and N {code, msg, data}.
// Callers hold DeliveryServer's lock, so nothing here is synchronized itself.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Backend {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int TICKET_UNKNOWN = 20030102;
    static final String STATE_CHANGED = "订单状态已改变";
    /** The D actions that need the rider's ticket; login and reg do not. */
    static final Set<String> RIDER_ACTIONS = Set.of("new_info", "new_index", "new_deliver_list", "new_pick_list",
            "new_send_list", "new_my_list", "grab", "pick", "send", "complete", "new_detail", "new_finish", "new_del",
            "new_tongji", "cash", "moneyList", "listBank", "addBank", "delBank", "outCash");
    static final Set<String> N_ACTIONS = Set.of("auth/sms/sendCode", "auth/zk/sms/login", "user/users/password",
            "user/users/avatar", "clientUserAccount/getByCoinSymbol", "clientUserAccountWithdraw/fudouWithdraw");

    // ---- the data, as in seed.json ----
    static final class Seed {
        List<Rider> riders = new ArrayList<>();
        List<Store> stores = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Record> records = new ArrayList<>();
    }
    static final class Rider {
        int id; String phone, password, name, score = "5.0", avatar; boolean is_system; int level_count = 1;
        BigDecimal balance = BigDecimal.ZERO; int fudou;
    }
    static final class Store { int id; String name, phone, adress, lat; @SerializedName("long") String lng; }
    static final class Goods { String name, num, price; }
    static final class Order {
        String supply_id, status, get_type = "0", name, phone, aim_site, aim_lat, aim_lnt, distance, freight_charge,
                deliver_user_fee, note, real_orderid, order_time, appoint_time, end_time, grab_time, pay_type;
        Integer rider; int store; boolean hidden; List<Goods> goods = new ArrayList<>();
    }
    static final class Card { int id, rider; String bank_name, bank_number, bank_truename, bank_class_name, bank_mobile, bank_type; }
    static final class Record { int rider; String real_orderid, note, is_valid, money; long create_time; }

    // ---- one request and one reply ----
    static final class Req {
        final String method, action;
        final Function<String, String> header;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        Req(String method, String action, Function<String, String> header) {
            this.method = method; this.action = action; this.header = header;
        }
        String p(String key) { String v = params.get(key); return v == null ? "" : v.trim(); }
        String h(String key) { String v = header.apply(key); return v == null ? "" : v; }
    }
    record Upload(String filename, byte[] bytes) {}
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private Seed data;
    private final Map<String, Integer> tickets = new HashMap<>();      // ticket -> rider id
    private final Map<String, String> codes = new HashMap<>();        // phone|type -> unused code
    private final Map<String, String> lastCodes = new HashMap<>();    // phone -> last code sent
    private final Map<String, Upload> avatars = new HashMap<>();      // file name -> image

    Backend(String base) {
        this.base = base;
        load();
    }

    void load() {
        data = GSON.fromJson(DeliveryServer.readSeed(), Seed.class);
        tickets.clear(); codes.clear(); lastCodes.clear(); avatars.clear();
    }

    String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    Reply handle(Req q) {
        String a = q.action.replaceFirst("^/+", "");
        if (N_ACTIONS.contains(a)) return nAction(a, q);
        if (a.equals("login")) return login(q);
        if (a.equals("reg")) return reg(q);
        if (!RIDER_ACTIONS.contains(a)) return dErr(404, "没有这个接口: " + q.action);
        String ticket = q.p("ticket").isEmpty() ? q.h("ticket").trim() : q.p("ticket");
        Rider r = riderOf(ticket);
        if (r == null) return dErr(TICKET_UNKNOWN, "登录已失效，请重新登录");
        return switch (a) {
            case "new_info" -> newInfo(r);
            case "new_index" -> newIndex(r);
            case "new_deliver_list" -> ok(items(o -> o.status.equals("1") && o.rider == null));
            case "new_pick_list" -> ok(items(o -> mine(o, r) && o.status.equals("2")));
            case "new_send_list" -> ok(items(o -> mine(o, r) && o.status.equals("3")));
            case "new_my_list" -> ok(items(o -> mine(o, r) && o.status.equals("4")));
            case "grab", "pick", "send", "complete" -> step(a, r, q.p("supply_id"));
            case "new_detail" -> detail(r, q.p("supply_id"));
            case "new_finish" -> finished(r, q.p("page"));
            case "new_del" -> delete(r, q.p("supply_ids").isEmpty() ? q.p("supply_id") : q.p("supply_ids"));
            case "new_tongji" -> statistics(r, q.p("begin_time"), q.p("end_time"));
            case "cash" -> ok(obj("money", money(r.balance)));
            case "moneyList" -> moneyList(r);
            case "listBank" -> listBank(r);
            case "addBank" -> addBank(r, q);
            case "delBank" -> delBank(r, q.p("id"));
            case "outCash" -> outCash(r, q.p("money"), q.p("bank_id"));
            default -> dErr(404, "没有这个接口: " + q.action);
        };
    }

    // ---- accounts ----
    private Reply login(Req q) {
        Rider r = riderByPhone(q.p("phone"));
        if (r == null || q.p("pwd").isEmpty() || !q.p("pwd").equals(r.password)) return dErr(1, "账号或密码错误");
        return ok(session(r, q.p("Device-Id")));
    }

    private Reply reg(Req q) {
        String phone = q.p("phone"), pwd = q.p("pwd"), name = q.p("name");
        if (!phone.matches("1\\d{10}")) return dErr(1, "请输入正确的手机号码");
        if (pwd.length() < 6) return dErr(1, "密码最少6位数");
        if (name.isEmpty()) return dErr(1, "请输入真实姓名");
        if (riderByPhone(phone) != null) return dErr(1, "该手机号已注册");
        Rider r = new Rider();
        r.id = data.riders.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        r.phone = phone; r.password = pwd; r.name = name;
        data.riders.add(r);
        return ok(obj("phone", phone, "name", name));
    }

    private JsonObject session(Rider r, String deviceId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, r.id);
        String device = deviceId.isEmpty() ? "dev-" + Integer.toHexString(random.nextInt()) : deviceId;
        return obj("ticket", ticket, "device_id", device, "user", obj("name", r.name, "phone", r.phone));
    }

    private Reply newInfo(Rider r) {
        List<Order> done = orders(o -> mine(o, r) && o.status.equals("5"));
        BigDecimal distance = done.stream().map(o -> num(o.distance)).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal total = done.stream().map(o -> num(o.deliver_user_fee)).reduce(BigDecimal.ZERO, BigDecimal::add);
        int scoreWidth = num(r.score).multiply(BigDecimal.valueOf(20)).intValue(); // percent of five stars
        return ok(obj("finish_total", done.size(), "score_width", scoreWidth, "level_count", r.level_count,
                "distance", distance.toPlainString(), "initateKnight", "0", "total", money(total), "score", r.score,
                "avatar", r.avatar, "name", r.name));
    }

    private Reply newIndex(Rider r) {
        long gray = orders(o -> o.status.equals("1") && o.rider == null).size();
        long deliver = orders(o -> mine(o, r) && Set.of("2", "3", "4").contains(o.status)).size();
        long finish = orders(o -> mine(o, r) && o.status.equals("5")).size();
        return ok(obj("gray_count", String.valueOf(gray), "deliver_count", String.valueOf(deliver),
                "finish_count", String.valueOf(finish),
                "deliver_info", obj("system_image", r.avatar, "name", r.name, "is_system", r.is_system)));
    }

    // ---- orders ----
    private Reply step(String action, Rider r, String id) {
        Order o = order(id);
        String from = switch (action) { case "grab" -> "1"; case "pick" -> "2"; case "send" -> "3"; default -> "4"; };
        boolean allowed = o != null && o.status.equals(from) && (action.equals("grab") ? o.rider == null : mine(o, r));
        if (!allowed) return dErr(1, STATE_CHANGED);
        o.status = String.valueOf(Integer.parseInt(from) + 1);
        if (action.equals("grab")) {
            o.rider = r.id; o.get_type = "0"; o.grab_time = now();
        } else if (action.equals("complete")) {
            o.end_time = now();
            BigDecimal fee = num(o.deliver_user_fee);
            r.balance = r.balance.add(fee);
            Record rec = new Record();
            rec.rider = r.id; rec.real_orderid = o.real_orderid; rec.note = "配送收入"; rec.is_valid = "1";
            rec.create_time = System.currentTimeMillis() / 1000; rec.money = money(fee);
            data.records.add(rec);
        }
        return ok(obj("supply_id", o.supply_id, "status", o.status));
    }

    private Reply detail(Rider r, String id) {
        Order o = order(id);
        if (o == null || !(mine(o, r) || (o.status.equals("1") && o.rider == null))) return dErr(1, "订单不存在");
        Store s = store(o);
        JsonObject supply = obj("supply_id", o.supply_id, "status", o.status, "phone", o.phone, "name", o.name,
                "aim_site", o.aim_site, "aim_lat", o.aim_lat, "aim_lnt", o.aim_lnt, "distance", o.distance,
                "freight_charge", o.freight_charge, "deliver_user_fee", o.deliver_user_fee, "note", nz(o.note),
                "real_orderid", o.real_orderid, "order_time", o.order_time, "appoint_time", o.appoint_time,
                "end_time", nz(o.end_time), "get_type", o.get_type);
        JsonArray goods = new JsonArray();
        int count = 0;
        for (Goods g : o.goods) {
            goods.add(obj("name", g.name, "num", g.num, "price", g.price));
            count += num(g.num).intValue();
        }
        return ok(obj("supply", supply, "goods", goods,
                "order", obj("num", String.valueOf(count), "price", money(goodsPrice(o)), "pay_type", o.pay_type),
                "store", obj("name", s.name, "phone", s.phone, "adress", s.adress, "long", s.lng, "lat", s.lat)));
    }

    private Reply finished(Rider r, String pageText) {
        List<Order> done = orders(o -> mine(o, r) && o.status.equals("5") && !o.hidden);
        if (done.isEmpty()) return ok(new JsonArray());
        done.sort(Comparator.comparing((Order o) -> nz(o.end_time)).reversed());
        int page = Math.max(1, (int) num(pageText).longValue());
        int pages = (done.size() + 9) / 10;
        JsonArray list = new JsonArray();
        done.stream().skip((page - 1) * 10L).limit(10).forEach(o -> list.add(item(o)));
        return ok(obj("total_page", pages, "list", list));
    }

    private Reply delete(Rider r, String ids) {
        List<Order> chosen = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.isBlank()) continue;
            Order o = order(id.trim());
            if (o == null || !mine(o, r) || !o.status.equals("5")) return dErr(1, "只能删除自己已完成的订单");
            chosen.add(o);
        }
        if (chosen.isEmpty()) return dErr(1, "请选择要删除的订单");
        chosen.forEach(o -> o.hidden = true);
        return ok(obj("deleted", chosen.size()));
    }

    /** Orders count on the day they were done, else the day they were grabbed, else the day they were placed. */
    private Reply statistics(Rider r, String begin, String end) {
        try {
            if (!begin.isEmpty()) LocalDate.parse(begin);
            if (!end.isEmpty()) LocalDate.parse(end);
        } catch (DateTimeParseException e) {
            return dErr(1, "日期格式错误，应为yyyy-MM-dd");
        }
        if (!begin.isEmpty() && !end.isEmpty() && begin.compareTo(end) > 0) return dErr(1, "开始时间应该比结束时间早");
        List<Order> in = orders(o -> {
            String day = nz(o.end_time).isEmpty() ? (nz(o.grab_time).isEmpty() ? nz(o.order_time) : o.grab_time) : o.end_time;
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            return mine(o, r) && (begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
        });
        List<Order> done = in.stream().filter(o -> o.status.equals("5")).collect(Collectors.toList());
        BigDecimal online = BigDecimal.ZERO, offline = BigDecimal.ZERO, freight = BigDecimal.ZERO, fee = BigDecimal.ZERO;
        for (Order o : done) {
            if (nz(o.pay_type).contains("在线")) online = online.add(goodsPrice(o)); else offline = offline.add(goodsPrice(o));
            freight = freight.add(num(o.freight_charge));
            fee = fee.add(num(o.freight_charge).subtract(num(o.deliver_user_fee)));
        }
        return ok(obj("self_count", count(in, o -> "0".equals(o.get_type)), "system_count", count(in, o -> "1".equals(o.get_type)),
                "change_count", count(in, o -> "2".equals(o.get_type)),
                "pick_count", String.valueOf(count(in, o -> o.status.compareTo("3") >= 0)),
                "send_count", String.valueOf(count(in, o -> o.status.compareTo("4") >= 0)),
                "complete_count", String.valueOf(done.size()),
                "online_money", online.doubleValue(), "offline_money", offline.doubleValue(),
                "platform_fee", fee.doubleValue(), "freight_charge", freight.doubleValue()));
    }

    // ---- wallet and cards ----
    private Reply moneyList(Rider r) {
        List<Record> mine = data.records.stream().filter(x -> x.rider == r.id).collect(Collectors.toCollection(ArrayList::new));
        Collections.reverse(mine); // newest first: later entries first, then by time
        JsonArray list = new JsonArray();
        mine.stream().sorted(Comparator.comparingLong((Record x) -> x.create_time).reversed())
                .forEach(x -> list.add(obj("real_orderid", x.real_orderid, "note", x.note, "is_valid", x.is_valid,
                        "create_time", String.valueOf(x.create_time), "money", x.money)));
        return ok(list.isEmpty() ? new JsonArray() : obj("list", list));
    }

    private Reply listBank(Rider r) {
        JsonArray list = new JsonArray();
        data.cards.stream().filter(c -> c.rider == r.id).forEach(c -> list.add(cardJson(c)));
        return ok(obj("list", list));
    }

    private Reply addBank(Rider r, Req q) {
        String number = q.p("bank_number").replace(" ", ""), mobile = q.p("bank_mobile");
        if (q.p("bank_truename").isEmpty()) return dErr(1, "请输入银行开户名");
        if (q.p("bank_name").isEmpty()) return dErr(1, "请选择开户银行");
        if (q.p("bank_class_name").isEmpty()) return dErr(1, "请输入开户支行");
        if (number.isEmpty()) return dErr(1, "请输入银行卡号");
        if (!number.matches("\\d{16,19}")) return dErr(1, "请输入正确的银行卡号");
        if (mobile.isEmpty()) return dErr(1, "请输入预留手机号码");
        if (!mobile.matches("\\d{11}")) return dErr(1, "请输入正确的手机号码");
        if (data.cards.stream().anyMatch(c -> c.rider == r.id && c.bank_number.equals(number))) return dErr(1, "该银行卡已添加");
        Card c = new Card();
        c.id = data.cards.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        c.rider = r.id; c.bank_number = number; c.bank_truename = q.p("bank_truename"); c.bank_name = q.p("bank_name");
        c.bank_class_name = q.p("bank_class_name"); c.bank_mobile = mobile;
        c.bank_type = q.p("bank_type").isEmpty() ? "0" : q.p("bank_type");
        data.cards.add(c);
        return ok(cardJson(c));
    }

    private Reply delBank(Rider r, String id) {
        Card c = cardOf(r, id);
        if (c == null) return dErr(1, "银行卡不存在");
        data.cards.remove(c);
        return ok(cardJson(c));
    }

    private Reply outCash(Rider r, String moneyText, String bankId) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(moneyText);
        } catch (NumberFormatException e) {
            return dErr(1, "请输入正确的提现金额");
        }
        if (amount.signum() <= 0) return dErr(1, "提现金额必须大于0");
        if (amount.stripTrailingZeros().scale() > 2) return dErr(1, "提现金额最多两位小数");
        Card c = cardOf(r, bankId);
        if (c == null) return dErr(1, "请添加并选择到账银行卡");
        if (amount.compareTo(r.balance) > 0) return dErr(1, "提现金额不能大于可提现余额");
        r.balance = r.balance.subtract(amount);
        Record rec = new Record();
        rec.rider = r.id; rec.real_orderid = "TX" + System.currentTimeMillis() + data.records.size(); rec.is_valid = "0"; rec.money = money(amount);
        rec.note = "提现至" + c.bank_name + "(" + c.bank_number.substring(c.bank_number.length() - 4) + ")";
        rec.create_time = System.currentTimeMillis() / 1000;
        data.records.add(rec);
        return ok(obj("money", money(amount), "balance", money(r.balance)));
    }

    // ---- N actions: signed, some need "Authorization: Bearer <ticket>" ----
    private Reply nAction(String a, Req q) {
        if (!signed(q)) return Reply.json(401, obj("code", 401, "msg", "签名错误"));
        Rider r = riderOf(q.h("Authorization").replaceFirst("^Bearer\\s*", "").trim());
        boolean needsRider = !Set.of("auth/sms/sendCode", "auth/zk/sms/login", "user/users/password").contains(a);
        if (needsRider && r == null) return Reply.json(401, obj("code", 401, "msg", "登录已过期，请重新登录"));
        String phone = q.p("phone");
        switch (a) {
            case "auth/sms/sendCode": {
                String type = q.p("type");
                if (!type.equals("LOGIN") && !type.equals("RESET_PASSWORD")) return n(400, "验证码类型错误", "");
                if (riderByPhone(phone) == null) return n(400, "该手机号未注册", "");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone + "|" + type, code);
                lastCodes.put(phone, code);
                // No text message is sent: the code reaches anyone only through this console line
                // and lastSmsCode.
                System.out.println("SMS to " + phone + " (" + type + "): " + code);
                return n(200, "验证码发送成功", obj("phone", phone, "type", type));
            }
            case "auth/zk/sms/login": {
                Rider who = riderByPhone(phone);
                if (who == null || q.p("code").isEmpty() || !q.p("code").equals(codes.get(phone + "|LOGIN"))) {
                    return Reply.json(400, obj("code", 400, "msg", "验证码错误"));
                }
                codes.remove(phone + "|LOGIN");
                JsonObject body = session(who, q.p("Device-Id"));
                JsonObject reply = obj("code", 200, "msg", "登录成功", "data", body.deepCopy());
                body.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
                return Reply.json(200, reply);
            }
            case "user/users/password": {
                Rider who = riderByPhone(phone);
                String key = phone + "|RESET_PASSWORD";
                if (who == null || q.p("code").isEmpty() || !q.p("code").equals(codes.get(key))) return n(400, "验证码错误", "");
                if (q.p("password").length() < 6) return n(400, "密码最少6位数", "");
                codes.remove(key);
                who.password = q.p("password");
                return n(200, "密码修改成功", "");
            }
            case "user/users/avatar": {
                Upload file = q.files.get("file");
                if (file == null || file.bytes().length == 0) return n(400, "请选择要上传的图片", "");
                String name = r.id + "-" + (avatars.size() + 1) + extension(file);
                avatars.put(name, file);
                r.avatar = base + "/avatar/" + name;
                return n(200, "头像上传成功", r.avatar);
            }
            case "clientUserAccount/getByCoinSymbol":
                if (!q.p("coinSymbol").equalsIgnoreCase("FUDOU")) return n(400, "不支持的币种", "");
                return n(200, "success", obj("coinSymbol", "FUDOU", "coinName", "福豆", "unableSupply", r.fudou));
            default: { // clientUserAccountWithdraw/fudouWithdraw
                String text = q.p("withdrawSupply");
                if (!text.matches("\\d{1,9}")) return n(400, "请输入正确的提现数量", "");
                int amount = Integer.parseInt(text);
                if (amount <= 0) return n(400, "提现数量必须大于0", "");
                if (amount > r.fudou) return n(400, "可提现福豆不足", "");
                r.fudou -= amount;
                return n(200, "提现成功", obj("withdrawSupply", amount, "unableSupply", r.fudou));
            }
        }
    }

    /** sign = md5 hex of {Authorization, timestamp, the form's text fields} sorted by key, k=v joined with '&'. */
    private boolean signed(Req q) {
        String sign = q.h("sign").trim();
        String auth = q.h("Authorization");
        // HTTP drops a value's trailing blank, so "Bearer " (an empty token) arrives as "Bearer".
        for (String candidate : new String[]{auth, auth + " "}) {
            TreeMap<String, String> map = new TreeMap<>(q.params);
            map.put("Authorization", candidate);
            map.put("timestamp", q.h("timestamp"));
            String joined = map.entrySet().stream().map(e -> e.getKey() + "=" + nz(e.getValue())).collect(Collectors.joining("&"));
            if (!sign.isEmpty() && sign.equalsIgnoreCase(md5(joined))) return true;
        }
        return false;
    }

    Reply avatarFile(String name) {
        Upload file = avatars.get(name);
        if (file == null) return Reply.json(404, obj("code", 404, "msg", "没有这张图片"));
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
        return new Reply(200, type, file.bytes());
    }

    // ---- helpers ----
    private Rider riderOf(String ticket) {
        Integer id = tickets.get(ticket);
        return id == null ? null : data.riders.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }
    private Rider riderByPhone(String phone) {
        return data.riders.stream().filter(r -> r.phone.equals(phone)).findFirst().orElse(null);
    }
    private Card cardOf(Rider r, String id) {
        return data.cards.stream().filter(c -> c.rider == r.id && String.valueOf(c.id).equals(id)).findFirst().orElse(null);
    }
    private Order order(String id) {
        return data.orders.stream().filter(o -> o.supply_id.equals(id)).findFirst().orElse(null);
    }
    private Store store(Order o) {
        return data.stores.stream().filter(s -> s.id == o.store).findFirst().orElseThrow();
    }
    private static boolean mine(Order o, Rider r) {
        return o.rider != null && o.rider == r.id;
    }
    private List<Order> orders(Predicate<Order> which) {
        return data.orders.stream().filter(which).collect(Collectors.toCollection(ArrayList::new));
    }
    private static int count(List<Order> list, Predicate<Order> which) {
        return (int) list.stream().filter(which).count();
    }
    private JsonArray items(Predicate<Order> which) {
        JsonArray list = new JsonArray();
        orders(which).forEach(o -> list.add(item(o)));
        return list;
    }
    private JsonObject item(Order o) {
        Store s = store(o);
        return obj("supply_id", o.supply_id, "status", o.status, "get_type", o.get_type,
                "from_site", s.adress, "from_lat", s.lat, "from_lnt", s.lng,
                "aim_site", o.aim_site, "aim_lat", o.aim_lat, "aim_lnt", o.aim_lnt, "name", o.name, "phone", o.phone,
                "real_orderid", o.real_orderid, "distance", o.distance, "store_name", s.name, "note", nz(o.note),
                "appoint_time", o.appoint_time, "order_time", o.order_time, "grab_time", nz(o.grab_time), "end_time", nz(o.end_time),
                "goods_price", money(goodsPrice(o)), "freight_charge", o.freight_charge, "deliver_user_fee", o.deliver_user_fee,
                "pay_method", o.pay_type);
    }
    private static JsonObject cardJson(Card c) {
        return obj("id", String.valueOf(c.id), "bank_name", c.bank_name, "bank_number", c.bank_number,
                "type_text", "1".equals(c.bank_type) ? "信用卡" : "储蓄卡", "bank_class_name", c.bank_class_name,
                "bank_truename", c.bank_truename, "bank_mobile", c.bank_mobile);
    }
    private static BigDecimal goodsPrice(Order o) {
        return o.goods.stream().map(g -> num(g.price).multiply(num(g.num))).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
    private static String extension(Upload f) {
        byte[] b = f.bytes();
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return ".png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return ".gif";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E') return ".webp";
        return ".jpg";
    }
    private static BigDecimal num(String s) {
        try {
            return new BigDecimal(nz(s).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
    private static String nz(String s) {
        return s == null ? "" : s;
    }
    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from key, value pairs; null becomes JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e
                    : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }
    private static Reply ok(JsonElement result) {
        return Reply.json(200, obj("errorCode", 0, "errorMsg", "success", "result", result));
    }
    private static Reply dErr(int code, String msg) {
        return Reply.json(200, obj("errorCode", code, "errorMsg", msg, "result", new JsonObject()));
    }
    private static Reply n(int code, String msg, Object data) {
        return Reply.json(200, obj("code", code, "msg", msg, "data", data));
    }
}

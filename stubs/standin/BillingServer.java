/*
 * Stand-in for the billing server of the account SDK (a billing service that can't be had here).
 * It answers GET <host>/mobile/<Action>?k=v&... as HttpContants.getBillingUrl names them: the
 * amount list, the channel list, recharge, balance, internal charge and consume records, each in
 * {code,msg,data}. It checks each request's signature through the passport stand-in, which holds
 * the keys and sessions, and serves the account signed in with the request's lk. It keeps each
 * account's balance and records in memory and answers unpaid: a recharge through a channel hands
 * the channel's SDK a trade number and pays nothing, so the balance stays as it was. An internal
 * charge pays a game purchase from the balance when the balance covers the price; the purchase is
 * then in the account's consume records. No method here credits an account.
 * Start: new BillingServer(passport).start(0) in-process; its URL goes into the system property
 * mtsdk.billing.server.
 */
package standin;

import static standin.PassportServer.result;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingServer {

    /** The record type the client reads as a deposit ("+charge"); any other is a purchase ("-Pay"). */
    static final String DEPOSIT = "存入";
    static final String PURCHASE = "支出";

    /** The amounts it sells: id, game coins, name. */
    private static final Object[][] AMOUNTS = {{1, 60, "60 coins"}, {2, 300, "300 coins"}, {3, 980, "980 coins"}};
    /** The pay channels it takes, by cid as the client's pay SDKs know them. */
    private static final Object[][] CHANNELS = {{1, "Wallet pay"}, {3, "Chat pay"}, {4, "Bank card"}};

    private final PassportServer passport;
    private HttpServer server;
    private int lastTrade = 5000;
    /** Each account's game coins and records, by uid. */
    final Map<String, Integer> balances = new HashMap<>();
    final Map<String, List<JSONObject>> records = new HashMap<>();

    public BillingServer(PassportServer passport) {
        this.passport = passport;
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the base URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> PassportServer.handle(exchange, this::answer, "application/json; charset=UTF-8"));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized String answer(String path, Map<String, String> q) throws Exception {
        String action = path.substring(path.lastIndexOf('/') + 1);
        JSONObject data = new JSONObject();
        if (action.equals("getchargeamountlist") || action.equals("getchargechannellist")) {
            if (!passport.signed(q, 1)) return result(-9, "bad signature", null);
            JSONArray list = new JSONArray();
            if (action.equals("getchargechannellist")) {
                for (Object[] channel : CHANNELS) list.put(new JSONObject().put("cid", channel[0]).put("cname", channel[1]).put("status", 1));
                return result(0, "", data.put("channels", list));
            }
            for (Object[] amount : AMOUNTS) list.put(new JSONObject().put("id", amount[0]).put("amount", amount[1]).put("name", amount[2]));
            return result(0, "", data.put("amounts", list));
        }
        if (!passport.signed(q, 2)) return result(-9, "bad signature or session", null);
        String uid = passport.uidOf(q.get("lk"));
        int balance = balances.containsKey(uid) ? balances.get(uid) : 0;
        List<JSONObject> mine = records.containsKey(uid) ? records.get(uid) : new ArrayList<JSONObject>();
        switch (action) {
            case "getuserbalance":
                return result(0, "", data.put("balance", balance));
            case "recharge":
                int cid = Integer.parseInt(q.get("cid"));
                if (cid != 1 && cid != 3 && cid != 4) return result(-1, "This channel is not open", null);
                if (!(Double.parseDouble(q.get("amount")) > 0)) return result(-1, "Nothing to pay", null);
                String trade = "T" + (++lastTrade);
                String order = "out_trade_no=" + trade + "&total_amount=" + q.get("amount") + "&subject=" + q.get("pname");
                // the channel's SDK is handed the trade; nothing is paid, the balance stays
                return result(0, "", data.put("cid", cid)
                        .put("pay_trade_no", cid == 1 ? Base64.getEncoder().encodeToString(order.getBytes("UTF-8")) : trade));
            case "internalchargenotify":
                int price = Integer.parseInt(q.get("count"));
                if (price <= 0 || balance < price) return result(-1, "The balance does not cover the price", null);
                balances.put(uid, balance - price);
                mine.add(record(PURCHASE, 0, price, q.get("product_name")));
                records.put(uid, mine);
                return result(0, "", data.put("balance", balance - price));
            case "SelectPayList":
                int size = Integer.parseInt(q.get("pageSize"));
                int from = (Integer.parseInt(q.get("pageIndex")) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = mine.size() - 1 - from; i >= 0 && i > mine.size() - 1 - from - size; i--) page.put(mine.get(i));
                return result(0, "", data.put("rowCount", mine.size()).put("list", page));
            default:
                return result(-404, "unknown action " + action, null);
        }
    }

    /** A consume record as the client reads it, made now. */
    static JSONObject record(String type, int charge, int pay, String remark) throws Exception {
        return new JSONObject().put("type", type).put("charge", charge).put("Pay", pay).put("Remark", remark)
                .put("Createtime", "/Date(" + System.currentTimeMillis() + ")/");
    }
}

package standin.publisher;

import com.android.billingclient.api.BillingStandIn;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.publisher.PublisherServer.Exchange;
import standin.publisher.PublisherServer.Reply;

/**
 * STAND-IN endpoints of the publisher's payment, BI and deep-link servers, on PublisherServer.
 * Payment: server orders (the payload a purchase carries), purchase verification (the Play
 * stand-in's signature over the purchase JSON, a purchased JSON the Play stand-in gave out, the
 * product, the order) and order look-up. BI:
 * signed uploads. Deep links: short links made from the request's own fields, and the payload
 * behind a link's code. Everything lives in memory.
 */
public class PaymentEndpoints {
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final Map<String, String> delivered = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> links = new ConcurrentHashMap<>();
    private static final AtomicInteger orderCount = new AtomicInteger();

    static void register() {
        PublisherServer.register("/payment/order/payload/", PaymentEndpoints::orderPayload);
        PublisherServer.register("/payment/order/info/", PaymentEndpoints::orderInfo);
        PublisherServer.register("/payment/callback/googleplayiap/", PaymentEndpoints::verifyPurchase);
        PublisherServer.register("/payment/callback/google_points/", PaymentEndpoints::verifyPurchase);
        PublisherServer.register("/bi/collect", PaymentEndpoints::biCollect);
        PublisherServer.register("/deeplink/create", PaymentEndpoints::createLink);
        PublisherServer.register("/deeplink/params", PaymentEndpoints::linkParams);
    }

    private static Reply fail(String msg) throws Exception {
        return Reply.json(new JSONObject().put("status", 0).put("msg", msg));
    }

    private static Reply ok(JSONObject data) throws Exception {
        return Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("data", data));
    }

    /** A server order: the purchase will carry the buyer as payload and the order id as callback info. */
    private static Reply orderPayload(Exchange request) throws Exception {
        if (!request.signed() || isEmpty(request.param("appid")) || isEmpty(request.param("product_id")) || isEmpty(request.param("uid"))) {
            return fail("bad order request");
        }
        String orderId = "ORD" + orderCount.incrementAndGet();
        orders.put(orderId, new JSONObject()
                .put("provider_order_id", orderId)
                .put("product_id", request.param("product_id"))
                .put("through_cargo", String.valueOf(request.param("through_cargo")))
                .put("uid", request.param("uid")));
        return ok(new JSONObject().put("payload", request.param("uid")).put("payment_callback_info", orderId));
    }

    private static Reply orderInfo(Exchange request) throws Exception {
        JSONObject order = orders.get(String.valueOf(request.param("provider_order_id")));
        return request.signed() && order != null ? ok(order) : fail("no such order");
    }

    /**
     * Verifies a purchase: signed request, the Play signature over signed_data, signed_data being
     * the JSON the Play stand-in gave out with its token and in state purchased (not pending), the
     * product in it, and (for an SDK purchase) its order. A purchase token delivered before answers
     * "repeated".
     */
    private static Reply verifyPurchase(Exchange request) throws Exception {
        String signedData = request.param("signed_data");
        if (!request.signed() || isEmpty(signedData) || !BillingStandIn.sign(signedData).equals(request.param("signature"))) {
            return fail("purchase signature mismatch");
        }
        JSONObject purchase = new JSONObject(signedData);
        if (!signedData.equals(BillingStandIn.issuedJson(purchase.optString("purchaseToken"))) || purchase.optInt("purchaseState", -1) != 0) {
            return fail("not a purchase of the store");
        }
        if (!purchase.optString("productId").equals(request.param("product_id"))) {
            return fail("product mismatch");
        }
        String orderId = request.param("provider_order_id");
        String cargo = request.param("through_cargo");
        if (!isEmpty(orderId)) {
            JSONObject order = orders.get(orderId);
            if (order == null || !order.optString("product_id").equals(request.param("product_id"))) {
                return fail("no such order");
            }
            cargo = order.optString("through_cargo");
        } else {
            orderId = "ORD" + orderCount.incrementAndGet();
        }
        JSONObject data = new JSONObject().put("provider_order_id", orderId).put("through_cargo", cargo == null ? "" : cargo);
        JSONObject reply = new JSONObject().put("status", 1).put("msg", "ok").put("data", data);
        if (delivered.putIfAbsent(purchase.optString("purchaseToken"), orderId) != null) {
            reply.put("reason", "repeated");
        }
        return Reply.json(reply);
    }

    /** BI upload: as RUM's, signed with the BI app key, or the single event's own key. */
    private static Reply biCollect(Exchange request) {
        String tag = String.valueOf(request.param("tag"));
        JSONObject bi = ContextConstantUtils.getConfig().optJSONObject("bi");
        String key = null;
        for (EventTag eventTag : EventTag.values()) {
            if (bi != null && tag.equals(bi.optString("appid") + eventTag.getTagSuffix())) {
                key = bi.optString("appkey");
            }
        }
        for (BiSingleEventName event : BiSingleEventName.values()) {
            if (tag.equals(event.getTag())) {
                key = event.getKey();
            }
        }
        if (key == null || !DeviceUtils.makeSignature(tag, request.param("timestamp"), key).equals(request.param("signature"))) {
            return new Reply(403, "forbidden");
        }
        int lines = request.body.isEmpty() ? 0 : request.body.split("\n").length;
        return String.valueOf(lines).equals(request.param("num")) ? new Reply(200, "ok " + lines) : new Reply(400, "bad num");
    }

    /** A short link: a new code that stands for the request's fields (payload, campaign, sender). */
    private static Reply createLink(Exchange request) throws Exception {
        if (!request.signed() || isEmpty(request.param("sender_id")) || isEmpty(request.param("game_id"))) {
            return fail("bad short link request");
        }
        StringBuilder code = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            code.append((char) ('a' + random.nextInt(26)));
        }
        links.put(code.toString(), new JSONObject(request.form));
        String host = request.headers.containsKey("Host") ? request.headers.get("Host") : "127.0.0.1";
        return ok(new JSONObject().put("shortlink", "http://" + host + "/deeplink/s/" + code));
    }

    /** The payload behind a link's code. */
    private static Reply linkParams(Exchange request) throws Exception {
        JSONObject link = links.get(String.valueOf(request.param("code")));
        if (!request.signed() || link == null) {
            return new Reply(404, "no such link");
        }
        JSONObject param = new JSONObject().put("payload", link.optString("payload"))
                .put("campaign", link.optString("campaign")).put("sender_id", link.optString("sender_id"));
        return Reply.json(new JSONObject().put("status", 1).put("type", "adjust").put("param", param));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

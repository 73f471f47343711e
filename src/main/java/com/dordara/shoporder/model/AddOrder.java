/*
 * Holds an order being placed, with buyer, delivery contact and line items, and turns it into the
 * JSON text the server receives.
 */
package com.dordara.shoporder.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrder {
    public static final String ORDER_SOURCE = "ANDROID";
    public String buyerName;
    public String address;
    public String phone;
    public String distName;
    public String distAddress;
    public String distPhone;
    public String distTime;
    public List<Detail> addOrderDetails = new ArrayList<>();
    public String orderSource = ORDER_SOURCE;

    /**
     * Numeric detail values are sent as strings: price 2.5f becomes "2.5", quantity 3f becomes
     * "3.0" and itemId 7 becomes "7". Detail.step is never written. A field left null is dropped
     * from the object, because org.json's put with a null value removes the key.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("buyerName", buyerName);
            jo.put("phone", phone);
            jo.put("address", address);
            jo.put("distName", distName);
            jo.put("distPhone", distPhone);
            jo.put("distAddress", distAddress);
            jo.put("distTime", distTime);
            jo.put("orderSource", orderSource);

            JSONArray detailArray = new JSONArray();
            for (Detail item : addOrderDetails) {
                JSONObject detailObject = new JSONObject();
                detailObject.put("unit", item.unit);
                detailObject.put("itemName", item.itemName);
                detailObject.put("price", String.valueOf(item.price));
                detailObject.put("quantity", String.valueOf(item.quantity));
                detailObject.put("itemId", String.valueOf(item.itemId));
                detailArray.put(detailObject);
            }

            jo.put("addOrderDetails", detailArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * One order line. quantity and price are floats, so the quantity can be fractional.
     */
    public static class Detail {
        public String unit;
        public String itemName;
        public float quantity;
        public float price;
        public float step;
        public int itemId;
    }
}

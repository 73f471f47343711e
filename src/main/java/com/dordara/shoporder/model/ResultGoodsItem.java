/*
 * Parses a paged goods-list response into a total count and a list of GoodsItem. Each row's price
 * and step arrive as strings and are read with Float.parseFloat. The picture path is prefixed with
 * Constants.HTTP_SERVER to make a full address. Any exception stops parsing silently: rows added
 * before the bad one stay, and total keeps whatever was last set. Calling parse again appends to
 * rows rather than replacing them.
 */
package com.dordara.shoporder.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dordara.shoporder.ApiServer.Constants;

public class ResultGoodsItem {
    private int total = 0;
    private List<GoodsItem> rows = new ArrayList<>();

    public void parse(String result_json) {
        try {
            JSONObject json = new JSONObject(result_json);
            total = json.getInt("total");
            JSONArray array = json.getJSONArray("rows");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                GoodsItem goodsItem = new GoodsItem();
                goodsItem.setId(item.getInt("id"));
                goodsItem.setName(item.getString("itemName"));
                goodsItem.setUnit(item.getString("unit"));
                goodsItem.setPrice(Float.parseFloat(item.getString("price")));
                goodsItem.setDescription(item.getString("description"));
                goodsItem.setState(item.getString("state"));
                goodsItem.setPicture(Constants.HTTP_SERVER + item.getString("picture"));
                goodsItem.setStep(Float.parseFloat(item.getString("step")));

                rows.add(goodsItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTotal() {
        return total;
    }

    public List<GoodsItem> getRows() {
        return rows;
    }
}

/*
 * Builds the URLs for the shop's HTTP API from one base address, which the system property
 * shoporder.server replaces when set. Each endpoint constant appends its query string to that
 * base.
 */
package com.dordara.shoporder.ApiServer;

public class Constants {
    public static final String HTTP_SERVER = System.getProperty("shoporder.server", "http://203.0.113.1/fruits/");
    public static final String SEARCH_RECORD_PHONE = HTTP_SERVER + "pulic.do?searchRecord&phone=";
    public static final String ADD_ORDER = HTTP_SERVER + "pulic.do?addOrder";
    public static final String ITEM_LIST = HTTP_SERVER + "pulic.do?itemList";
    public static final String UPDATE_APP = HTTP_SERVER + "appVersion.do?getAndriodVersion";

    /**
     * Appends paging as query parameters, so getItemUrl(10, 2) gives ITEM_LIST followed by
     * "&rows=10&pages=2".
     */
    public static String getItemUrl(int rows , int pages) {
        return ITEM_LIST + "&rows=" + rows + "&pages=" + pages;
    }

    public static String getSearchRecord(String phone) {
        return SEARCH_RECORD_PHONE + phone;
    }
}

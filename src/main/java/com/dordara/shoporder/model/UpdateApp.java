/*
 * Plain holder for a version number, download URL and remark text.
 */
package com.dordara.shoporder.model;

public class UpdateApp {
    public String versionNo;
    public String url;
    public String remark;
}

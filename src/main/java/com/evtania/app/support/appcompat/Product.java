/*
 * Two product tiers, each holding its list of codes.
 */
package com.evtania.app.support.appcompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Product {
  OFFICE_ENT("PDFSDK", "OFFICE_PRO", "WPS_PRO", "YOZO"),
  OFFICE_STARTUP("PDFSDK", "WPS");

  private List<String> codes = new ArrayList<>();

  Product(String... codes) {
    Collections.addAll(this.codes, codes);
  }

  /**
   * A case-insensitive match on "OFFICE_ENT", or any code containing "_PRO" (case-sensitive),
   * gives OFFICE_ENT; everything else, null included, gives OFFICE_STARTUP. Example: "WPS_PRO"
   * gives OFFICE_ENT, while "wps_pro" and "WPS" give OFFICE_STARTUP.
   */
  public static Product safeGet(String code) {
    if (OFFICE_ENT.name().equalsIgnoreCase(code)) {
      return OFFICE_ENT;
    } else if (code != null && code.contains("_PRO")) {
      return OFFICE_ENT;
    }
    return OFFICE_STARTUP;
  }

  public List<String> getCodes() {
    return codes;
  }
}

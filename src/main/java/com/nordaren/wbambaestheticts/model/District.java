/*
 * Plain holder pairing a district's id with its name. The getters return whatever the setters last
 * stored, null before any set, and neither value is checked.
 */
package com.nordaren.wbambaestheticts.model;

public class District {
    private String districtid;
    private String districtname;

    public String getDistrictid() {
        return districtid;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }
}

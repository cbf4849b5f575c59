// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry here serves: a county
// (district), as the caller builds it for AddressPicker.
package cn.qqtheme.framework.entity;

public class County extends Area {

    public County(String areaId, String areaName) {
        super(areaId, areaName);
    }
}

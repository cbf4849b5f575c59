// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry here serves: what a
// province, city and county have in common, an id and a name.
package cn.qqtheme.framework.entity;

public abstract class Area {

    private String areaId;
    private String areaName;

    public Area(String areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }

    public String getId() {
        return areaId;
    }

    public String getName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}

// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry here serves: a province /
// city / county picker dialog over the provinces the caller hands in, handing the picked ones to
// the listener (null for a level that has no entries).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final ArrayList<Province> provinces;
    private OnAddressPickListener listener;
    private int selectedProvince;
    private int selectedCity;
    private int selectedCounty;

    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        provinceWheel = newWheel();
        cityWheel = newWheel();
        countyWheel = newWheel();
        setItems(provinceWheel, provinces, selectedProvince);
        setItems(cityWheel, cities(provinceWheel.getValue()), selectedCity);
        setItems(countyWheel, counties(provinceWheel.getValue(), cityWheel.getValue()), selectedCounty);

        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setItems(cityWheel, cities(newVal), 0);
                setItems(countyWheel, counties(newVal, 0), 0);
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setItems(countyWheel, counties(provinceWheel.getValue(), newVal), 0);
            }
        });
        addWheel(row, provinceWheel);
        addWheel(row, cityWheel);
        addWheel(row, countyWheel);
    }

    @Override
    protected void onSubmit() {
        selectedProvince = provinceWheel.getValue();
        selectedCity = cityWheel.getValue();
        selectedCounty = countyWheel.getValue();
        Province province = item(provinces, selectedProvince);
        City city = item(cities(selectedProvince), selectedCity);
        County county = item(counties(selectedProvince, selectedCity), selectedCounty);
        if (listener != null) {
            listener.onAddressPicked(province, city, county);
        }
    }

    private List<City> cities(int provinceIndex) {
        Province p = item(provinces, provinceIndex);
        return p == null ? null : p.getCities();
    }

    private List<County> counties(int provinceIndex, int cityIndex) {
        City c = item(cities(provinceIndex), cityIndex);
        return c == null ? null : c.getCounties();
    }

    private static <T> T item(List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** Shows the names of areas on wheel (one blank row when there are none). */
    private static void setItems(NumberPicker wheel, List<? extends Area> areas, int value) {
        String[] names;
        if (areas == null || areas.isEmpty()) {
            names = new String[]{""};
        } else {
            names = new String[areas.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = areas.get(i).getName();
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(names.length - 1, value)));
    }
}

/*
 * Stand-in for Android-PickerView, for runs and tests here: the whole numbers min..max as wheel
 * items. getItem answers 0 outside the range; indexOf(n) is n - min.
 */
package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }

    @Override
    public int indexOf(Object o) {
        return (Integer) o - minValue;
    }
}

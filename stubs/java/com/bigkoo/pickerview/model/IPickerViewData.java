// Stand-in for Android-PickerView's model.IPickerViewData (not served): an item that gives its own wheel text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}

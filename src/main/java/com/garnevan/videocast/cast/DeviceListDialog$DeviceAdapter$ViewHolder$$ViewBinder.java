/*
 * Binds a device row's holder: it finds the required tv_device_name view in the source, casts it
 * to TextView and stores it in mTvName, and unbind clears that field so the holder drops the view.
 */
package com.garnevan.videocast.cast;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class DeviceListDialog$DeviceAdapter$ViewHolder$$ViewBinder<T extends DeviceListDialog.DeviceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.castView(finder.findRequiredView(source, R.id.tv_device_name, "field 'mTvName'"), R.id.tv_device_name, "field 'mTvName'");
        target.mTvName = (TextView) view;
    }

    public void unbind(T target) {
        target.mTvName = null;
    }

}

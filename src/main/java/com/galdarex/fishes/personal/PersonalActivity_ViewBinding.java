/*
 * Wires PersonalActivity's annotated fields and handlers to real views. The constructor looks up
 * each required view in the source tree, stores it into the activity's field, and installs
 * listeners that forward either the clicked row position or the clicked view to the activity's
 * methods. The four private View fields keep those views so that unbind can detach every listener
 * and clear the activity's fields, and unbind may run only once per binding.
 */
package com.galdarex.fishes.personal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class PersonalActivity_ViewBinding implements Unbinder {
  private PersonalActivity target;

  private View personalListView;

  private View useListView;

  private View deviceListView;

  private View view2;

  @UiThread
  public PersonalActivity_ViewBinding(PersonalActivity target) {
    // When only the activity is given, the whole window's decor view is searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalActivity_ViewBinding(final PersonalActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // findRequiredView throws if the id is absent, naming the field and method in the message;
    // castView then checks that the found view is a ListView.
    view = Utils.findRequiredView(source, R.id.m_personal_lv, "field 'mPersonalLv' and method 'OnPersonalItemClick'");
    target.mPersonalLv = Utils.castView(view, R.id.m_personal_lv, "field 'mPersonalLv'", ListView.class);
    personalListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the row position p2 is passed on; the parent, the row view and the row id are
        // dropped.
        target.OnPersonalItemClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_use_lv, "field 'mUseLv' and method 'OnUseItemClick'");
    target.mUseLv = Utils.castView(view, R.id.m_use_lv, "field 'mUseLv'", ListView.class);
    useListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.OnUseItemClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_device_lv, "field 'mDeviceLv' and method 'OnDeviceItemClick'");
    target.mDeviceLv = Utils.castView(view, R.id.m_device_lv, "field 'mDeviceLv'", ListView.class);
    deviceListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.OnDeviceItemClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    view2 = view;
    // The debouncing listener drops a click that follows another too closely before it reaches
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalActivity target = this.target;
    // A second unbind finds target null and throws, because the field is cleared on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mPersonalLv = null;
    target.mUseLv = null;
    target.mDeviceLv = null;

    ((AdapterView<?>) personalListView).setOnItemClickListener(null);
    personalListView = null;
    ((AdapterView<?>) useListView).setOnItemClickListener(null);
    useListView = null;
    ((AdapterView<?>) deviceListView).setOnItemClickListener(null);
    deviceListView = null;
    view2.setOnClickListener(null);
    view2 = null;
  }
}

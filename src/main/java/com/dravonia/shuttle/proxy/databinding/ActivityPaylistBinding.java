// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ActivityPaylistBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout flBack;
  public final RecyclerView rlList;
  public final Button btPay;

  private ActivityPaylistBinding(LinearLayout rootView, FrameLayout flBack, RecyclerView rlList, Button btPay) {
    this.rootView = rootView;
    this.flBack = flBack;
    this.rlList = rlList;
    this.btPay = btPay;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPaylistBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPaylistBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_paylist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPaylistBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.flBack;
      FrameLayout flBack = rootView.findViewById(id);
      if (flBack == null) {
        break missingId;
      }
      id = R.id.rlList;
      RecyclerView rlList = rootView.findViewById(id);
      if (rlList == null) {
        break missingId;
      }
      id = R.id.btPay;
      Button btPay = rootView.findViewById(id);
      if (btPay == null) {
        break missingId;
      }
      return new ActivityPaylistBinding((LinearLayout) rootView, flBack, rlList, btPay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

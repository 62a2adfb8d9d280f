// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ActivityPaysuccessBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout flBack;
  public final TextView tvPaydes;
  public final Button btOk;

  private ActivityPaysuccessBinding(LinearLayout rootView, FrameLayout flBack, TextView tvPaydes, Button btOk) {
    this.rootView = rootView;
    this.flBack = flBack;
    this.tvPaydes = tvPaydes;
    this.btOk = btOk;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPaysuccessBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPaysuccessBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_paysuccess, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPaysuccessBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.flBack;
      FrameLayout flBack = rootView.findViewById(id);
      if (flBack == null) {
        break missingId;
      }
      id = R.id.tvPaydes;
      TextView tvPaydes = rootView.findViewById(id);
      if (tvPaydes == null) {
        break missingId;
      }
      id = R.id.btOk;
      Button btOk = rootView.findViewById(id);
      if (btOk == null) {
        break missingId;
      }
      return new ActivityPaysuccessBinding((LinearLayout) rootView, flBack, tvPaydes, btOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ActivityAboutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout flBack;
  public final TextView tvCode;
  public final LinearLayout llTiaokuan;
  public final LinearLayout llYinsi;

  private ActivityAboutBinding(LinearLayout rootView, FrameLayout flBack, TextView tvCode, LinearLayout llTiaokuan, LinearLayout llYinsi) {
    this.rootView = rootView;
    this.flBack = flBack;
    this.tvCode = tvCode;
    this.llTiaokuan = llTiaokuan;
    this.llYinsi = llYinsi;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAboutBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.flBack;
      FrameLayout flBack = rootView.findViewById(id);
      if (flBack == null) {
        break missingId;
      }
      id = R.id.tvCode;
      TextView tvCode = rootView.findViewById(id);
      if (tvCode == null) {
        break missingId;
      }
      id = R.id.llTiaokuan;
      LinearLayout llTiaokuan = rootView.findViewById(id);
      if (llTiaokuan == null) {
        break missingId;
      }
      id = R.id.llYinsi;
      LinearLayout llYinsi = rootView.findViewById(id);
      if (llYinsi == null) {
        break missingId;
      }
      return new ActivityAboutBinding((LinearLayout) rootView, flBack, tvCode, llTiaokuan, llYinsi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

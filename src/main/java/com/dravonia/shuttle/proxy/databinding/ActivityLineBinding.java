// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ActivityLineBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout flBack;
  public final TextView tvCountryName;
  public final ImageView ivRight;
  public final RecyclerView lineList;

  private ActivityLineBinding(LinearLayout rootView, FrameLayout flBack, TextView tvCountryName, ImageView ivRight, RecyclerView lineList) {
    this.rootView = rootView;
    this.flBack = flBack;
    this.tvCountryName = tvCountryName;
    this.ivRight = ivRight;
    this.lineList = lineList;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityLineBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityLineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLineBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.flBack;
      FrameLayout flBack = rootView.findViewById(id);
      if (flBack == null) {
        break missingId;
      }
      id = R.id.tvCountryName;
      TextView tvCountryName = rootView.findViewById(id);
      if (tvCountryName == null) {
        break missingId;
      }
      id = R.id.ivRight;
      ImageView ivRight = rootView.findViewById(id);
      if (ivRight == null) {
        break missingId;
      }
      id = R.id.lineList;
      RecyclerView lineList = rootView.findViewById(id);
      if (lineList == null) {
        break missingId;
      }
      return new ActivityLineBinding((LinearLayout) rootView, flBack, tvCountryName, ivRight, lineList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

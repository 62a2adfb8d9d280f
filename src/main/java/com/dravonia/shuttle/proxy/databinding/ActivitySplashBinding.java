// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ActivitySplashBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView tvCode;

  private ActivitySplashBinding(LinearLayout rootView, TextView tvCode) {
    this.rootView = rootView;
    this.tvCode = tvCode;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySplashBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tvCode;
      TextView tvCode = rootView.findViewById(id);
      if (tvCode == null) {
        break missingId;
      }
      return new ActivitySplashBinding((LinearLayout) rootView, tvCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ItemLineBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivSelect;
  public final TextView tvName;
  public final ImageView ivFree;
  public final ImageView ivRight;

  private ItemLineBinding(LinearLayout rootView, ImageView ivSelect, TextView tvName, ImageView ivFree, ImageView ivRight) {
    this.rootView = rootView;
    this.ivSelect = ivSelect;
    this.tvName = tvName;
    this.ivFree = ivFree;
    this.ivRight = ivRight;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemLineBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemLineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemLineBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.ivSelect;
      ImageView ivSelect = rootView.findViewById(id);
      if (ivSelect == null) {
        break missingId;
      }
      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }
      id = R.id.ivFree;
      ImageView ivFree = rootView.findViewById(id);
      if (ivFree == null) {
        break missingId;
      }
      id = R.id.ivRight;
      ImageView ivRight = rootView.findViewById(id);
      if (ivRight == null) {
        break missingId;
      }
      return new ItemLineBinding((LinearLayout) rootView, ivSelect, tvName, ivFree, ivRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

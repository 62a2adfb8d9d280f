// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ItemPackBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final RelativeLayout rlItemPack;
  public final ImageView ivChack;
  public final TextView tvTop;
  public final TextView tvRight;

  private ItemPackBinding(RelativeLayout rootView, RelativeLayout rlItemPack, ImageView ivChack, TextView tvTop, TextView tvRight) {
    this.rootView = rootView;
    this.rlItemPack = rlItemPack;
    this.ivChack = ivChack;
    this.tvTop = tvTop;
    this.tvRight = tvRight;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemPackBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemPackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemPackBinding bind(View rootView) {
    int id;
    missingId: {
      RelativeLayout rlItemPack = (RelativeLayout) rootView;
      id = R.id.ivChack;
      ImageView ivChack = rootView.findViewById(id);
      if (ivChack == null) {
        break missingId;
      }
      id = R.id.tvTop;
      TextView tvTop = rootView.findViewById(id);
      if (tvTop == null) {
        break missingId;
      }
      id = R.id.tvRight;
      TextView tvRight = rootView.findViewById(id);
      if (tvRight == null) {
        break missingId;
      }
      return new ItemPackBinding((RelativeLayout) rootView, rlItemPack, ivChack, tvTop, tvRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

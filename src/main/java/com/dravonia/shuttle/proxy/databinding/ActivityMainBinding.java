// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;
import com.dravonia.shuttle.proxy.utils.CustomSwitch;
import com.dravonia.shuttle.proxy.utils.ProgressView;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  private final DrawerLayout rootView;

  public final DrawerLayout drawerLayout;
  public final ImageView ivMenu;
  public final TextView tvUsername;
  public final TextView tvUsertime;
  public final TextView tvCountdown;
  public final LinearLayout llSelectCity;
  public final TextView tvCountry;
  public final FrameLayout flSw;
  public final CustomSwitch sbCode;
  public final ImageView ivRight;
  public final ProgressView progressbar;
  public final MaterialButton buttonGet;
  public final TextView tvLeft;
  public final TextView chongzhijilu;
  public final TextView tvLeft1;
  public final TextView tvLeft2;
  public final TextView tvLeft3;
  public final TextView tvLeftshare;
  public final TextView rlKefu;
  public final TextView tvLeft4;

  private ActivityMainBinding(DrawerLayout rootView, DrawerLayout drawerLayout, ImageView ivMenu, TextView tvUsername, TextView tvUsertime, TextView tvCountdown, LinearLayout llSelectCity, TextView tvCountry, FrameLayout flSw, CustomSwitch sbCode, ImageView ivRight, ProgressView progressbar, MaterialButton buttonGet, TextView tvLeft, TextView chongzhijilu, TextView tvLeft1, TextView tvLeft2, TextView tvLeft3, TextView tvLeftshare, TextView rlKefu, TextView tvLeft4) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.ivMenu = ivMenu;
    this.tvUsername = tvUsername;
    this.tvUsertime = tvUsertime;
    this.tvCountdown = tvCountdown;
    this.llSelectCity = llSelectCity;
    this.tvCountry = tvCountry;
    this.flSw = flSw;
    this.sbCode = sbCode;
    this.ivRight = ivRight;
    this.progressbar = progressbar;
    this.buttonGet = buttonGet;
    this.tvLeft = tvLeft;
    this.chongzhijilu = chongzhijilu;
    this.tvLeft1 = tvLeft1;
    this.tvLeft2 = tvLeft2;
    this.tvLeft3 = tvLeft3;
    this.tvLeftshare = tvLeftshare;
    this.rlKefu = rlKefu;
    this.tvLeft4 = tvLeft4;
  }

  @Override
  public DrawerLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    int id;
    missingId: {
      DrawerLayout drawerLayout = (DrawerLayout) rootView;
      id = R.id.ivMenu;
      ImageView ivMenu = rootView.findViewById(id);
      if (ivMenu == null) {
        break missingId;
      }
      id = R.id.tvUsername;
      TextView tvUsername = rootView.findViewById(id);
      if (tvUsername == null) {
        break missingId;
      }
      id = R.id.tvUsertime;
      TextView tvUsertime = rootView.findViewById(id);
      if (tvUsertime == null) {
        break missingId;
      }
      id = R.id.tvCountdown;
      TextView tvCountdown = rootView.findViewById(id);
      if (tvCountdown == null) {
        break missingId;
      }
      id = R.id.llSelectCity;
      LinearLayout llSelectCity = rootView.findViewById(id);
      if (llSelectCity == null) {
        break missingId;
      }
      id = R.id.tvCountry;
      TextView tvCountry = rootView.findViewById(id);
      if (tvCountry == null) {
        break missingId;
      }
      id = R.id.flSw;
      FrameLayout flSw = rootView.findViewById(id);
      if (flSw == null) {
        break missingId;
      }
      id = R.id.sbCode;
      CustomSwitch sbCode = rootView.findViewById(id);
      if (sbCode == null) {
        break missingId;
      }
      id = R.id.ivRight;
      ImageView ivRight = rootView.findViewById(id);
      if (ivRight == null) {
        break missingId;
      }
      id = R.id.progressbar;
      ProgressView progressbar = rootView.findViewById(id);
      if (progressbar == null) {
        break missingId;
      }
      id = R.id.buttonGet;
      MaterialButton buttonGet = rootView.findViewById(id);
      if (buttonGet == null) {
        break missingId;
      }
      id = R.id.tvLeft;
      TextView tvLeft = rootView.findViewById(id);
      if (tvLeft == null) {
        break missingId;
      }
      id = R.id.chongzhijilu;
      TextView chongzhijilu = rootView.findViewById(id);
      if (chongzhijilu == null) {
        break missingId;
      }
      id = R.id.tvLeft1;
      TextView tvLeft1 = rootView.findViewById(id);
      if (tvLeft1 == null) {
        break missingId;
      }
      id = R.id.tvLeft2;
      TextView tvLeft2 = rootView.findViewById(id);
      if (tvLeft2 == null) {
        break missingId;
      }
      id = R.id.tvLeft3;
      TextView tvLeft3 = rootView.findViewById(id);
      if (tvLeft3 == null) {
        break missingId;
      }
      id = R.id.tvLeftshare;
      TextView tvLeftshare = rootView.findViewById(id);
      if (tvLeftshare == null) {
        break missingId;
      }
      id = R.id.rlKefu;
      TextView rlKefu = rootView.findViewById(id);
      if (rlKefu == null) {
        break missingId;
      }
      id = R.id.tvLeft4;
      TextView tvLeft4 = rootView.findViewById(id);
      if (tvLeft4 == null) {
        break missingId;
      }
      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, ivMenu, tvUsername, tvUsertime, tvCountdown, llSelectCity, tvCountry, flSw, sbCode, ivRight, progressbar, buttonGet, tvLeft, chongzhijilu, tvLeft1, tvLeft2, tvLeft3, tvLeftshare, rlKefu, tvLeft4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

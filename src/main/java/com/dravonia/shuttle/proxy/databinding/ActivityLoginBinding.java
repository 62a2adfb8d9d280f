// Written as the view binding generator writes it. Do not edit by hand.
package com.dravonia.shuttle.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dravonia.shuttle.proxy.R;

public final class ActivityLoginBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout flBack;
  public final TextView tvTitle;
  public final EditText etAccount;
  public final ImageView ivClearAccount;
  public final EditText etPassword;
  public final ImageView ivClearPassword;
  public final RelativeLayout rlPasswordTry;
  public final EditText etPasswordTry;
  public final ImageView ivClearPasswordTry;
  public final Button btLogin;
  public final LinearLayout llReg;
  public final TextView tvDes;
  public final TextView tvRegistertv;

  private ActivityLoginBinding(LinearLayout rootView, FrameLayout flBack, TextView tvTitle, EditText etAccount, ImageView ivClearAccount, EditText etPassword, ImageView ivClearPassword, RelativeLayout rlPasswordTry, EditText etPasswordTry, ImageView ivClearPasswordTry, Button btLogin, LinearLayout llReg, TextView tvDes, TextView tvRegistertv) {
    this.rootView = rootView;
    this.flBack = flBack;
    this.tvTitle = tvTitle;
    this.etAccount = etAccount;
    this.ivClearAccount = ivClearAccount;
    this.etPassword = etPassword;
    this.ivClearPassword = ivClearPassword;
    this.rlPasswordTry = rlPasswordTry;
    this.etPasswordTry = etPasswordTry;
    this.ivClearPasswordTry = ivClearPasswordTry;
    this.btLogin = btLogin;
    this.llReg = llReg;
    this.tvDes = tvDes;
    this.tvRegistertv = tvRegistertv;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLoginBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.flBack;
      FrameLayout flBack = rootView.findViewById(id);
      if (flBack == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.etAccount;
      EditText etAccount = rootView.findViewById(id);
      if (etAccount == null) {
        break missingId;
      }
      id = R.id.ivClearAccount;
      ImageView ivClearAccount = rootView.findViewById(id);
      if (ivClearAccount == null) {
        break missingId;
      }
      id = R.id.etPassword;
      EditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }
      id = R.id.ivClearPassword;
      ImageView ivClearPassword = rootView.findViewById(id);
      if (ivClearPassword == null) {
        break missingId;
      }
      id = R.id.rlPasswordTry;
      RelativeLayout rlPasswordTry = rootView.findViewById(id);
      if (rlPasswordTry == null) {
        break missingId;
      }
      id = R.id.etPasswordTry;
      EditText etPasswordTry = rootView.findViewById(id);
      if (etPasswordTry == null) {
        break missingId;
      }
      id = R.id.ivClearPasswordTry;
      ImageView ivClearPasswordTry = rootView.findViewById(id);
      if (ivClearPasswordTry == null) {
        break missingId;
      }
      id = R.id.btLogin;
      Button btLogin = rootView.findViewById(id);
      if (btLogin == null) {
        break missingId;
      }
      id = R.id.llReg;
      LinearLayout llReg = rootView.findViewById(id);
      if (llReg == null) {
        break missingId;
      }
      id = R.id.tvDes;
      TextView tvDes = rootView.findViewById(id);
      if (tvDes == null) {
        break missingId;
      }
      id = R.id.tvRegistertv;
      TextView tvRegistertv = rootView.findViewById(id);
      if (tvRegistertv == null) {
        break missingId;
      }
      return new ActivityLoginBinding((LinearLayout) rootView, flBack, tvTitle, etAccount, ivClearAccount, etPassword, ivClearPassword, rlPasswordTry, etPasswordTry, ivClearPasswordTry, btLogin, llReg, tvDes, tvRegistertv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

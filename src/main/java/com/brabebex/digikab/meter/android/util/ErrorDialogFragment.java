package com.brabebex.digikab.meter.android.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment
{
  private Dialog dialog = null;

  public void setDialog(Dialog errorDialog) {
    this.dialog = errorDialog;
  }

  /**
   * setDialog must be called before show, or this returns null.
   */
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return this.dialog;
  }
}

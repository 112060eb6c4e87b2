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
   * setDialog must be called before show. A fragment the system recreates, after a rotation for
   * example, has no dialog: it closes itself, and the screen's Play services check shows a new one.
   */
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    if (this.dialog == null) {
      setShowsDialog(false);
      dismiss();
    }
    return this.dialog;
  }
}

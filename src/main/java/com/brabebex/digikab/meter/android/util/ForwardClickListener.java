/*
 * Passes each click, with its dialog and button index, unchanged to the wrapped listener. A null
 * wrapped listener throws NullPointerException only when clicked.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

final class ForwardClickListener implements DialogInterface.OnClickListener {

  final DialogInterface.OnClickListener listener;

  ForwardClickListener(DialogInterface.OnClickListener listener){
	  this.listener = listener;
  }

@Override
public void onClick(DialogInterface dialog, int which) {
	listener.onClick(dialog, which);
}

}

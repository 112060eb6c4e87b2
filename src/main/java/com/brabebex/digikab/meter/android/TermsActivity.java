/*
 * Shows a full-screen terms screen with the user name and password passed in the launching intent.
 * It renders the terms and privacy strings as clickable HTML and hands acceptance to a
 * TermsAcceptClickListener. onCreate sets the fullscreen mode by API level, hides the action bar
 * and inflates the layout before calling setupViews, whose findViewById calls need that layout in
 * place. When the extras carry no password, the heading switches to a first-time-user message and
 * the password row is hidden.
 */
package com.brabebex.digikab.meter.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TermsActivity extends ActionBarActivity{

	private String userName;
	private Button submitButton;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Below Jelly Bean the window fullscreen flag is used, and from Jelly Bean on the
			// decor view's system UI flag is used; the first two branches set the same flag.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				            WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB 
			        && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
			
			//hide title bar
			getSupportActionBar().hide();
			
			setContentView(R.layout.terms);

			setupViews();
			
		}
		
		private void setupViews() {
			ImageView backgroundImage = (ImageView) findViewById(R.id.background_logo);

			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
													// setAlpha(float) is only available in API version 11 or later		
				backgroundImage.setAlpha(125);    // takes an integer from 0 to 255 where 0 is transparent
												  // and 255 is opaque
			}else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				backgroundImage.setAlpha(0.5f);		// takes a float from 0 to 1 where 0 is transparent
												// and 1 is opaque
			}
						
						
			Bundle extras = null;
			String token = "";
			// userName and token are read from the extras "userName" and "password". With no
			// intent or no extras, userName stays null and token keeps its initial value.
			if (getIntent() != null){
				extras = getIntent().getExtras();
				if (extras != null){ 
					userName = extras.getString("userName");
					token = extras.getString("password");
	    		}
			}
				
			TextView heading = (TextView) findViewById(R.id.heading);	
			TextView paswordlabel = (TextView) findViewById(R.id.password_label);			
			TextView password = (TextView) findViewById(R.id.password);			
			TextView username = (TextView) findViewById(R.id.username);
			
			username.setText(userName);
			
			// A null token means the extras had no "password" entry. This is treated as a
			// first-time user: the heading changes and both password views are hidden.
			if (token == null) {
				heading.setText ("First time user");
				paswordlabel.setVisibility(View.GONE);
				password.setVisibility(View.GONE);
			}else {
				password.setText(token);
			}
			
			
			String termsText = getString(R.string.terms);
			TextView terms = (TextView) findViewById(R.id.terms);
			terms.setClickable(true);
			// LinkMovementMethod makes links inside the HTML-rendered text respond to taps;
			// without it they would display but do nothing.
			terms.setMovementMethod(LinkMovementMethod.getInstance());
			terms.setText(Html.fromHtml(termsText));
			
			String privacyText = getString(R.string.privacy);
			TextView privacy = (TextView) findViewById(R.id.privacy);
			privacy.setClickable(true);
			privacy.setMovementMethod(LinkMovementMethod.getInstance());
			privacy.setText(Html.fromHtml(privacyText));
			
			submitButton = (Button) findViewById(R.id.submit_btn);
			submitButton.setOnClickListener(new TermsAcceptClickListener(this));

		}
	   
}

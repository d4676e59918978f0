/*
 * Shows the day's seven prayer, sunrise and sunset times in an animated list, with times read from
 * Utilities. Tapping a prayer row picks how its adhan is signalled, and long-pressing it shifts
 * its time by a number of minutes. onCreate fills mPrayerList through initialize, binds it to a
 * PrayerListAdapter and attaches the row listeners. Both dialogs write their result through
 * Utilities and then refresh the list; the adjustment path rebuilds the list and the adapter. The
 * options menu opens settings, help, exit, or a share dialog that turns the list into text and
 * sends it to a chosen app.
 */
package com.renravan.prayertime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renravan.prayertime.misc.Prayer;
import com.renravan.prayertime.misc.PrayerListAdapter;
import com.renravan.prayertime.misc.Utilities;
import com.renravan.prayertime.settings.PrayerSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PrayerTimeActivity extends Activity {
	ListView mPrayerLV;
	/**
	 * Holds the seven rows in the fixed order Fajr, Sunrise, Zuhr, Asr, Magrib, Sunset, Isha.
	 * getPrayerTimesAsString reads them by index 0 to 6, so the order of the add calls in
	 * initialize must stay in step with it.
	 */
	ArrayList<Prayer> mPrayerList;
	PrayerListAdapter prayerAdapter = null;
	/**
	 * Refers to the activity itself, so code inside the anonymous listeners can reach a Context
	 * where "this" would mean the listener.
	 */
	private Context mContext=this;
	/**
	 * Appears in the help dialog title and in the name of the first-run marker file, so a new
	 * value makes the help appear once more.
	 */
	public static String VERSION="5.4";
	static int PREFERENCES_GROUP_ID=0;
	/**
	 * Item ids given to menu.add in onCreateOptionsMenu and matched again in
	 * onOptionsItemSelected.
	 */
	static final  int SETTINGS_OPTION=1,ABOUT_OPTION=2,EXIT_OPTION=3,SHARE_OPTION=4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform only accepts window features requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mPrayerList = new ArrayList<Prayer>();
		
		// Runs before the adapter is built, so the adapter starts with all seven rows.
		this.initialize();
		mPrayerLV = (ListView) this.findViewById(R.id.prayerLV);
		prayerAdapter = new PrayerListAdapter(this, R.layout.prayer_row,
				mPrayerList);
		mPrayerLV.setAdapter(prayerAdapter);
		// fade in the rows while sliding them down from above
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        // The fade takes 50 ms while the slide takes 500 ms, so each row is fully visible almost
        // at once and then finishes dropping into place.
        animation.setDuration(50);
        set.addAnimation(animation);

        // Starts each row one full row height above its slot (-1.0 relative to itself) and moves
        // it down to its normal place.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(500);
        set.addAnimation(animation);
        //very important step to animate from up to down
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        // The 0.5 delay staggers each row's start by half an animation length, so the rows drop in
        // one after another instead of together.
        mPrayerLV.setLayoutAnimation(controller);
		
		
		mPrayerLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
				
				TextView tv=(TextView)v.findViewById(R.id.prayerTV);
				// The row is identified by the text it shows, not by its index, so that text must
				// match the names used in the "adhan" setting keys.
				final String prayer=""+tv.getText();
				if(prayer.equalsIgnoreCase("Sunrise") || prayer.equalsIgnoreCase("Sunset")){
					//no adhan for sunrise and sunset
				}else{
					show_AdhanStyleSelection(""+tv.getText());
				}
				
			}
			
		});
		
		/***
		 * 
		 * Allows to configure the adjustment time for the particular prayer time
		 */
		mPrayerLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {
				TextView tv=(TextView)v.findViewById(R.id.prayerTV);
				final String prayer=""+tv.getText();
				if(prayer.equalsIgnoreCase("Sunrise") || prayer.equalsIgnoreCase("Sunset") ){
					//prayer time adjustment not required for sunrise and sunset
				}else{
					displayAdjustmentDialog(""+tv.getText());
				}
				// Returning true consumes the long press, so the short-click listener does not
				// also open the adhan mode dialog.
				return true;
			}
			
		});
		
		// May open the help dialog on top of the list when no marker file exists yet for this
		// VERSION.
		this.isFirstTime();
		// With the notification setting "Always", a status notification for the stored current
		// prayer is posted at every launch.
		if(Utilities.getNotificationSetting(this).equalsIgnoreCase("Always")){
			Utilities.show_notification(this, Utilities.getCurrentPrayer(this));
		}
		TextView mWebsiteTV=(TextView)this.findViewById(R.id.websiteTV);
		
		//invoke the browser to open up the app website
		mWebsiteTV.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				try{
					Uri uri = Uri.parse("http://" + getString(R.string.www_renravan_com));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Returning false leaves the touch event unconsumed by this listener.
				return false;
			}
		});
	}
	@Override
	public void onPause(){
		// Because the activity finishes on every pause, each return to the screen runs onCreate
		// again and rebuilds the list from the stored times.
		this.finish();
		super.onPause();
	}
	/**shows the help once per version, marked by a file in the application private data dir*/
	private void isFirstTime(){
		try{
			// The marker lives in app-private storage and its name includes VERSION, for example
			// "first_5.4". That is how help appears once per version.
			File temp=new File(this.getFilesDir().getAbsolutePath()+"/first_"+VERSION);
			if(!temp.exists()){
				try{
					// A failure to create the marker is ignored. Help still shows now, and will
					// show again at the next launch.
					temp.createNewFile();
					
				}catch(Exception ex){
					
				}
				this.displayHelp();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * create a prayer list so that it can be displayed as a listview
	 */
	private void initialize(){
		// Clearing first matters because the adjustment dialog calls this again; without it the
		// rows would be appended a second time.
		mPrayerList.clear();
		Prayer mFajr,mSunrise,mZuhr,mAsr,mMagrib,mSunset,mIsha;
		mFajr=new Prayer(false,"Fajr",Utilities.getPrayerTimes(this,"Fajr"));
		mSunrise=new Prayer(false,"Sunrise",Utilities.getPrayerTimes(this,"Sunrise"));
		mZuhr=new Prayer(false,"Zuhr",Utilities.getPrayerTimes(this,"Zuhr"));
		mMagrib=new Prayer(false,"Magrib",Utilities.getPrayerTimes(this,"Magrib"));
		mSunset=new Prayer(false,"Sunset",Utilities.getPrayerTimes(this,"Sunset"));
		mAsr=new Prayer(false,"Asr",Utilities.getPrayerTimes(this,"Asr"));
		mIsha=new Prayer(false,"Isha",Utilities.getPrayerTimes(this,"Isha"));
		
		mPrayerList.add(mFajr);
		mPrayerList.add(mSunrise);
		mPrayerList.add(mZuhr);
		mPrayerList.add(mAsr);
		mPrayerList.add(mMagrib);
		mPrayerList.add(mSunset);
		mPrayerList.add(mIsha);
		
		// An empty stored current prayer defaults to Isha, so the notification code always has a
		// prayer name to read.
		if(Utilities.getCurrentPrayer(this).equalsIgnoreCase(""))
			Utilities.saveCurrentPrayer(this,"Isha");
		// Sunrise and Sunset are forced to silent on every call, which matches the row listeners
		// that never offer them a mode dialog.
		Utilities.saveSettings(mContext,"adhanSunrise", "silent");
		Utilities.saveSettings(mContext,"adhanSunset", "silent");
	}
	private void show_AdhanStyleSelection(final String prayer){
		// The chosen index selects one of these words, and the word itself is stored under "adhan"
		// plus the prayer name; choosing "beep" for Fajr stores adhanFajr = beep.
		final CharSequence[] prayerTimeStyle = {"adhan","vibrate","beep","silent"};
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Adhan Mode for "+prayer);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
			}
			
		});
		
		//display all adhan styles
		builder.setItems(prayerTimeStyle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				//savesettings
				dialog.dismiss();
				if(4==item){
					//cancel
				}else{
		    		Utilities.saveSettings(mContext,"adhan"+prayer,""+prayerTimeStyle[item]);
		    		// Redraws the rows after the mode is saved, so the list reflects the new
		    		// setting.
		    		prayerAdapter.notifyDataSetChanged();
				}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/****
	 * credits and help options
	 */
	public void show_about() {
		// Builds a plain-text version of the help and shows it with the version in an AlertDialog;
		// the menu's Help entry uses displayHelp instead.
		final String about="Please configure your settings before use."
				+"Use Menu-Settings."
				+"\n\n1) Select your location. "
				+"The app automatically detects your location as obtained from GPS or cell network. "
				+"If location is not accurate, please run google map with GPS enabled to get you current location and then run the app again.\nChoose manual if you want to set the location yourself.\n\n2) Select desired calculation method and Asr method.\n\n3)" 
				+ " Select 'Adjustment in minutes' to offset the prayer times. Enter negative values to offset back and positive values to offset forward\n\n"+
				"4) Select Notifications settings - for notifications in the status bar :-Always show notification, Only during adhan and never show notifications\n\n"+
				"5) Click on a prayer to set the adhan mode. adhan modes available :- silent,beep,vibrate and adhan.\n\n" +
				"6) Shake the phone horizontally to pause adhan";
		AlertDialog alertDialog= new AlertDialog.Builder(PrayerTimeActivity.this).create();
        alertDialog.setTitle("Prayer Time v"+VERSION);
        alertDialog.setMessage("Developed By: \n\tSam Carter\n\tdeveloper@mail.example\n\n"+about);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            	  
              }
        });
        alertDialog.show();
	}
	

	private void displayShareChoices() {
		// Indices 0 to 4 map to SMS, Email, Gmail, Facebook and Twitter. The listener below tests
		// them in a different order, but each index reaches its matching share method.
		final CharSequence[] options ={"SMS","Email","Gmail","Facebook","Twitter"};
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share PrayerTimes via ");
			
			//display lists
			builder.setItems(options, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(item==0){
			    		sharePrayerTimesSMS();
			    	}else if(1==item){
			    		sharePrayerTimesEmail();
			    	}else if(3==item){
				    	sharePrayerTimesFacebook();
				    } else if(4==item){
				    	sharePrayerTimeTwitter();
				    } else if(2==item){
				    	sharePrayerTimeGmail();
				    }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/**
		 * Relies on mPrayerList holding the seven rows in initialize's order, since each line
		 * hard-codes both the label and the index.
		 */
		private String getPrayerTimesAsString(){
			String prayerTimes="PrayerTimes\n\n";
	    	//display prayer time
	    	prayerTimes+="Fajr : "+mPrayerList.get(0).getPrayertime()+"\n";
	    	prayerTimes+="Sunrise : "+mPrayerList.get(1).getPrayertime()+"\n";
	    	prayerTimes+="Zuhr : "+mPrayerList.get(2).getPrayertime()+"\n";
	    	prayerTimes+="Asr : "+mPrayerList.get(3).getPrayertime()+"\n";
	    	prayerTimes+="Magrib : "+mPrayerList.get(4).getPrayertime()+"\n";
	    	prayerTimes+="Sunset : "+mPrayerList.get(5).getPrayertime()+"\n";
	    	prayerTimes+="Isha : "+mPrayerList.get(6).getPrayertime()+"\n";
	    	prayerTimes+="\n";
	    	prayerTimes+="sent via RenraVan app\n";
	    	prayerTimes+="www.salahclock.example\n";		
	    	return prayerTimes;
		}
		
		
		/**
		 * Asks the package manager for every activity that accepts a plain-text ACTION_SEND and
		 * picks the first one whose class name contains "gmail". The intent is then pinned to that
		 * component and started; if none matches, a toast reports it.
		 */
		private void sharePrayerTimeGmail() {
			String prayerTimes=this.getPrayerTimesAsString();
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, prayerTimes);
	    	    			
			final PackageManager pm = getPackageManager();
			final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).toLowerCase().contains("gmail")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					// Launches the target as a new task, or brings its existing task forward,
					// instead of stacking it on this activity.
					shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					shareIntent.setComponent(name);
					startActivity(shareIntent);
					return;
				}
			}
			
        	Toast.makeText(this, R.string.unable_to_share_via_gmail, Toast.LENGTH_SHORT).show();
	
		}
		
		/**
		 * Works like the Gmail path, but requires an exact, case-insensitive match on one activity
		 * class name instead of a substring.
		 */
		private void sharePrayerTimeTwitter() {
			String prayerTimes=this.getPrayerTimesAsString();
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        	shareIntent.setType("text/plain");
        	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, prayerTimes);
        	    			
			final PackageManager pm = getPackageManager();
			final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			for (final ResolveInfo app : activityList) {
				if ("com.twitter.android.PostActivity".equalsIgnoreCase(app.activityInfo.name)) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					shareIntent.setComponent(name);
					startActivity(shareIntent);
					return;
				}
			}
        	Toast.makeText(this, R.string.no_twitter_clients_found, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Does not pick a target app. The system chooser titled "Share using" lists the matching
		 * apps and lets the user choose.
		 */
		private void sharePrayerTimesEmail() {
			String prayerTimes=this.getPrayerTimesAsString();
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        shareIntent.setType("plain/text");
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, prayerTimes);
	        startActivity(Intent.createChooser(shareIntent,"Share using"));
		}

		/**
		 * Works like the Gmail path: the first activity whose class name contains "facebook"
		 * receives the text; if none is found, a toast reports it.
		 */
		private void sharePrayerTimesFacebook() {
			String prayerTimes=this.getPrayerTimesAsString();
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        	shareIntent.setType("text/plain");
        	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, prayerTimes);
        	
			final PackageManager pm = getPackageManager();
			final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).toLowerCase().contains("facebook")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					shareIntent.setComponent(name);
					startActivity(shareIntent);
					return;
				}
			}
        	Toast.makeText(this, R.string.no_facebook_clients_found, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Opens the messaging app through ACTION_VIEW with the mms-sms directory type, placing the
		 * prayer text in the message body through the sms_body extra.
		 */
		private void sharePrayerTimesSMS() {
			
			String prayerTimes=this.getPrayerTimesAsString();
			Intent sendIntent=new Intent(android.content.Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", prayerTimes); 
			sendIntent.setType( "vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// All items share one group and order 0, so they appear in the order added: Settings,
		// Share, Help, Exit.
		menu.add(PREFERENCES_GROUP_ID,SETTINGS_OPTION, 0, "Settings").setIcon(android.R.drawable.ic_menu_revert);
		menu.add(PREFERENCES_GROUP_ID,SHARE_OPTION, 0, "Share").setIcon(android.R.drawable.ic_menu_share);
		menu.add(PREFERENCES_GROUP_ID,ABOUT_OPTION, 0, "Help")	.setIcon(android.R.drawable.ic_menu_help); 	
		menu.add(PREFERENCES_GROUP_ID,EXIT_OPTION, 0, "Exit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);	
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		// Every branch returns true afterwards, so the menu event is always treated as handled,
		// even for unknown ids.
		switch (item.getItemId()) {
			
			case SETTINGS_OPTION:
				Intent setting=new Intent(mContext,PrayerSettings.class);
				startActivity(setting);
				break;
			case ABOUT_OPTION:
				this.displayHelp();
				break;
			case EXIT_OPTION:
				super.onDestroy();
				this.finish();
				break;		
			case SHARE_OPTION:
				this.displayShareChoices();
				break;
			default:
				break;
		}
		return true;
	}	
	/**
	 * Shows the bundled help.htm asset in a WebView inside a dialog. isFirstTime and the Help menu
	 * item both open it this way.
	 */
	private void displayHelp(){
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View 	layout  = layoutInflater.inflate(R.layout.help, null);
		WebView web = (WebView)layout.findViewById(R.id.webView);
		web.setHorizontalScrollBarEnabled(false);
		web.loadUrl("file:///android_asset/help.htm");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		AlertDialog helpDialog = builder.create();
		helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
			}
			
		});
		
		helpDialog.setButton("Dismiss", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
    	});
		
		helpDialog.show();
	}
	/**
	 * Asks for an adjustment in minutes for the given prayer, stores it and
	 * shifts the saved prayer time accordingly.
	 * @param prayer name of the prayer to adjust
	 */
	private void displayAdjustmentDialog(final String prayer){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(prayer+" adjustment");
		alert.setMessage("Enter the adjustment time in minutes.Positive time to increase.Negative time to decrease.");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		//display already adjusted time
		final String time=""+Utilities.getAdjustment(mContext,prayer);
		
		input.setText(time);
		// Signed number input lets the user type negative offsets such as -5.
		input. setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED );
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String timeAdjustment=""+input.getText();
				// The raw text is stored even when it is not a number; only the arithmetic below
				// depends on it parsing.
				Utilities.setAdjustment(mContext,prayer,timeAdjustment);
				//re display adjusted Time
				int adjustmentTime=0;
				// If either value fails to parse, for example an empty field, adjustmentTime stays
				// 0 and the saved time is rewritten unchanged.
				try{
					// The saved time already carries the adjustment the dialog opened with, so
					// only the change is applied.
					adjustmentTime=Integer.parseInt(timeAdjustment)-Integer.parseInt(time);
				}catch(Exception ex){
					
				}
				String timeFormat=Utilities.getTimeFormat(mContext);
				
				// The saved time is expected as "H:MM" or "HH:MM", with any text after the two
				// minute digits ignored.
				String currentPrayerTime=Utilities.getPrayerTimes(mContext,prayer);
				int hour=0,minute=0;
				try{
					// Hour is the text before the first colon, and minute is the two characters
					// after it. A parse failure leaves the failed part and anything after it at 0.
					hour=Integer.parseInt(currentPrayerTime.substring(0, currentPrayerTime.indexOf(":")));
					minute=Integer.parseInt(currentPrayerTime.substring(currentPrayerTime.indexOf(":")+1, (currentPrayerTime.indexOf(":")+3)));
				}catch(Exception ex){
				}
				// Java division and remainder truncate toward zero, so -75 gives -1 hour and -15
				// minutes. Example: 05:10 with a change of -25 gives minute -15, which the borrow
				// below turns into 04:45.
				int hourAdjustment=adjustmentTime/60;
				int minuteAdjustment=adjustmentTime%60;
				
				hour=hour+hourAdjustment;
				minute=minute+minuteAdjustment;
				// Minute starts in 0 to 59 and the minute adjustment in -59 to 59, so the sum lies
				// in -59 to 118, and a single carry or borrow is enough.
				if(minute>=60){
					hour++;
					minute=minute-60;
				}
				if(minute<0){
					hour--;
					minute=minute+60;
				}
				// A format setting of "0" wraps hours into 0 to 23. Any other value folds hours
				// into 1 to 12.
				if(timeFormat.equalsIgnoreCase("0")){
					// Example: 23:50 with a change of +20 gives 24:10, which wraps to 00:10. In
					// the 12-hour branch, 12:50 with +20 gives 13:10, which becomes 1:10.
					if(hour>23)
						hour=hour-24;
					if(hour<0)
						hour=hour+24;
				}else{
					if(hour>12)
						hour=hour-12;
					if(hour<1)
						hour=hour+12;
				}
				// Pads hour and minute to two digits, for example 4:5 becomes "04:05", so the
				// substring parsing above reads the saved value the next time.
				String newHour="",newMinute="";
				if(hour<10)
					newHour="0"+hour;
				else
					newHour=""+hour;
				if(minute<10)
					newMinute="0"+minute;
				else
					newMinute=""+minute;
				
				// Stores the shifted time under the prayer's name. The adjustment itself was
				// already saved separately above.
				Utilities.savePrayerTimes(mContext,prayer,newHour+":"+newMinute);
				
				// Re-reading all times refills mPrayerList from the saved values, which now
				// include the shifted time.
				initialize();
				
				// A fresh adapter is set on the ListView so it shows the rebuilt list.
				prayerAdapter = new PrayerListAdapter(mContext, R.layout.prayer_row,mPrayerList);
				mPrayerLV.setAdapter(prayerAdapter);
	    		
			}
		});

		// Cancelling leaves both the stored adjustment and the stored prayer time as they were.
		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.show();
	}
}

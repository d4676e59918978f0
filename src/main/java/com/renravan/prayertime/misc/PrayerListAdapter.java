/*
 * Turns each Prayer into a list row. The row shows the name and time, and picks its highlight, its
 * adhan icon and any grey-out from values in the default SharedPreferences that Utilities stores.
 * The row styling is decided again on every getView call, so reused rows show the right state.
 */
package com.renravan.prayertime.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renravan.prayertime.R;

import java.util.ArrayList;

public class PrayerListAdapter extends ArrayAdapter<Prayer> {

	/**
	 * Layout resource id that is inflated into each new row.
	 */
	int resource;
	
	public PrayerListAdapter(Context _context, int _resource, ArrayList<Prayer> items) {
		super(_context, _resource, items);
		resource = _resource;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		// Rows are always RelativeLayouts: a new row wraps the inflated layout, and a recycled
		// convertView is cast back to one.
		RelativeLayout thisView = null;

		if (convertView == null)
		{
			thisView = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater)getContext().getSystemService(inflater);
			// attachToRoot is true, so the inflated layout becomes a child of thisView and its
			// views are found through thisView.
			li.inflate(resource,  thisView, true);
		}
		else
		{
			thisView = (RelativeLayout)convertView;
		}
		
		
		// Appending "" turns a null name into the text "null" instead of passing null on.
		String prayerName = getItem(position).getPrayer()+"";
		
		TextView prayer = (TextView) thisView.findViewById(R.id.prayerTV);
		prayer.setText(prayerName);
		
		TextView time = (TextView) thisView.findViewById(R.id.prayertimeTV);
		time.setText(getItem(position).getPrayertime());
		
		
		
		
		//highlight current prayer
		if (Utilities.getCurrentPrayer(getContext()).equalsIgnoreCase(getItem(position).getPrayer()))
		{
			// The stored current prayer is compared with this row's name, ignoring case. An unset
			// current prayer reads as "", so no row matches. Both branches set every colour and
			// typeface, because a recycled row may still carry the highlight from another
			// position.
			ImageView currentStatus = (ImageView)thisView.findViewById(R.id.currentIV);
			currentStatus.setBackgroundColor(Color.parseColor("#00FF00"));
			
			prayer.setTextColor(Color.parseColor("#00FF00"));
			prayer.setTypeface(Typeface.DEFAULT_BOLD);
			time.setTextColor(Color.parseColor("#00FF00"));
			time.setTypeface(Typeface.DEFAULT_BOLD);
			
		}
		else
		{
			ImageView currentStatus = (ImageView)thisView.findViewById(R.id.currentIV);
			currentStatus.setBackgroundColor(Color.parseColor("#000000"));
			
			prayer.setTextColor(Color.parseColor("#FFFFFF"));
			prayer.setTypeface(Typeface.DEFAULT);
			time.setTextColor(Color.parseColor("#FFFFFF"));
			time.setTypeface(Typeface.DEFAULT);
		}
		
		
		
		//set Adhan on/off Image
		String adhanStyle = Utilities.getSettings(getContext(), "adhan"+getItem(position).getPrayer());
		
		ImageView adhanIV = (ImageView)thisView.findViewById(R.id.adhanIV);
		
		if ("adhan".equalsIgnoreCase(adhanStyle))
		{
			adhanIV.setBackgroundResource(R.drawable.ic_lock_silent_mode_off);
		}
		else if ("vibrate".equalsIgnoreCase(adhanStyle))
		{
			adhanIV.setBackgroundResource(R.drawable.vibrate1);
		}
		else if ("beep".equalsIgnoreCase(adhanStyle))
		{
			adhanIV.setBackgroundResource(R.drawable.beep);
		}
		else if ("silent".equalsIgnoreCase(adhanStyle))
		{
			adhanIV.setBackgroundResource(R.drawable.ic_lock_silent_mode); 
		}
		else
		{
			adhanIV.setBackgroundResource(R.drawable.ic_lock_silent_mode_off); 
		}
		
		
		// This step runs after the highlight and icon steps, so Sunrise and Sunset stay grey even
		// when current. setBackgroundColor replaces the adhan icon with plain black.
		if (prayerName.equalsIgnoreCase("Sunrise") || prayerName.equalsIgnoreCase("Sunset"))
		{
			prayer.setTextColor(Color.GRAY);
			time.setTextColor(Color.GRAY);
			
			adhanIV.setBackgroundColor(Color.BLACK);
		}
			
			
			
		return thisView;
		
		
		
		

	}

}

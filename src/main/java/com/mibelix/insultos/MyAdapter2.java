/*
 * Binds each word to a listitem2 row showing the word and its zero-based position, with play,
 * delete and share buttons but no favourite toggle. Each button casts the hosting activity to
 * Favoritos and calls its speakOut, eliminar_termino or share_audio with the row's word or
 * position, so the adapter works only inside Favoritos. The list passed in is kept by reference,
 * so the activity's changes to it show after a refresh.
 */
package com.mibelix.insultos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter2 extends BaseAdapter {
    private final LayoutInflater mInflater;
	private final ArrayList<String> mItems;
	private Activity act;
	private Context ctx;

	public MyAdapter2(Activity c,ArrayList<String> objects,Context ctx) {
		mInflater = c.getLayoutInflater();
		act = c;
		mItems = objects;
		this.ctx=ctx;
	}



	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return mItems.size();
	}


	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */    
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when none is recycled; listeners are reset on every bind, so
			// a recycled row acts on its new position.
			convertView = mInflater.inflate(R.layout.listitem2, null);
		}
		((TextView) convertView.findViewById(R.id.insulto)).setText(mItems.get(position));
		((TextView) convertView.findViewById(R.id.textView_number)).setText(position+"");
			
		ImageButton play  = ((ImageButton) convertView.findViewById(R.id.imageButton));
		play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((Favoritos) act).speakOut(mItems.get(position));

			}
		});

		ImageButton eliminar  = ((ImageButton) convertView.findViewById(R.id.imageButton3));
		eliminar.setOnClickListener(new View.OnClickListener() {

			// The position passed is this adapter's index, matching the order of the list it was
			// given.
			public void onClick(View v) {
				
				((Favoritos) act).eliminar_termino(position);
				

			}
		});
		
		ImageButton share  = ((ImageButton) convertView.findViewById(R.id.imageButton2));
		share.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				((Favoritos) act).share_audio(mItems.get(position));
			}
		});
		
		
		
		


		return convertView;
	}




	public Object getItem(int position) {	 
		return mItems.get(position);
	}

	public long getItemId(int position) {		
		return position;
	}
	


}

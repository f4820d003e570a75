/*
 * Binds each word to a listitem row showing the word, its zero-based position, a favourite button
 * and play, delete and share buttons. The play, delete and share buttons cast the activity to Main
 * and call speakOut, eliminar_termino and share_audio with the row's word or position, so the
 * adapter works only inside Main. Favourites live as a JSON array under key "favoritos" in the
 * same "listado" preferences Main uses. They are read at construction and again before each add,
 * and isFav checks rows against that in-memory copy.
 */
package com.mibelix.insultos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
	private final ArrayList<String> mItems;
	private Activity act;
	private Context ctx;
	private int MARKED_TAG = 0;
	SharedPreferences misdatos;
	ArrayList<String> favoritos=new ArrayList<String>();

	public MyAdapter(Activity c,ArrayList<String> objects,Context ctx) {
		mInflater = c.getLayoutInflater();
		act = c;
		// The list is kept by reference, so Main's changes to listado or temporal show on the next
		// notifyDataSetChanged.
		mItems = objects;
		this.ctx=ctx;
		misdatos = act.getSharedPreferences("listado", Context.MODE_PRIVATE);
		carga_fav();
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
			// A row view is inflated only when none is recycled; every bind sets fresh listeners
			// below, so a recycled row acts on its current position.
			convertView = mInflater.inflate(R.layout.listitem, null);
			
		}
		ImageButton fav  = ((ImageButton) convertView.findViewById(R.id.imageButton4));
		// An item counts as a favourite when it equals a stored favourite.
		if(isFav(mItems.get(position))) fav.setBackgroundResource(R.drawable.esfavorito);
		else fav.setBackgroundResource(R.drawable.nofavorito);
		
		// The icon switches at once on click; the list itself is not re-rendered here.
		fav.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				add_fav(mItems.get(position),position);	
				v.setBackgroundResource(R.drawable.esfavorito);
						
			}
		});
		
		((TextView) convertView.findViewById(R.id.insulto)).setText(mItems.get(position));
		((TextView) convertView.findViewById(R.id.textView_number)).setText(position+"");
			
		ImageButton play  = ((ImageButton) convertView.findViewById(R.id.imageButton));
		play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((Main) act).speakOut(mItems.get(position));

			}
		});

		ImageButton eliminar  = ((ImageButton) convertView.findViewById(R.id.imageButton3));
		eliminar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				((Main) act).eliminar_termino(position);
				

			}
		});
		
		ImageButton share  = ((ImageButton) convertView.findViewById(R.id.imageButton2));
		share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((Main) act).share_audio(mItems.get(position));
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
	/**
	 * Rereads favoritos, appends the word unless it is there already and rewrites the whole list as
	 * JSON under key "favoritos".
	 */
	public void add_fav(String palabro,int id){
		// Reloading first makes the write start from the stored list rather than from this
		// instance's earlier copy.
		carga_fav();
		if(!favoritos.contains(palabro)) favoritos.add(palabro);
		SharedPreferences.Editor prefsEditor = misdatos.edit();
		Gson gson = new Gson();
		String json = gson.toJson(favoritos);
		prefsEditor.putString("favoritos", json);
		prefsEditor.commit(); 
		Toast.makeText(act, "añadido a favoritos", Toast.LENGTH_SHORT).show();
	
	}
	
	
	/**
	 * Linear equals scan that stops at the first match.
	 */
	public boolean isFav(String elem){
		boolean retorno=false;
		for(int i=0;i<favoritos.size();i++){
			if(favoritos.get(i).equals(elem)) {Log.d("isFav true",elem);retorno=true;break;}
		}
		return retorno;
		
	}
	
	void carga_fav(){
		misdatos = act.getSharedPreferences("listado", Context.MODE_PRIVATE);
		String guardado;
		Gson gson = new Gson();
		guardado = misdatos.getString("favoritos", null);
		

		
		// With nothing saved, favoritos keeps what it held, which is empty on first load.
		if(guardado != null){

			Type listType = new TypeToken<ArrayList<String>>(){}.getType();
			favoritos = gson.fromJson(guardado, listType);
		}
	
		
	}
	


}

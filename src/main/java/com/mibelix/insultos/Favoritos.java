/*
 * Keeps the favourites list both in memory and in the preferences file "listado", and writes the
 * whole list back whenever a row is removed. The list is handed to MyAdapter2 together with this
 * activity, and eliminar_termino notifies the adapter after each change. One TextToSpeech instance
 * is used both to speak words and to synthesize them into a file, and it is shut down when the
 * activity is destroyed.
 */
package com.mibelix.insultos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Favourites screen: the words that MyAdapter saved as JSON under "favoritos", each of which can be
 * spoken, deleted or shared as audio.
 */
public class Favoritos extends Activity {

	/**
	 * Starts empty so the screen still works before any favourite has been saved; onCreate
	 * replaces it with the parsed list.
	 */
	ArrayList<String> favoritos=new ArrayList<String>();
	SharedPreferences misdatos;
	MyAdapter2 adapter;
	TextToSpeech tts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoritos);
		misdatos = getSharedPreferences("listado", MODE_PRIVATE);
		String json = misdatos.getString("favoritos", null);
		// The key is absent until a favourite has been stored, and the empty list is kept in that
		// case.
		if(json != null){
			Type listType = new TypeToken<ArrayList<String>>(){}.getType();
			favoritos = new Gson().fromJson(json, listType);
		}
		adapter = new MyAdapter2(this,favoritos,getApplicationContext());
		((ListView)findViewById(R.id.list3d)).setAdapter(adapter);
		// It has no init listener, so nothing here waits for the engine to finish starting.
		tts = new TextToSpeech(this, null);
	}

	@Override
	protected void onDestroy() {
		tts.shutdown();
		super.onDestroy();
	}

	void speakOut(String texto) {
		// QUEUE_FLUSH drops anything still being spoken, so a new tap cuts off the previous word.
		tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Removes the favourite at that row and saves the list back under "favoritos".
	 */
	void eliminar_termino(int posicion){
		favoritos.remove(posicion);
		// The whole list is serialized again, so ["tonto","memo"] with position 0 removed is
		// stored as ["memo"]. An out-of-range position throws before anything is saved.
		misdatos.edit().putString("favoritos", new Gson().toJson(favoritos)).commit();
		adapter.notifyDataSetChanged();
	}

	/**
	 * As in Main: the text is spoken into download/R.string.file, then offered to a chooser as audio.
	 */
	void share_audio(String text){
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		final File file = new File(dir, getString(R.string.file));
		// The listener is replaced on every call and is set before synthesis starts. onError is
		// empty, so a failed synthesis never opens the chooser.
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}
			@Override
			public void onError(String utteranceId) {
			}
			@Override
			public void onDone(String utteranceId) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(Intent.createChooser(share,getString(R.string.compartirvia)));
			}
		});
		HashMap<String, String> myHashRender = new HashMap<String, String>();
		// The text doubles as the utterance id, which lets the progress listener report this
		// utterance.
		myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
		// Every share writes to the same file name, so each share overwrites the previous audio.
		tts.synthesizeToFile(text, myHashRender, file.toString());
	}
}

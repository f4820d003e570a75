/*
 * Main keeps a word list, seeded from a string-array resource on first run and then read back from
 * JSON in SharedPreferences, and shows it in a ListView through MyAdapter. Each keystroke in the
 * text field runs buscartron, which copies matches from listado into temporal and binds a new
 * adapter. Adding and deleting change listado and rewrite the stored JSON. A TextToSpeech engine
 * speaks words or renders them to a file offered for sharing, and its onInit callback fills the
 * drawer's language spinner and may launch an interstitial ad.
 */
package com.mibelix.insultos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Main extends Activity implements TextToSpeech.OnInitListener {

	public static GoogleAnalytics analytics;
	/**
	 * Static tracker created in onCreate; comparteapp and compartir send events through it, so
	 * they rely on onCreate having run first.
	 */
	public static Tracker tracker;
	ListView list;
	MyAdapter adapter;
	/**
	 * Master word list. comprueba_datos may replace this object with one parsed from JSON, so
	 * anything holding the list must take it after that call.
	 */
	ArrayList<String> listado=new ArrayList<String>();
	ArrayList<String> favoritos=new ArrayList<String>();
	/**
	 * Preferences file "listado", opened in comprueba_datos; guarda_listado writes through it, so
	 * it is null until that call.
	 */
	SharedPreferences misdatos;
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	/**
	 * Static Updater whose isinplay and apk_url fields decide which link comparteapp shares.
	 */
	private static Updater denuevo;
	/**
	 * Rows shown after a search. It is final, so buscartron clears and refills the same list, and
	 * eliminar_termino removes from it to keep the shown rows in step with listado.
	 */
	final ArrayList<String> temporal = new ArrayList<String>(); 
	TextToSpeech tts;
	DrawerLayout drawerLayout;
	RelativeLayout opciones_lay;
	Spinner idiomas;

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_nuevo);


		denuevo = new Updater(this);
		denuevo.getData();
		// Must come before the adapter is built: comprueba_datos may swap listado for a new list,
		// and an adapter made earlier would keep showing the discarded one.
		comprueba_datos();
		adapter = new MyAdapter(this,listado,getApplicationContext()) ;
		list = (ListView)findViewById(R.id.list3d);
		list.setCacheColorHint(Color.WHITE);
		list.setCacheColorHint(Color.WHITE);
		list.setDivider(null); 
		list.setAdapter(adapter);
		// The engine starts asynchronously and reports back through onInit, where the language and
		// spinner are set up.
		tts = new TextToSpeech(this, this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		opciones_lay=(RelativeLayout) findViewById(R.id.opciones);
		idiomas=(Spinner) findViewById(R.id.idioma);


		Button opciones=(Button) findViewById(R.id.button);
		opciones.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				drawerLayout.openDrawer(opciones_lay);

			}
		});

		final EditText palabro=(EditText) findViewById(R.id.editText);
		palabro.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after){}
			public void onTextChanged(CharSequence s,
					int start, int before, int count){
				// Every edit, including clearing the field, reruns the filter; an empty query
				// keeps every word because any string contains "".
				buscartron(s.toString());
			}         
		}); 
		Button add_palabro=(Button) findViewById(R.id.button2);
		add_palabro.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// Only words longer than three characters are stored: "tonto" (5) is added, while
				// "feo" (3) gets the toast instead.
				if(palabro.getText().toString().length()>3){
					listado.add(palabro.getText().toString());
					guarda_listado();
					// Refiltering with the new word shows the rows that contain it, including the
					// one just added.
					buscartron(palabro.getText().toString());
				}
				else Toast.makeText(Main.this, getString(R.string.label), Toast.LENGTH_SHORT).show();



			}
		});

		Button play_palabro=(Button)findViewById(R.id.button3);
		play_palabro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				speakOut(palabro.getText().toString());

			}
		});

		Button comparte_palabro=(Button)findViewById(R.id.button5);
		comparte_palabro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share_audio(palabro.getText().toString());

			}
		});



		Button abrefavoritos=(Button)findViewById(R.id.button4);
		abrefavoritos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent al_idFav=new Intent(Main.this,Favoritos.class);
				startActivity(al_idFav);				
			}
		});

		ImageButton share=(ImageButton)findViewById(R.id.share);
		ImageButton share2=(ImageButton)findViewById(R.id.fondo_comparte);
		TextView share_text=(TextView)findViewById(R.id.textView);
		ImageButton button=(ImageButton)findViewById(R.id.logo);


		share2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				comparteapp();

			}

		});

		share_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				comparteapp();

			}

		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				comparteapp();

			}

		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				comparteapp();

			}

		});
		
		Button borra_texto=(Button) findViewById(R.id.borra_texto);
		borra_texto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the field fires onTextChanged, which brings back the full list.
				palabro.setText("");				
			}
		});


		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(PROPERTY_ID); 
		tracker.enableExceptionReporting(true);
		tracker.setAppName("insultos");
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		tracker.setScreenName("Inicio");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		

		new App4Parse();
		

	}

	public void comparteapp(){
		// When isinplay contains "1", the store link built by compartir is shared; otherwise the
		// text is the enlace string followed by the Updater's apk_url.
		if(denuevo.isinplay.contains("1")){					
			compartir();
		}
		else{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = getString(R.string.enlace) +" "+denuevo.apk_url;
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.asunto));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "via"));
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("Main").setAction("compartir").setLabel("compartir_btn").build());
		}
	}

	/**
	 * Case-insensitive substring filter. j counts matches, so add(j, ...) appends them in listado
	 * order: with listado ["Bobo","tonto","Atontado"] and query "TON", temporal becomes
	 * ["tonto","Atontado"].
	 */
	public void buscartron(String busqueda){
		int j=0;
		temporal.clear();
		if(busqueda==""){
			temporal.clear();
			temporal.addAll(listado);
		}
		else{
			for(int i=0;i<listado.size();i++){
				if(listado.get(i).toLowerCase().contains(busqueda.toLowerCase())){temporal.add(j,listado.get(i));j++;}

			}
		}
		// With no match a single noresult row is shown; to the adapter it is an ordinary item with
		// the same row buttons.
		if(temporal.size() == 0){temporal.add(getString(R.string.noresult));}
		// A fresh adapter over temporal replaces the old one, so the ListView and later
		// notifyDataSetChanged calls in guarda_listado refer to the filtered list.
		adapter = new MyAdapter(this,temporal,getApplicationContext()) ;
		list.setAdapter(adapter);
	}

	public void compartir(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The link is built from the running package name, so it follows the package id the app is
		// installed under.
		String shareBody = getString(R.string.app_name)+" App -> https://play.google.com/store/apps/details?id="+getPackageName();
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" App");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "via"));
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory("Click").setAction("Compartir").setLabel("app").build());        
	}

	
	
	@Override
	public void onBackPressed() { 
		// Back first closes the drawer if it is open on the start side; only with it closed does
		// the activity handle back normally.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(opciones_lay);
		}
		else{
			super.onBackPressed();	
		}
		

	}

	@Override
	protected void onDestroy() {
		// Releases the TTS engine when the activity goes away.
		tts.shutdown();
		super.onDestroy();
	}


	public void share_audio(String text){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

		}
		File root = Environment.getExternalStorageDirectory();
		File dir = new File (root.getAbsolutePath() + "/download");
		dir.mkdirs();
		// The file name comes from a string resource, so each call writes to the same path in the
		// download folder and overwrites the previous rendering.
		final File file = new File(dir, getString(R.string.file));
		HashMap<String, String> myHashRender = new HashMap<String, String>();

		// The text itself serves as the utterance id handed to the completion callbacks.
		myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

		// Above API 15 the UtteranceProgressListener is used; older engines only offer
		// OnUtteranceCompletedListener. Both callbacks share the file the same way, and each call
		// replaces the listener set by the one before.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}
				@Override
				public void onError(String utteranceId) {
				}
				@Override
				public void onDone(String utteranceId) {
					Uri u = Uri.fromFile(file);
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("audio/*");
					share.putExtra(Intent.EXTRA_STREAM, u);
					startActivity(Intent.createChooser(share,getString(R.string.compartirvia)));
				}
			});
		} 
		else{
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String utteranceId) {
					Uri u = Uri.fromFile(file);
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("audio/*");
					share.putExtra(Intent.EXTRA_STREAM, u);
					startActivity(Intent.createChooser(share,getString(R.string.compartirvia)));
				}
			});
		}
		// The listener is set first: the engine may finish before this call returns.
		tts.synthesizeToFile(text, myHashRender, file.toString());
	}

	@SuppressWarnings("unchecked")
	public void guarda_listado(){
		SharedPreferences.Editor prefsEditor = misdatos.edit();
		Gson gson = new Gson();
		// The whole list is rewritten each time as one JSON array under key "listado"; commit
		// writes it synchronously.
		String json = gson.toJson(listado);
		prefsEditor.putString("listado", json);
		prefsEditor.commit(); 
		// Refreshes whatever adapter is current, which after a search wraps temporal rather than
		// listado.
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void comprueba_datos(){
		
		misdatos = getSharedPreferences("listado", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = misdatos.edit();
		String guardado;
		Gson gson = new Gson();
		guardado = misdatos.getString("listado", null);
		String[] lista_palabrotas=getResources().getStringArray(R.array.cadenas);

		
		
		// Filled before the saved data is checked; when saved data exists this content is
		// discarded at the fromJson step.
		for (String item : lista_palabrotas) {
		    listado.add(item);
		}

		
		
		if(guardado == null){
			String json = gson.toJson(listado);
			prefsEditor.putString("listado", json);
			prefsEditor.commit();        
		}
		else{

			Type listType = new TypeToken<ArrayList<String>>(){}.getType();
			// Gson needs the TypeToken to produce an ArrayList<String>; the parsed list is a new
			// object that replaces listado.
			listado = gson.fromJson(guardado, listType);
		}
	}

	/**
	 * posicion is a row position in the shown list. Before any search temporal is empty and the
	 * shown list is listado itself, so the position indexes listado directly.
	 */
	void eliminar_termino(int posicion){
		// Once any search has run, temporal holds at least one row (the noresult row if nothing
		// matched), so the position refers to it.
		if(temporal.size()>0){
			String palabro=temporal.get(posicion);
			for(int e=0;e<listado.size();e++){
				// temporal holds the same String objects buscartron took from listado, so identity
				// comparison finds the matching entry.
				if(listado.get(e) == palabro){
					listado.remove(e);
				}
			}
			// Removing the row from temporal as well keeps the shown list in step with listado.
			temporal.remove(posicion);
		}
		else{
			listado.remove(posicion);
		}
		// Persists the change and refreshes the current adapter.
		guarda_listado();
	}

	void speakOut(String texto) {
		// QUEUE_FLUSH drops whatever is still being spoken and starts the new text at once.
		tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null);
	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {

			// Use the device's default language.
			int result = tts.setLanguage(Locale.getDefault());
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.
				Log.e("TTS", "This Language is not supported");
			}
			else{
				// The spinner is filled only when the default locale is usable; otherwise it stays
				// empty.
				lenguajes_disponibles();
			}
		} else {
			Log.e("TTS", "Initilization Failed!");
		}
		// Whatever the TTS outcome, about half of the initialisations start an interstitial ad.
		if (Math.random()>0.5)lanza_publi();

	}

	/**
	 * Latest interstitial, read by onAdLoaded when its loading finishes.
	 */
	private InterstitialAd interstitial;
	void lanza_publi(){
		
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Set the AdListener.
		interstitial.setAdListener(new AdListener() {
			// Shows the ad as soon as it has loaded.
			public void onAdLoaded() {
				Main.this.onAdLoaded();
			}

		});

	}
	/**
	 * Shows whichever interstitial lanza_publi created last.
	 */
	public void onAdLoaded() {
		interstitial.show();
	}

	/**
	 * Fills the spinner with the locales for which the engine reports LANG_COUNTRY_AVAILABLE, with
	 * the one matching the default locale first. With none, the spinner stays empty.
	 */
	void lenguajes_disponibles(){
		Locale[] ListaLocale=Locale.getAvailableLocales();
		ArrayList<Locale> listado = new ArrayList<Locale>();
		ArrayList<String> listado2 = new ArrayList<String>();
		// Index of the default locale's entry; it stays 0 when none matches, so the first
		// available locale then leads.
		int posicion_lenguaje=0;
		
		for (Locale locale : ListaLocale) {
			try {
				int res=tts.isLanguageAvailable(locale);
				if ( res == TextToSpeech.LANG_COUNTRY_AVAILABLE){
					listado.add(locale);
					Log.d("locale", listado.size()+"--"+locale.toString());
					// Substring match on the locale string, and a later match overwrites an
					// earlier one: with default "es_ES" and available en_US, es_ES, fr_FR,
					// posicion_lenguaje is 1 and the spinner order becomes es_ES, en_US, fr_FR.
					if(locale.toString().contains(Locale.getDefault().toString())){
						posicion_lenguaje=listado.size()-1;
					}
					listado2.add(locale.getDisplayLanguage()+" "+locale.getDisplayCountry()+" "+locale.getVariant() );
				}
			}catch (IllegalArgumentException e) {
                e.printStackTrace();
             }catch (Exception e) {
                e.printStackTrace();
             }
			

		}
		Log.d("locale def",Locale.getDefault().toString());
		// Without this return, get(posicion_lenguaje) below would throw on an empty list.
		if(listado.isEmpty()) return;
		// The default locale goes first, followed by the rest in their original order.
		ArrayList<Locale> lista_final=new ArrayList<Locale>();
		lista_final.add(listado.get(posicion_lenguaje));					
		

		ArrayList<String> lista_array=new ArrayList<String>();
		lista_array.add(listado2.get(posicion_lenguaje));


		for(int i=0;i<listado.size();i++){	
			if(i!=posicion_lenguaje){
				lista_final.add(listado.get(i));
				lista_array.add(listado2.get(i));

			}
			
		}
		// localeList and lista_array are built in the same order, so a spinner position maps
		// straight to its Locale.
		final List<Locale> localeList = lista_final;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista_array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		idiomas=(Spinner) findViewById(R.id.idioma);
		idiomas.setAdapter(adapter);

		idiomas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Switches the engine to the chosen locale; later speech and renderings use it.
				tts.setLanguage(localeList.get(position));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		

	}
	
	
	   
	
	
	
	

}

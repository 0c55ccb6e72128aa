/*
 * Turns a parsed XML menu tree into screens and actions. onShow picks a language-specific main
 * asset and hands it to the parser, onParsed posts the root menu to the UI thread, and displayMenu
 * lays a menu out on the carousel as an audio, photo or plain item view. Clicks route back into
 * displayNode, which dispatches on each node's exact class to open links, play movies or audio,
 * show scheduled dialogs, start purchases, install media or run children through displayChildren,
 * where a true result stops the remaining siblings. currentNode, detailView and mediaPlayer are
 * shared state read by the listeners and by back navigation. Purchase callbacks, registered
 * between onStart and onStop, refresh item states, resume waiting Buy actions and dismiss dialogs
 * flagged to close on purchase.
 */
package com.welrelia.android.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.welrelia.android.ads.FlurryAdHelper;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.assets.AssetSource;
import com.welrelia.android.template.carousel.CarouselItem;
import com.welrelia.android.template.carousel.CarouselView;
import com.welrelia.android.template.carousel.ItemListener;
import com.welrelia.android.template.carousel.ViewListener;
import com.welrelia.android.template.download.DownloaderActivity;
import com.welrelia.android.template.inapp.InAppController;
import com.welrelia.android.template.inapp.PurchaseListener;
import com.welrelia.android.template.menu.xml.model.Actions;
import com.welrelia.android.template.menu.xml.model.AudioItem;
import com.welrelia.android.template.menu.xml.model.AudioItemAttribute;
import com.welrelia.android.template.menu.xml.model.Back;
import com.welrelia.android.template.menu.xml.model.ButtonAttribute;
import com.welrelia.android.template.menu.xml.model.Buy;
import com.welrelia.android.template.menu.xml.model.Description;
import com.welrelia.android.template.menu.xml.model.DescriptionAttribute;
import com.welrelia.android.template.menu.xml.model.Dialog;
import com.welrelia.android.template.menu.xml.model.DialogAttribute;
import com.welrelia.android.template.menu.xml.model.DialogRetire;
import com.welrelia.android.template.menu.xml.model.DialogRetireAttribute;
import com.welrelia.android.template.menu.xml.model.Dialogbutton;
import com.welrelia.android.template.menu.xml.model.DialogbuttonAttribute;
import com.welrelia.android.template.menu.xml.model.Execute;
import com.welrelia.android.template.menu.xml.model.ExecuteAttribute;
import com.welrelia.android.template.menu.xml.model.If;
import com.welrelia.android.template.menu.xml.model.IfAttribute;
import com.welrelia.android.template.menu.xml.model.Install;
import com.welrelia.android.template.menu.xml.model.InstallAttribute;
import com.welrelia.android.template.menu.xml.model.Item;
import com.welrelia.android.template.menu.xml.model.ItemAttribute;
import com.welrelia.android.template.menu.xml.model.LogAttribute;
import com.welrelia.android.template.menu.xml.model.Menu;
import com.welrelia.android.template.menu.xml.model.MenuAttribute;
import com.welrelia.android.template.menu.xml.model.Movie;
import com.welrelia.android.template.menu.xml.model.MovieAttribute;
import com.welrelia.android.template.menu.xml.model.Open;
import com.welrelia.android.template.menu.xml.model.OpenAttribute;
import com.welrelia.android.template.menu.xml.model.Photo;
import com.welrelia.android.template.menu.xml.model.PhotoAttribute;
import com.welrelia.android.template.menu.xml.model.PhotoItem;
import com.welrelia.android.template.menu.xml.model.PhotoItemAttribute;
import com.welrelia.android.template.menu.xml.model.PurchaseState;
import com.welrelia.android.template.menu.xml.model.Random;
import com.welrelia.android.template.menu.xml.model.RestoreTransactions;
import com.welrelia.android.template.menu.xml.model.Shops;
import com.welrelia.android.template.menu.xml.model.Target;
import com.welrelia.android.template.menu.xml.model.TargetAttribute;
import com.welrelia.android.template.menu.xml.model.Variable;
import com.welrelia.android.template.menu.xml.model.VariableAttribute;
import com.welrelia.android.template.xml.XmlListener;
import com.welrelia.android.template.xml.element.XmlElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class MenuActivity extends Activity implements View.OnKeyListener, ViewListener, PurchaseListener, XmlListener {

	private static final String TAG = "Example CoverFlow";

	/**
	 * No features are listed, so isFeatureEnabled passes only a null feature string or one whose
	 * comma-separated parts are all empty.
	 */
	private static final String[] enabledFeatures = new String[]{};

	/**
	 * The menu last laid out by displayMenu; goBack climbs from it and onPurchasesLoaded refreshes
	 * its items. Null until the first menu is shown.
	 */
	private XmlElement currentNode;
	/**
	 * Buy nodes keyed by product id, waiting for a purchases load that lists the product; a second
	 * Buy for the same product replaces the first, and showing a plain carousel menu clears the
	 * map.
	 */
	private HashMap pendingBuys = new HashMap();

	/**
	 * Non-null from a successful prepare until releaseMedia, whether playing or paused; isPlaying
	 * only tests for null.
	 */
	MediaPlayer mediaPlayer;
	CarouselView coverFlow;
	/**
	 * A ViewHolder while an audio menu is shown and a PhotoPanel while a photo menu is shown; the
	 * casts in the listeners, releaseMedia and playAudioItem rely on it matching the current menu
	 * type.
	 */
	InflatedLayout detailView;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	private MenuParser parser;
	/**
	 * Set only from a menu's language attribute; used in pre-listen file names and passed to the
	 * movie player.
	 */
	String language;

	/**
	 * Weak references to dialogs flagged dismissOnBought, so holding them here does not keep them
	 * alive; onPurchasesLoaded dismisses the survivors and empties the list.
	 */
	private Vector dialogs = new Vector();

	AssetSource dataStore;

	/**
	 * Converts density-independent pixels to pixels for the current display and truncates, e.g. 55
	 * dp at density 1.5 gives 82.5, returned as 82.
	 */
	private int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
	
	/**
	 * Prepares a throwaway MediaPlayer on the file only to read its duration; if opening or
	 * preparing fails the error is logged and 30 is returned. The player and stream are released
	 * in every case.
	 */
	private static int readMediaDuration(File file) {
		MediaPlayer m = null;
		FileInputStream fis = null;
		int duration = 30;
		try {
			m = new MediaPlayer();
			fis = new FileInputStream(file);
			m.setDataSource(fis.getFD());
			m.prepare();
			duration = m.getDuration();
		} catch (Exception e) {
			Log.e(TAG, "Error while reading media file duration during install", e);
		} finally {
			if (m != null) {
				m.release();
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) { }
		}
		return duration;
	}		

	/**
	 * Reads an int from the named private preferences file; -1 means absent and is the marker the
	 * dialog scheduling treats as unset.
	 */
	private int getPreference(String name, String key) {
		return getSharedPreferences(name, MODE_PRIVATE).getInt(key, -1);
	}
	
	/**
	 * Maps an empty attribute to "-1" so Integer.parseInt in the dialog branch gets a number that
	 * reads back as unset and takes its default.
	 */
	private static String getDialogAttr(Dialog d, DialogAttribute a) {
		String r = d.get(a);
		if (r.equals("")) {
			return "-1";
		}
		return r;
	}
	
	
	/**
	 * Runs a dialog button's child actions when the button is pressed.
	 */
	class DialogButtonListener implements Runnable {
		Dialogbutton dialogButton;
		
		public DialogButtonListener(Dialogbutton button) {
			dialogButton = button;
		}
		
		@Override
		public void run() {
			displayChildren(dialogButton);
			
		}
		
	}
	
	/**
	 * Builds a notification dialog from the Dialog node: the title attribute, the text of the
	 * first description child (extra ones are logged and ignored), a progress indicator when any
	 * progress child exists, and one button per dialogbutton child. Only dialogs with
	 * dismissOnBought set to true are remembered for closing after a purchase load.
	 */
	private void showDialog(Dialog dialog) {
		String title = dialog.get(DialogAttribute.title);
		String desc = "";
		List descs = dialog.getChildren("description");
		if (descs.size() > 0) {
			Description d = (Description)descs.get(0);
			desc = d.get(DescriptionAttribute.description);
			if (descs.size() > 1) {
				Log.e(TAG, "Dialog error: more than one description child");
			}
		}
		
		NotificationBuilder b = new NotificationBuilder(this);
		b.setTitle(title);
		b.setMessage(desc);
		b.setProgressVisible(dialog.getChildren("progress").size() > 0);
		for (XmlElement button : (List<XmlElement>) dialog.getChildren("dialogbutton")) {
			Dialogbutton db = (Dialogbutton)button;
			b.addButton(db.get(DialogbuttonAttribute.name), new DialogButtonListener(db));
		}
		NotificationDialog notifyDialog = b.create();
		if (Boolean.parseBoolean(dialog.get(DialogAttribute.dismissOnBought))) {
			dialogs.add(new WeakReference(notifyDialog));
		}
	}
	
	private void attachAsset(String file, XmlElement node) {
		if (file != null && !file.equals("")) {
			try {
				XmlElement config = parser.parseAsset(String.format("%s.xml", file));
				if (node != null) {
					node.addChild(config);
				}
			} catch (Exception e) {
				Log.e(TAG, "parseAsset in execute tag", e);
			}
		}
	}
		
	/**
	 * Each comma-separated part must be empty or listed in enabledFeatures. E.g. "a,,b" splits
	 * into three parts with one match (the empty one), so it fails; a null feature passes.
	 */
	private static boolean isFeatureEnabled(String feature) {
		if (feature == null) {
			return true;
		}
		List<String> enabled = new ArrayList<String>(Arrays.asList(enabledFeatures));
		String[] required = feature.split(",");
		int matches = 0;
		for (int i = 0; i< required.length; ++i) {
			if (required[i].length() == 0 || enabled.contains(required[i])) {
				++matches;
			}
		}
		return matches == required.length;
	}
	
	/**
	 * Writes one int synchronously with commit and returns whether it was stored.
	 */
	private boolean savePreference(String fileName, String name, int value) {
		SharedPreferences settings = getSharedPreferences(fileName, MODE_PRIVATE);
		SharedPreferences.Editor pref = settings.edit();
		pref.putInt(name, value);
		return pref.commit();
	}
	

	/**
	 * Starts from the node's parent, so a Menu passed in never finds itself; the class must equal
	 * Menu exactly. Returns null when no ancestor is a Menu.
	 */
	private static Menu findParentMenu(XmlElement node) {
		XmlElement n = node;
		while (n != null) {
			n = n.getParent();
			if (n != null && n.getClass().equals(Menu.class)) {
				break;
			}
		}
		return (Menu) n;
	}	

	/**
	 * Stops any loaded clip, then shows the menu enclosing the current one, or finishes the
	 * activity when the current menu is the top of the tree.
	 */
	private void goBack() {
		Menu parent = findParentMenu(currentNode);
		if (isPlaying()) {
			releaseMedia();
		}
		if (parent != null) {
			displayNode(parent);
		}
		else {
			finish();
		}
	}

	/**
	 * Carousel card listener that runs an audio item's node, which fills the detail panel.
	 */
	class ItemActionListener implements ItemListener {
		
		AudioItem item;
		
		public ItemActionListener(AudioItem node) {
			item = node;
		}
		
		@Override
		public void onClick() {
			displayNode(this.item);
		}

		@Override
		public void onCentered() {
		}
		
	}
	
	/**
	 * Adds the overlay button with its own layout params; posted to the UI thread.
	 */
	class AddButtonRunnable implements Runnable {

		android.widget.Button b;
		
		public AddButtonRunnable(android.widget.Button b) {
			this.b = b;
		}
		
		@Override
		public void run() {
			addContentView(b, b.getLayoutParams());
		}
		
	}
	

	/**
	 * Runs a plain menu item's actions on a card click.
	 */
	class ItemClickListener implements ItemListener {
		
		Item item;
				
		public ItemClickListener(Item item) {
			this.item = item;
		}

		@Override
		public void onClick() {
			displayNode(item);
		}

		@Override
		public void onCentered() {
		}
	}

	/**
	 * Loads the item's cover into the audio detail panel; a missing bitmap leaves the previous
	 * cover in place.
	 */
	class AudioDetailRunnable implements Runnable {
		AudioItem item;
		
		public AudioDetailRunnable(AudioItem item) {
			this.item = item;
		}
		
		@Override
		public void run() {
			ViewHolder holder = (ViewHolder)detailView;
			Bitmap cover = dataStore.loadBitmap(item.get(AudioItemAttribute.image));
			if (cover != null) {
				holder.setCover(cover);
			}
		}
		
	}

	/**
	 * Plays the given audio file from the data store.
	 */
	class AudioPlayRunnable implements Runnable {

		String fileName;

		public AudioPlayRunnable(String fileName) {
			this.fileName = fileName;
		}

		/**
		 * Preparing happens on the calling thread. The shared mediaPlayer is set only after
		 * prepare succeeds, so on failure the local player is released unless it has already
		 * become the shared one; playback completion releases it through releaseMedia.
		 */
		@Override
		public void run() {
			MediaPlayer player = null;
			try {
				player = new MediaPlayer();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						releaseMedia();
					}
				});
				dataStore.setMediaPlayerDataSource(fileName, player);
				player.prepare();
				mediaPlayer = player;
				player.start();
			}
			catch (Exception e) {
				Log.e(TAG, "playAudioItem", e);
				if (player != null && mediaPlayer != player) {
					player.release();
				}
			}
		}
	}


	/**
	 * Plays the pre-listen version of items still to purchase; tracks the page view otherwise.
	 */
	private void startAudio(AudioItem item) {
		// For an item still to buy, the pre-listen file is named from the filename attribute and
		// the upper-cased language, e.g. "calm" with "en" gives "calm_prelisten_EN.dat", and is
		// played on a new thread; for other items this only records an analytics page view.
		if (item.getPurchaseState() == PurchaseState.TO_PURCHASE) {
			String fileName = String.format("%s_prelisten_%s.dat",
					item.get(AudioItemAttribute.filename), language.toUpperCase());
			new Thread(new com.welrelia.android.template.AudioPlayRunnable(this, fileName)).start();
		}
		else {
			String fileName = item.get(AudioItemAttribute.filename);
			tracker.trackPageView("/audio/" + fileName);
			tracker.dispatch();
		}
	}
	
	/**
	 * Preview button listener. The play state means nothing is loaded: a click switches the panel
	 * to stop, starts the full file on its own thread for items not still to buy, and calls
	 * startAudio. Otherwise it toggles pause and resume on the loaded player.
	 */
	class PlayClickListener implements OnClickListener {
		
		AudioItem node;
		
		public PlayClickListener(AudioItem node) {
			this.node = node;
		}
		
		@Override
		public void onClick(View v) {			
			ViewHolder p = (ViewHolder)detailView;
			if (p.getPlaybackState() == PlaybackState.play) {
				p.setPlaybackState(PlaybackState.stop);
				if (node.getPurchaseState() != PurchaseState.TO_PURCHASE) {
					new Thread(new com.welrelia.android.template.AudioPlayRunnable(MenuActivity.this, node.get(AudioItemAttribute.filename))).start();
				}
				startAudio(node);
			}
			else if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					p.setPlaybackState(PlaybackState.resume);
				}
				else {
					mediaPlayer.start();
					p.setPlaybackState(PlaybackState.stop);
				}
			}
		}		
	}

	/**
	 * Starts the purchase of the shown audio item.
	 */
	class BuyClickListener implements OnClickListener {

		AudioItem item;
		
		public BuyClickListener(AudioItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			item.buy();
		}
	}

	class PhotoClickListener implements OnClickListener {

		int index;
		List photos;
		
		public PhotoClickListener(List photos) {
			this.photos = photos;
			index = 0;
		}
		
		/**
		 * Steps to the next photo and wraps to the start. The panel opens on photo 0, so three
		 * photos show 1, 2, 0 and so on. The list must not be empty.
		 */
		@Override
		public void onClick(View v) {
			index++;
			if (index >= photos.size()) {
				index = 0;
			}
			Photo p = (Photo)photos.get(index);
			
			((PhotoPanel)detailView).setImage(dataStore.loadBitmap(p.get(PhotoAttribute.image).replace(".png", ".dat").replace(".jpg", ".dat")));
		}
	}
	
	class PhotoItemActionListener implements ItemListener {
		PhotoItem item;
		
		public PhotoItemActionListener(PhotoItem item) {
			this.item = item;
		}
		
		@Override
		public void onClick() {
			displayNode(this.item);
		}

		@Override
		public void onCentered() {
		}		
	}

	/**
	 * Shows the node as a menu; the node must be a Menu or the cast fails.
	 */
	class DeferredItemRunnable implements Runnable{

		XmlElement node;
		
		public DeferredItemRunnable(XmlElement node) {
			this.node = node;
		}
		
		@Override
		public void run() {
			displayMenu((Menu)node);	
		}
	}
	

	/**
	 * Shows the given menu.
	 */
	private void displayMenu(Menu menu) {
		// Audio and photo menus need downloaded expansions and use the carousel with a detail
		// panel; any other type falls through to the plain carousel. In all three, a non-empty
		// path attribute hands loading to the parser and returns, while a loadPath failure is
		// printed and this menu is shown instead.
		String image;

		String type = menu.get(MenuAttribute.type);
		
		if (type.equals("audio")) {
			if (!ensureDownloaded()) {
				return;
			}
			String path = menu.get(MenuAttribute.path);
			if (!path.equals("")) {
				try {
					parser.loadPath(path);
					return;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Set before the view is rebuilt, so goBack works from this menu even when it has no
			// children.
			currentNode = menu;
			boolean isFirst = true;

			// show audio menu UI
			coverFlow.reset();
			coverFlow.removeOverlays();
			// Audio layout values; the photo branch uses -0.3 and 0.43 and the plain carousel 0
			// and 0.7.
			coverFlow.setYOffset(0.3f);
			coverFlow.setScale(0.5f);
			detailView = new ViewHolder(this);
			coverFlow.addView(detailView.getLayout());
			
			List menuChildren = menu.getAllChildren();
			if (menuChildren.size() == 0) {
				return;
			}
			Iterator i = menuChildren.iterator();
			while(i.hasNext()) {
				XmlElement node = (XmlElement)i.next();
				if (node instanceof AudioItem) {
					AudioItem audioItem = (AudioItem)node;
					String title = audioItem.get(AudioItemAttribute.title);
					image = audioItem.get(AudioItemAttribute.image);
					image = image.replace(".png", ".dat");
					coverFlow.addItem(image, title, audioItem, new AudioItemActionListener(this, audioItem));
					// On the first audio item only, the menu's child at index 0 is run to fill the
					// detail panel.
					if (isFirst) {
						displayNode((XmlElement)menuChildren.get(0));
						isFirst = false;						
					}
				}
			}
			return;
		}
		else if (type.equals("photo")) {
			if (!ensureDownloaded()) {
				return;
			}
			String path = menu.get(MenuAttribute.path);
			if (!path.equals("")) {
				try {
					parser.loadPath(path);
					return;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentNode = menu;
			boolean isFirst = true;

			// show photo menu UI
			coverFlow.reset();
			coverFlow.removeOverlays();
			coverFlow.setYOffset(-0.3f);
			coverFlow.setScale(0.43f);
			detailView = new PhotoPanel(this);
			coverFlow.addView(detailView.getLayout());
			
			List children = menu.getAllChildren();
			if (children.size() == 0) {
				return;
			}
			Iterator i = children.iterator();
			while(i.hasNext()) {
				XmlElement node = (XmlElement)i.next();
				if (node instanceof PhotoItem) {
					PhotoItem photoItem = (PhotoItem)node;
					String title = photoItem.get(PhotoItemAttribute.title);
					image = photoItem.get(PhotoItemAttribute.image);
					image = image.replace(".png", ".dat");
					coverFlow.addItem(image, title, photoItem, new com.welrelia.android.template.PhotoItemActionListener(this, photoItem));
					// On the first photo item only, the first photoitem child fills the photo
					// panel.
					if (isFirst) {
						List photos = menu.getChildren("photoitem");
						displayNode((XmlElement)photos.get(0));
						isFirst = false;						
					}
				}
			}
			return;
		}
		
		// fall back to carousel view
		pendingBuys.clear();

		Log.v(TAG, "displayMenu: " + menu.toString());
		String background = menu.get(MenuAttribute.background);
		// An empty background is taken from the nearest enclosing menu, one level only; that value
		// may itself be empty, in which case no background is set.
		if (background.equals("")) {
			Menu parentMenu = findParentMenu(menu);
			if (parentMenu != null) {
				background = parentMenu.get(MenuAttribute.background);
			}
		}

		// The language is taken before the path check, so it changes even when this menu's content
		// is loaded from a path.
		String lang = menu.get(MenuAttribute.language);
		if (!lang.equals("")) {
			language = lang;
		}
		String path = menu.get(MenuAttribute.path);
		if (!path.equals("")) {
			try {
				parser.loadPath(path);
				return;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		currentNode = menu;
		
		coverFlow.reset();
		coverFlow.removeOverlays();
		if (background != null && !background.equals("")) {
			coverFlow.setBackgroundDrawable(dataStore.loadDrawable(background));
		}
		coverFlow.setYOffset(0);
		coverFlow.setScale(0.7f);

		List children = menu.getAllChildren();
		Iterator i = children.iterator();
		while (i.hasNext()) {
			XmlElement node = (XmlElement)i.next();
			if (node instanceof Item) {
				Item item = (Item)node;
				// Items whose feature string fails isFeatureEnabled get no card.
				if (isFeatureEnabled(item.get(ItemAttribute.feature))) {
					String title = item.get(ItemAttribute.title);
					image = item.get(ItemAttribute.image);
					coverFlow.addItem(image, title, item, new ItemClickListener(item));
				}
			}
			else if (node instanceof com.welrelia.android.template.menu.xml.model.Button) {
				com.welrelia.android.template.menu.xml.model.Button b = (com.welrelia.android.template.menu.xml.model.Button)node;
				String buttonType = b.get(ButtonAttribute.type);
				// Only language buttons become overlays: a 55 dp square with 10 dp margins at the
				// named corner, top right for unknown positions. Other button types are skipped
				// without a log.
				if (buttonType.equals("language")) {
					final android.widget.Button languageButton = new android.widget.Button(this);
					Drawable d = dataStore.loadDrawable(b.get(ButtonAttribute.image));
					languageButton.setBackgroundDrawable(d);
					languageButton.setOnClickListener(new com.welrelia.android.template.ButtonClickListener(this, b));
					String position = b.get(ButtonAttribute.position);
					int gravity;
					if (position.equals("topright")) {
						gravity = Gravity.TOP | Gravity.RIGHT;
					}
					else if (position.equals("topleft")) {
						gravity = Gravity.TOP | Gravity.LEFT;
					}
					else if (position.equals("bottomleft")) {
						gravity = Gravity.BOTTOM | Gravity.LEFT;
					}
					else if (position.equals("bottomright")) {
						gravity = Gravity.BOTTOM | Gravity.RIGHT;
					}
					else {
						gravity = Gravity.TOP | Gravity.RIGHT;
					}
					FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
							dpToPx(55), dpToPx(55), gravity);
					frameParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
					languageButton.setLayoutParams(frameParams);
					runOnUiThread(new com.welrelia.android.template.AddButtonRunnable(this, languageButton));
				}
			}
			else {
				Log.e(TAG, "Unexpected menu child: " + node.getClass());
			}
		}
		
	}
	
	/**
	 * Requires a loaded player, so callers check isPlaying first. Resets the panel to its play
	 * state through a ViewHolder cast, so it belongs to audio menus only.
	 */
	final void releaseMedia() {
		mediaPlayer.release();
		mediaPlayer = null;
		((ViewHolder)detailView).setPlaybackState(PlaybackState.play);		
	}
		
	/**
	 * Performs the action described by the given node. Returns true when
	 * the remaining sibling nodes should not be processed.
	 */
	final boolean displayNode(XmlElement menuNode) {
		// Dispatch compares exact classes, so a subclass of a model type falls through to the
		// unexpected-tag log.
		boolean result = false;

		Class cl = menuNode.getClass();

		if (cl.equals(Actions.class) || cl.equals(Item.class)
				|| cl.equals(com.welrelia.android.template.menu.xml.model.Button.class)) {
			// Containers run their children, and a true result from a stopping child is passed up.
			result = displayChildren(menuNode);
		}
		else if (cl.equals(Menu.class)) {
			displayMenu((Menu)menuNode);
		}
		else if (cl.equals(Open.class)) {
			Open n = (Open)menuNode;
			// Opens the url attribute with ACTION_VIEW.
			String url = n.get(OpenAttribute.url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
		else if (cl.equals(Movie.class)) {
			Movie n = (Movie)menuNode;
			String file = n.get(MovieAttribute.name);
			
			// The movie starts only with a valid license and downloaded expansions.
			LicenseState state = LicenseManager.getLicenseState();
			
			Log.v(TAG, "startMovie " + file + " " + state.toString() + " Market: " + LicenseManager.loadMarketName(this));
			
			switch(state) {
			case LICENSE_STATE_INVALID:
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.dialog_title_invalid_license);
				dialog.setMessage(R.string.dialog_message_license_invalid);
				dialog.show();				
				break;
			// A license not yet checked starts a check and falls through to the in-progress
			// dialog.
			case LICENSE_STATE_NOT_CHECKED:
				Log.e("MA", "Unexpected license state (not checked)");
				LicenseManager.checkLicense(this);
			case LICENSE_STATE_CHECK_IN_PROGRESS:
				AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
				dialog2.setTitle(R.string.dialog_title_license);
				dialog2.setMessage(R.string.dialog_message_license_in_progress);
				dialog2.show();				
				break;
			case LICENSE_STATE_VALID:
				// When ensureDownloaded returns false it has already opened the downloader.
				if (ensureDownloaded()) {
					Intent showVideo = new Intent(this, MoviePlayerActivity.class);
					tracker.trackPageView("/video/" + file);
					tracker.dispatch();
					showVideo.putExtra("video", file);
					showVideo.putExtra("language", language);
					startActivity(showVideo);
				}
				break;
			}

		}
		else if (cl.equals(Shops.class)) {
		}
		else if (cl.equals(Dialog.class)) {
			Dialog dialog = (Dialog)menuNode;
			// Scheduling keeps per-dialog counters in a preferences file named by the dialog id.
			// The duration, delay and period attributes are re-saved on every visit, and
			// nbOfLaunch counts visits starting at 1.
			String dialogId = getDialogAttr(dialog, DialogAttribute.id);
			String duration = getDialogAttr(dialog, DialogAttribute.duration);
			String delay = getDialogAttr(dialog, DialogAttribute.delay);
			String period = getDialogAttr(dialog, DialogAttribute.period);
			int durationPref = -1;
			int delayPref = -1;
			int periodPref = -1;
			int nbOfLaunchPref = -1;
			// A DialogRetire node with this id stores retired as 1; such dialogs skip all
			// counting.
			boolean retired = getPreference(dialogId, "retired") == 1;
			if (!retired) {
				if (!savePreference(dialogId, "duration", Integer.parseInt(duration))) {
					Log.e("XmlParser","unable to save dialog preference");
				}

				durationPref = getPreference(dialogId, "duration");
				// Zero or unset duration means no limit.
				if (durationPref == -1 || durationPref == 0)
					durationPref = Integer.MAX_VALUE; //duration is inf by default

				if (!savePreference(dialogId, "delay", Integer.parseInt(delay))) {
					Log.e("XmlParser", "unable to save dialog preference");
				}
				delayPref = getPreference(dialogId, "delay");
				if (delayPref == -1 || delayPref == 0)
					delayPref = 1; 

				if (!savePreference(dialogId, "period", Integer.parseInt(period))) {
					Log.e("XmlParser", "unable to save dialog preference");
				}
				periodPref = getPreference(dialogId, "period");
				if (periodPref == -1 || periodPref == 0)
					periodPref = 1; // period is 1 by default

				// The currentduration counter is seeded to 1 on the first visit only.
				if (getPreference(dialogId, "currentduration") == -1) {
					if (!savePreference(dialogId, "currentduration", 1)) {
						Log.e("XmlParser", "unable to save dialog preference");
					}
				}

				if ((nbOfLaunchPref = getPreference(dialogId, "nbOfLaunch")) == -1) {
					if (!savePreference(dialogId, "nbOfLaunch", 1)) {
						Log.e("XmlParser",
								"unable to save dialog preference");
					}
					nbOfLaunchPref = 1;
				}
				else {
					if (!savePreference(dialogId, "nbOfLaunch", ++nbOfLaunchPref)) {
						Log.e("XmlParser","unable to save dialog preference");
					}
				}
				// Shown once the visit count passes the delay, then on every period-th visit,
				// while count divided by period stays under duration. E.g. delay 2, period 3,
				// duration 5: visits 3, 6, 9 and 12 show it (12/3 is 4); visit 15 gives 5, not
				// under 5, so it stops. With the defaults it appears from the second visit on.
				if(nbOfLaunchPref > delayPref){
					if (periodPref == 1 || ((nbOfLaunchPref - delayPref) % periodPref == 1))
						if (nbOfLaunchPref/periodPref < durationPref){
							showDialog(dialog);
						}
				}
			}
		}
		else if (cl.equals(DialogRetire.class)) {
			// Read by the dialog branch: a retired dialog is never shown again.
			savePreference(((DialogRetire)menuNode).get(DialogRetireAttribute.id), "retired", 1);
		}
		else if (cl.equals(AudioItem.class)) {
			// Fills the audio panel; valid only while an audio menu is shown.
			playAudioItem(menuNode);
		}
		else if (cl.equals(PhotoItem.class)) {
			// Uses the first photo and the first description child, so both must exist or get(0)
			// throws. Photo names map .png and .jpg to the .dat names in the data store, and
			// newlines in the description become HTML line breaks.
			PhotoItem p = (PhotoItem)menuNode;
			List photos = menuNode.getChildren("photo");
			
			Photo photo = (Photo)photos.get(0);
			String photoImage = photo.get(PhotoAttribute.image).replace(".png", ".dat").replace(".jpg", ".dat");
			
			PhotoPanel panel = (PhotoPanel)detailView;
			String image = p.get(PhotoItemAttribute.image);
			image = image.replace(".png", "").replace(".jpg", "");
			image += "sanskrit.dat";
			Description description = (Description)menuNode.getChildren("description").get(0);
			String text = description.get(DescriptionAttribute.description).replace("\n", "<br>");
			panel.setImage(dataStore.loadBitmap(photoImage));
			panel.webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
			// Each panel tap advances through this item's photos.
			panel.setPhotoClickListener(new PhotoClickListener(photos));
		}
		
		else if (cl.equals(If.class)){
			If ifNode = (If)menuNode;
			// Visible only if the product attribute names a product in the loaded purchases, or
			// the feature attribute is non-empty and enabled; an If with neither stays hidden.
			boolean visible = true;
			String product = ifNode.get(IfAttribute.product);
			List purchaseList;
			if (product == null || product.length() <= 0
					|| (purchaseList = InAppController.getInstance((Context)this).getPurchases()) == null
					|| !purchaseList.contains(product))
				visible = false;

			String feature = ifNode.get(IfAttribute.feature);
			if(feature != null && feature.length() > 0){
				visible = visible || isFeatureEnabled(feature);
			}
			if(visible)
				result = displayChildren(menuNode);
		}

		else if (cl.equals(Execute.class)) {
			Execute e = (Execute)menuNode;
			// The parsed asset is appended to this node's parent, beside the Execute node;
			// displayChildren iterates a copy, so the added child is not run in the current pass.
			attachAsset(e.get(ExecuteAttribute.file), menuNode.getParent());
		}
		else if (cl.equals(Target.class)) {
			Target t = (Target)menuNode;
			// The target asset is parsed but attached nowhere.
			attachAsset(t.get(TargetAttribute.file), null);
			// a target ends processing of the remaining siblings
			result = true;
		}

		else if (cl.equals(com.welrelia.android.template.menu.xml.model.Log.class)) {
			com.welrelia.android.template.menu.xml.model.Log log = (com.welrelia.android.template.menu.xml.model.Log)menuNode;
			Log.w(TAG, "[LOG] " + log.get(LogAttribute.value));
		}		
		else if (cl.equals(Random.class)) {

		}
		else if (cl.equals(RestoreTransactions.class)) {
		}
		else if (cl.equals(Buy.class)) {
			Buy b = (Buy)menuNode;
			// The purchase is consumed first and the Buy parked; its children run from
			// onPurchasesLoaded once that product appears in the purchase list.
			String product = b.getPackageId();
			InAppController.getInstance((Context)this).consumePurchase(product);
			pendingBuys.put(product, b);
		}
		else if (cl.equals(Variable.class)) {
			Variable variable = (Variable)menuNode;				
			// Stored in the parser under the given name.
			parser.setVariable(variable.get(VariableAttribute.name), variable.get(VariableAttribute.value));
		}
		else if (cl.equals(Install.class)) {
			// Music is the default type, also for unknown type names.
			InstallMediaType type = InstallMediaType.MEDIA_MUSIC;
			Install install = (Install)menuNode;
			String title = install.get(InstallAttribute.title);
			String file = install.get(InstallAttribute.file);
			String device = install.get(InstallAttribute.device);

			// Ignore items that are destined for other devices
			if (!"android".equals(device)) {
				Log.i(TAG, "Ignoring install for device " + device);
			}
			else {
				// A missing title falls back to the file name.
				if (title == null) {
					title = file;
				}
				String typeName = install.get(InstallAttribute.type);
				if ("video".equals(typeName)) {
					type = InstallMediaType.MEDIA_VIDEO;
				}
				else if ("music".equals(typeName)) {
					type = InstallMediaType.MEDIA_MUSIC;
				}
				else if ("ringtone".equals(typeName)) {
					type = InstallMediaType.MEDIA_RINGTONE;
				}

				// A failed extraction deletes the file, so the exists check below catches it.
				File path = extractMedia(file);
				if (!path.exists()) {
					Log.e(TAG, "Could not find media file: " + file + " (" + title + ")");
				}
				else {
					ContentValues values = new ContentValues();
					int duration = readMediaDuration(path);
					values.put(MediaStore.MediaColumns.DATA, path.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, title);
					values.put(MediaStore.MediaColumns.SIZE, path.length());
					// The media store takes only a concrete type: the file's extension gives it where
					// it is known.
					String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file));

					// Ringtone entries are flagged as ringtone, notification and alarm; music
					// entries only as music.
					switch (type) {
					case MEDIA_MUSIC:
					case MEDIA_RINGTONE:
						values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/*");
						values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
						values.put(MediaStore.Audio.Media.IS_RINGTONE, type == InstallMediaType.MEDIA_RINGTONE);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == InstallMediaType.MEDIA_RINGTONE);
						values.put(MediaStore.Audio.Media.IS_ALARM, type == InstallMediaType.MEDIA_RINGTONE);
						values.put(MediaStore.Audio.Media.IS_MUSIC, type == InstallMediaType.MEDIA_MUSIC);
						values.put(MediaStore.Audio.Media.ARTIST, "Sample Studio / Example");
						break;

					case MEDIA_VIDEO:
						values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "video/*");
						values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
						break;       

					default:
						break;
					}
					Log.i(TAG, "installMedia :" + path.getAbsolutePath() + " duration: " + Integer.toString(duration));
					// A ringtone is inserted under the audio content URI for its path, and the
					// returned entry becomes the default phone ringtone.
					if (type == InstallMediaType.MEDIA_RINGTONE) {
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(path.getAbsolutePath());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							// Since Android 10 the media store keeps its files itself: the entry is
							// named after the file, whose bytes are then copied into it.
							values.remove(MediaStore.MediaColumns.DATA);
							values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.getName());
						}
						Uri resultUri = this.getContentResolver().insert(uri, values) ;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && resultUri != null) {
							try {
								copy(new FileInputStream(path), getContentResolver().openOutputStream(resultUri));
							} catch (IOException e) {
								Log.e(TAG, "copy into the media store", e);
							}
						}
						Log.i(TAG, "the ringtone uri is :" + resultUri);
						RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, resultUri);
					}
				}
			}
		}
		else if (cl.equals(Back.class)) {
			goBack();
		}
		else
			Log.e(TAG, "Unexpected xml tag: " + cl);
		return result;
	}
	
	/**
	 * Runs children in order and stops at the first that returns true, returning it, so a Target
	 * inside a nested container also stops the outer siblings.
	 */
	final boolean displayChildren(XmlElement menuNode) {
		boolean result = false;
		List nodes = menuNode.getAllChildren();
		// copy otherwise loading additional xml files will fail as underlying list
		// would be changed during iteration
		nodes = new ArrayList(nodes); 
		Iterator i = nodes.iterator();
		while(i.hasNext()) {
			result = displayNode((XmlElement)i.next());
			if (result) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Runs a language button's node on click.
	 */
	class ButtonClickListener implements OnClickListener {
		
		com.welrelia.android.template.menu.xml.model.Button b;
		
		public ButtonClickListener(com.welrelia.android.template.menu.xml.model.Button b) {
			this.b = b;
		}
		
		@Override
		public void onClick(View v) {
            displayNode(b);			
		}	
	}


	/**
	 * Copies a file of the data store (the expansion) into the app's external files folder, so a
	 * media store entry can point at it. When it cannot be read, no file is left behind.
	 */
	private File extractMedia(String name) {
		File out = new File(getExternalFilesDir(null), name);
		try {
			copy(dataStore.openStream(name), new FileOutputStream(out));
		} catch (Exception e) {
			Log.e(TAG, "extractMedia " + name, e);
			out.delete();
		}
		return out;
	}

	/**
	 * Copies in 8 KB chunks until read returns 0 or -1, and closes the output and then the input
	 * in finally; callers hand over both streams.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * An overlay button runs its actions.
	 */
	final void onMenuButtonClicked(com.welrelia.android.template.menu.xml.model.Button b) {
		displayNode(b);
	}

	/**
	 * A click on the centred audio card: an item still to buy starts its purchase, others run
	 * their actions (e.g. an install).
	 */
	final void insertAudioItem(AudioItem item) {
		if (item.getPurchaseState() == PurchaseState.TO_PURCHASE) {
			item.buy();
		}
		else {
			displayChildren(item);
		}
	}

	/**
	 * Opens the photo screen on the item's photos (their names in the data store).
	 */
	final void openPhotoItem(PhotoItem item) {
		ArrayList<String> names = new ArrayList<String>();
		for (XmlElement p : (List<XmlElement>) item.getChildren("photo")) {
			names.add(((Photo)p).get(PhotoAttribute.image).replace(".png", ".dat").replace(".jpg", ".dat"));
		}
		Intent intent = new Intent(this, PhotoView.class);
		intent.putStringArrayListExtra("photos", names);
		startActivity(intent);
	}

	/**
	 * Stops any clip and resets the panel to play before showing the new item, so switching cards
	 * leaves no old clip playing; both buttons get listeners bound to this item. The cover loads
	 * on the UI thread, and the item needs a description child.
	 */
	final void playAudioItem(XmlElement menuNode) {
		AudioItem item = (AudioItem)menuNode;
		
		ViewHolder p = (ViewHolder)detailView;
		android.widget.Button button = p.getButton();
		p.setPlaybackState(PlaybackState.play);
		if (isPlaying()) {
			releaseMedia();
		}
		runOnUiThread(new AudioDetailRunnable(item));
		p.getPreviewButton().setOnClickListener(new PlayClickListener(item));
		button.setOnClickListener(new BuyClickListener(item));

		p.setDetails(
				item.get(AudioItemAttribute.title), 
				((Description)item.getChildren("description").get(0)).get(DescriptionAttribute.description), 
				item.get(AudioItemAttribute.price), 
				item.get(AudioItemAttribute.duration));
	}

	/**
	 * When expansions are missing, opens the downloader and returns false so the caller stops.
	 */
	private boolean ensureDownloaded() {
		if (!LicenseManager.getExpansionsOk()) {
			Intent i = new Intent(this, DownloaderActivity.class);
			startActivity(i);
			return false;
		}
		return true;
	}
	
	private boolean isPlaying() {
		return (mediaPlayer != null);
	}
	
	@Override
	public final void onShow() {
		try {
			// The parser gets this activity as listener before parsing, so onParsed can be called
			// back.
			parser.attach(this);
			// Looks for "<main_xml><LANG>.xml" among the root assets, e.g. main_xml "menu" with
			// locale language "de" gives "menuDE.xml"; otherwise the EN file is used. This local
			// language shadows the field, which stays unchanged.
			String language = Locale.getDefault().getLanguage().toUpperCase();
			String[] filenames = getAssets().list("");
			String fname = "";
			boolean found = false;
			for (String filename : filenames) {
			    fname = filename;
				if (filename.equals(String.format("%s%s.xml", getString(R.string.main_xml), language))) {
					found = true;
					break;
				}
			}
			if(!found)
				fname = String.format("%sEN.xml", getString(R.string.main_xml));
			// The chosen asset name is logged as a Flurry event.
			FlurryAgent.logEvent(fname);
			parser.parseAsset(fname);
		}
		catch(Exception e) {
			Log.e(TAG, "onLoadFinished", e);
		}
	}
	
	/**
	 * Defers display of the parsed menu to the UI thread.
	 */
	@Override
	public final void onParsed(XmlElement menu) {
		Log.v(TAG, "onparsefinished");
		runOnUiThread(new com.welrelia.android.template.DeferredItemRunnable(this, menu));
	}
	
	/**
	 * Called with the list of purchased products once it is loaded.
	 */
	@Override
	public final void onPurchasesLoaded(List purchases) {
		// Update the state of the items of the current menu.
		if (currentNode != null) {
			// Items of the shown menu are flagged for a state refresh; buttons are skipped and
			// other children logged.
			for (XmlElement n : (List<XmlElement>) currentNode.getAllChildren()) {
			    if (n instanceof Item) {
        			((Item)n).markToUpdateState();
			    } else if (n instanceof com.welrelia.android.template.menu.xml.model.Button) {
			        // buttons need no update
			    } else {
			        Log.e(TAG, "Expected item child and got: " + n);
			    }
			}
		}
		// resume actions waiting for completion of purchase load
		Iterator i = purchases.iterator();
		while(i.hasNext()) {
			String product = (String)i.next();
			XmlElement action = (XmlElement)pendingBuys.get(product);
			if (action != null) {
				pendingBuys.remove(product);
				displayChildren(action);
			}
		}
		// Reorders cards by purchase state and redraws the audio panel for the selected card, so
		// its buy and preview state matches.
		coverFlow.sortByPurchase();
		CarouselItem selected = coverFlow.getSelectedItem();
		if (selected != null && selected.getItem().getClass() == AudioItem.class) {
			playAudioItem((AudioItem)selected.getItem());
		}
		for (Iterator j = dialogs.iterator(); j.hasNext(); ) {
			WeakReference r = (WeakReference)j.next();
			// Dialogs already collected return null and are skipped.
			NotificationDialog dlg = (NotificationDialog)r.get();
			if (dlg != null) {
				dlg.dismiss();
			}
		}
		dialogs.clear();
	}

	@Override
	final public void onHide() {
		// Hiding the carousel goes up one level, like the back key.
		goBack();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Installed first, so crashes during the rest of setup are logged.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this));
        try {
        		// Expansions are loaded before dataStore is read below; an IOException is logged
        		// and setup goes on.
        		LicenseManager.loadExpansions(getApplicationContext(), false);
    			LicenseManager.checkLicense(this);
        } catch (IOException e) { Log.e("MA","DataEngine init", e); }
        dataStore = LicenseManager.getExpansions();

        tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(R.string.UAGoogleAnalytics), this);
        tracker.trackPageView("/Application");
        tracker.dispatch();
        
        // The carousel gets this activity as its view listener and becomes the whole content view.
        coverFlow = new CarouselView(this, this);
    	setContentView(coverFlow);	
        
        // onShow parses through this parser.
        parser = new MenuParser(this);
    }
    
	@Override
	protected void onDestroy() {
		// Ends the analytics session started in onCreate.
		tracker.stopSession();
		coverFlow = null;
		super.onDestroy();
	}
    
	@Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
    	// Returning true consumes the back key; only its release goes back, so one press goes up
    	// one level.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (event.getAction() == KeyEvent.ACTION_UP) {
    			goBack();
    		}
    		return true;
    	}
    	return false;
    	
    }

    @Override
	protected void onPause() {
    	super.onPause();
    	// Forwarded to the license manager on each pause.
    	LicenseManager.pause();
    }

	@Override
	protected void onResume() {
    	super.onResume();
    }

	@Override
	protected void onStart() {
    	super.onStart();
		// The purchase listener and Flurry session are added here and removed in onStop, so
		// purchase callbacks arrive only while the activity is started.
		InAppController.getInstance(this).addListener(this);
		FlurryAdHelper.startSession(this);
	}

	@Override
    protected void onStop() {
        super.onStop();
    	InAppController.getInstance(this).removeListener(this);
    	FlurryAdHelper.endSession(this);
    }
}

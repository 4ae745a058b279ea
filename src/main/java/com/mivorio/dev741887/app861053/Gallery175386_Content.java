/*
 * Shows a gallery of photos that are stored as app assets and listed in string-array resources,
 * one full-screen page per photo, with captions, sharing and set-as-wallpaper actions.
 * PhotoPagerAdapter builds a PhotoViewerFragment for each page and keeps weak references to the
 * live ones, so that caption toggles and page scrolls can reach them through updateFragment.
 * Setting a wallpaper starts in setWallpaperWithPermission, can pass through
 * onRequestPermissionsResult, and ends in setAsWallpaper. That method either streams the asset
 * into WallpaperManager or copies it to public storage with saveImage and hands it to a chooser.
 * WallpaperSetReceiver is registered in onCreate and unregistered in onDestroy, and it shows a
 * success toast only while wallpaperPending is set. Caption visibility survives recreation under
 * the "CaptionState" key.
 */
package com.mivorio.dev741887.app861053;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays the gallery photos full size in a ViewPager.
 */
public class Gallery175386_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances of this activity; only isParentReachable uses it.
     */
    private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int currentPage = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * False in instant apps, which hides both wallpaper menu entries and makes setAsWallpaper do
     * nothing.
     */
    private boolean wallpaperEnabled = !IntentHelper.isInstantApp();
    private boolean shareEnabled = true;
    /**
     * Initial caption state when nothing is saved; when false, the captions toggle is removed from
     * the options menu.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or after the
     * success toast, so the receiver only reports wallpaper changes this screen started.
     */
    private boolean wallpaperPending = false;
    
    /**
     * Current caption visibility: it is handed to every fragment getItem creates and flipped by
     * the captions menu item.
     */
    private boolean captionsShown = captionsDefault;
    
    /**
     * Created in onCreate and passed to every page fragment.
     */
    private ImageLoader imageLoader = null;
    
    private Uri saveImage(int page, boolean isWallpaper) {
    	String src = getPhotoPath(page);
		File imageFile = null;
		Uri imageUri = null;
		if (src != "")
		{
			imageUri = Uri.parse(src);
			if (imageUri != null)
			{
				String name = imageUri.getLastPathSegment();
				// The extension keeps its dot, e.g. ".jpg" from "beach.jpg".
				String ext = name.substring(name.lastIndexOf("."));
				if(isWallpaper) {
					if (name != null && !"".equals(name)) {
						ext = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
					else {
						name = "wallpaper";
						ext = ".jpg";
					}
				}
				else {
					if (name == null || "".equals(name)) {
						name = "image";
						ext = ".jpg";
					}
				}
				// Before Froyo there is no public-directory API, so the same Pictures path is
				// built by hand.
				File parentDir = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Momoland Wallpaper HD");
				else
					parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Momoland Wallpaper HD");
				
				// If the folder can't be created, opening the output file fails later and the
				// IOException branch returns null.
				if (!parentDir.exists())
					parentDir.mkdirs();
				String uriStr = parentDir.getAbsolutePath();
				if (uriStr != null)
					uriStr = uniqueFileUri(uriStr, name, ext);
					
				if (uriStr != null) {
					imageUri = Uri.parse(uriStr);
					if (imageUri != null)
						imageFile = new File(imageUri.getPath());
				}
				else
					imageUri = null;
				
				if (imageFile != null) {
					try {
			            // Open file descriptor of source file (which is an asset in this example)
			            AssetFileDescriptor descriptor = getResources().getAssets().openFd(src);
			            // Copy to new file
			            copyAsset(descriptor, imageFile);
			            // The scan lets the copy appear in MediaStore, which setAsWallpaper
			            // queries next.
			            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
			        } catch (IOException e) {
			            e.printStackTrace();
			            // A null result makes setAsWallpaper show the failure toast.
			            imageUri = null;
			        }
				}
			}
		}
		
		return imageUri;			
	}
	
    private static String uniqueFileUri(String parentPath, String name, String ext) {
		int number = 0;
		String fileName = name + ext;
		File sdcardFile = new File(parentPath, fileName);
		while(sdcardFile.exists()) {
			number++;
			fileName = name + number + ext;
			sdcardFile = new File(parentPath, fileName);
		}
		
		fileName = "file://" + parentPath + File.separator + fileName;
		
		return fileName;
	}
	
    /**
     * Set to 2 before each request; onRequestPermissionsResult handles case 2 by retrying
     * setAsWallpaper on the current page.
     */
    private int permissionRequestCode;
    /**
     * Calls setAsWallpaper straight away if storage write permission is held. Otherwise it
     * requests the permission, first showing a rationale dialog if the user denied it before, and
     * the result arrives in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
    	permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			 if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				 String message = getString(R.string.file_save_permission_request);
				 DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() { 		 
					 @Override
					 public final void onClick(DialogInterface dialog, int which) {
						 // One listener serves both buttons; only OK goes on to request the
						 // permission.
						 if (which != DialogInterface.BUTTON_POSITIVE)
							 return;
						 ActivityCompat.requestPermissions(Gallery175386_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								 permissionRequestCode);
					 }
				 };
				 
				 new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
			 }
			 else {
				 ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
			 }
		 }
		else
			setAsWallpaper(pager.getCurrentItem());
    }
    
    /**
     * The range check lets callers pass position + 1 past the last page harmlessly. Going through
     * instantiateItem returns the page's fragment and also records it in the adapter's
     * weak-reference map.
     */
    private void updateFragment(int position, boolean captions, boolean showBigCaption) {
    	if(position >= 0 && position < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
			if(fragment != null)
				fragment.showCaptions(captions, showBigCaption);
		}
    }
    
	/**
     * Copies raw byte data from one location to another.
     * @param assetFd The asset to copy
     * @param copy Where to copy the file to
     * @throws IOException
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File copy) throws IOException
    {
    	// The asset is copied in 8 KB chunks.
    	byte[] buffer = new byte[8192];
    	InputStream in = null;
    	OutputStream out = null;
    	try 
    	{
    		in = new BufferedInputStream(assetFd.createInputStream());
    		out = new BufferedOutputStream(new FileOutputStream(copy));

    		int read;
    		// read returns -1 at end of stream; only the bytes actually read are written, since
    		// the last chunk is usually partial.
    		while ((read = in.read(buffer)) != -1) {
    			out.write(buffer, 0, read);
    		}
    	}
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    		throw e;
    	}
    	finally 
    	{
    		// Both streams are closed on success and on failure; close errors are logged and
    		// rethrown as well.
    		try 
    		{
    			if (in != null)
    				in.close();
    			if (out != null)
    				out.close();
    		}
    		catch (IOException e) {
    			e.printStackTrace();
    			throw e;
    		}
    	}
    }
    
    /**
     * Supplies one fragment per entry of the photo-files array and keeps weak references to the
     * live ones, so the activity can reach them without keeping destroyed pages in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
    	public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// The map entry stays after the fragment is removed, but its reference is cleared, so
			// readers get null and skip it.
			super.destroyItem(container, position, object);
			if(fragments != null) {
				WeakReference<Fragment> fragRef = fragments.get(position);
				if(fragRef != null) {
					Fragment frag = fragRef.get();
					if(frag != null) {
						fragRef.clear();
					}
				}
			}
		}

		@Override
		public final int getCount() {
			// Read from resources on every call. The titles and captions arrays must be at least
			// this long, because getItem indexes all three arrays with the same position.
			return getResources().getStringArray(R.array.Gallery175386_photo_files).length;
		}
		
		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if(res != null)
			{
				String[] photos = res.getStringArray(R.array.Gallery175386_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery175386_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery175386_photo_captions);
				
				if(photos != null && photoTitles != null && photoCaptions != null)
				{
					// The prefix matches getPhotoPath, so sharing and wallpaper act on the same
					// asset that the page shows.
					return PhotoViewerFragment.newInstance("Gallery175386/gallery_861053_741887_175386/" + photos[position], photoTitles[position], photoCaptions[position], captionsShown, imageLoader);
				}
			}
			return null;
		}
		
		
		/**
		 * Maps position to weak fragment reference; instantiateItem writes it, destroyItem clears
		 * it and the captions toggle reads it.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if(obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> fragRef = fragments.get(position);
				// The old reference for this position is cleared before it is replaced.
				if(fragRef != null)
					fragRef.clear();
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			
			return obj;
		}
	}
	
    /**
     * Returns a chooser for ACTION_SEND whose stream is the asset path under the app's
     * FileAssetProvider content URI. It returns null when sharing is off or the position has no
     * photo. The MIME type is image/jpeg whatever the file extension.
     */
    private Intent createShareIntent(int position) {
    	if(this.shareEnabled) {
	    	Intent shareIntent = null;
			if(shareEnabled)
			{
				shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("image/jpeg");
		        String photoPath = getPhotoPath(position);
		        if(photoPath != "")
		        {
		        	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev741887.app861053.provider.FileAssetProvider/" + photoPath));
		        }
		        else
		        {
		        	shareIntent = null;
		        }
			}
	        
	    	if(shareIntent != null)
	    		return Intent.createChooser(shareIntent, getString(R.string.share_using));
    	}
    	
    	return null;
    }
    
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe, position is the left page and position + 1 is the one coming in, so both
		// show the current caption state.
		updateFragment(position, captionsShown, false);
		updateFragment(position + 1, captionsShown, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public final void onPageSelected(int position) {
		pager.activeView = null;
		updateFragment(position, captionsShown, false);
	}
	
	/**
	 * Returns "" for positions outside the array, such as -1 or getCount(); callers take "" to
	 * mean there is no photo.
	 */
	private String getPhotoPath(int position) {
		String src = "";
		Resources res = getResources();
        String[] photos = res.getStringArray(R.array.Gallery175386_photo_files);
        if(position >= 0 && position < photos.length && photos[position] != "")
	        src = "Gallery175386/gallery_861053_741887_175386/" + photos[position];
		return src;
    }
    
    /**
     * Below Gingerbread, with no chooser support, the asset is streamed straight into
     * WallpaperManager. Otherwise the asset is copied out, a MediaStore content URI is found or
     * made for the copy, and an ATTACH_DATA chooser lets another app set it. If nothing handles
     * that intent, WallpaperHelper's fallback or the direct stream is used.
     */
    private void setAsWallpaper(int position) {
    	if(wallpaperEnabled) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
		    	String src = getPhotoPath(position);
				if (src != "") {
					try
					{
						// The flag is set before setStream so that the ACTION_WALLPAPER_CHANGED
						// broadcast it triggers finds the flag and shows the success toast.
						wallpaperPending = true;
						InputStream ims = getResources().getAssets().open(src);
						try {
							WallpaperManager.getInstance(this).setStream(ims);
						}
						finally {
							ims.close();
						}
						
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				if(wallpaperEnabled) {
				    String src = getPhotoPath(position);
					if (src != "")
					{
						// wallpaperEnabled is true on this path, so the copy is named
						// "wallpaper…".
						Uri imageUri = saveImage(position, wallpaperEnabled);
						if (imageUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File imageFile = new File(imageUri.getPath());
			            final String imageFilePath = imageFile.getAbsolutePath();

			            ContentResolver cr = getContentResolver();
			            
			            // Looks for an existing media row whose DATA column equals the copy's
			            // path; the scan requested in saveImage may not have finished yet.
			            Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			                    new String[] { MediaStore.Images.Media._ID },
			                    MediaStore.Images.Media.DATA + "=? ",
			                    new String[] { imageFilePath }, null);

			            if (imageCursor != null && imageCursor.moveToFirst()) {
			                int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
			                imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			            }
			            else {
			                if (imageFile.exists()) {
			                    ContentValues values = new ContentValues();
			                    values.put(MediaStore.Images.Media.DATA, imageFilePath);
			                    // Inserting a row gives the copy a content URI even before the
			                    // scanner has indexed it.
			                    imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			                }
			                else {
			                	imageUri = null;
			                }
			            }
			            if (imageCursor != null)
			            	imageCursor.close();
			            if(imageUri != null) {
			            	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			            	intent.setDataAndType(imageUri, "image/*");
			            	intent.putExtra("mimeType", "image/*");
			            	// The read and write grants let the chosen app open the media URI.
			            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			            	intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	
			            	getActivityTitleForAnalytics();
			            	
			            	try {
			            		startActivity(intent);
			            	}
			            	catch(ActivityNotFoundException anf) {
			            		// Reached when no installed app accepts ATTACH_DATA.
			            		if(WallpaperHelper.hasFallback())
			            			WallpaperHelper.showFallback(this);
			            		else {
			            			try{
			                			if(src != "")
			                			{
			                				try
			                				{
			                					wallpaperPending = true;
			                					InputStream ims = getResources().getAssets().open(src);
			                					try {
			                						WallpaperManager.getInstance(this).setStream(ims);
			                					}
			                					finally {
			                						ims.close();
			                					}
			                					
			                					getActivityTitleForAnalytics();
			                				}
			                				catch (IOException e)
			                				{
			                					wallpaperPending = false;
			                					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			                				}
			                			}
			                		}
			                		catch(NullPointerException npe) {
			                		}			            			
			            		}
			            	}
						}
					}
				}
			}
		}
    }
    
    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It only toasts after a direct setStream call, because
     * the chooser route never sets wallpaperPending.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
    	
    }
    
    @Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned twin, keeping the with-image or no-image
		// variant; any other style passes through unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		if (resId == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;
		return resId;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() { 
		return false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setToolbarTitle(R.string.Gallery175386_activity_title);
        
        // Saved state wins over captionsDefault; a bundle without the key gives true.
        if(savedInstanceState != null) {
        	captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        	captionsShown = captionsDefault;
        
        imageLoader = ImageLoader.with(this);
                
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
         
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(adapter);
        // The activity listens to page changes so that onPageScrolled and onPageSelected keep
        // captions in sync.
        pager.setOnPageChangeListener(this);
        
        int initialItem = -1;
        if(restorePosition) {
        	Bundle extras = this.getIntent().getExtras();

            if (extras != null) {
                // -1 means no position was passed, so the pager stays on page 0; otherwise it
                // jumps there without animation.
                initialItem = extras.getInt("index_position", -1);
            }
            
            if (initialItem != -1) {
                pager.setCurrentItem(initialItem, false);
            }
        }
        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	// Same key and default as onCreate.
    	if(state != null)
    		captionsShown = state.getBoolean("CaptionState", true);
    	super.onRestoreInstanceState(state);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	if(savedInstanceState != null)
    		savedInstanceState.putBoolean("CaptionState", captionsShown);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    protected void setContentView()
    {
		setContentView(R.layout.photo_main);
    }
    
    @Override
    protected boolean isDetailActivity() {
    	return true;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
	}
    
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery175386_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo";
    }
    
    @Override
    protected boolean isParentReachable() {
		if(themeHelper.isParentReachable(this, "material")){
			return true;
		}
		
		return false;
	}
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
	        case 2: {
	        	// An empty result array, or a denial, leaves the wallpaper unset.
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	        		setAsWallpaper(pager.getCurrentItem());
	            return;
	        }
	        default:
	        	// Any other request code goes to the base activity.
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
        if(menu != null) {
        	
        	// These items come from the XML menu and are removed when their feature is off.
        	if(!captionsDefault)
            	menu.removeItem(R.id.captions);
            
        	if(!wallpaperEnabled)
            	menu.removeItem(R.id.set_as_wallpaper);
        }
        
        if(shareEnabled) {	
	        // The share item is added in code rather than from XML and always shows in the toolbar
	        // with an icon.
	        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(item != null){
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null){
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case R.id.share:
    			startActivity(createShareIntent(pager.getCurrentItem()));
    			return true;
        	case R.id.set_as_wallpaper:
        		setWallpaperWithPermission();
        		return true;
        	case R.id.captions:
        		// The current page gets the big-caption variant; every other live fragment in the
        		// map is updated without it. The loop runs over all positions, and only live
        		// entries are non-null.
        		captionsShown = !captionsShown;
        		int page = pager.getCurrentItem();
        		updateFragment(page, captionsShown, true);

        		for(int i = 0; i < adapter.getCount(); i++) {
        			Fragment frag = null;
        			WeakReference<Fragment> fragRef = adapter.fragments.get(i);
        			if(fragRef != null)
        				frag = fragRef.get();
        			PhotoViewerFragment fragment = (PhotoViewerFragment)frag;
        			if(fragment != null && i != page) {
        				fragment.showCaptions(captionsShown, false);
        			}
        		}
        		return true;
        	default:
        		return super.onOptionsItemSelected(item);
        }
    }
        
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
		
		// Items are told apart by group (1 wallpaper, 3 share); every item id is 0, so
		// onContextItemSelected switches on the group id.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if(wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if(shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	int page = pager.getCurrentItem();
    	if(page == -1)
    		return super.onContextItemSelected(item);
    	
    	switch(item.getGroupId()) {
    	case 1:
    		if(wallpaperEnabled) {
    			setWallpaperWithPermission();
    		}
    		break;
    	case 2:
    		// onCreateContextMenu adds nothing to group 2; such an item is still reported as
    		// handled.
    		break;
    	case 3:
    		if(shareEnabled) {
    			Intent intent = createShareIntent(page);
		    	if(intent != null)
		    		startActivity(intent);
    		}
    		break;
		default:
		    return super.onContextItemSelected(item);
    	}
		return true;
    }
}

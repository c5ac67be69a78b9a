/*
 * Shows one bundled wallpaper, chosen by the "index" extra and decoded from assets
 * images/<index>.jpg into orignalBitmap. Three buttons act on it. Stretch re-encodes the bitmap to
 * JPEG and hands it to WallpaperManager. Screen-lock and share send ACTION_ATTACH_DATA and
 * ACTION_SEND intents with a StreamProvider content URI and read permission granted. Other methods
 * write the bitmap to external storage, either as a fixed temp file or as WallPapers/<index>.jpg.
 * The permanent save runs on a worker thread and reports through a Handler toast.
 */
package com.dorvilia.glitterwallpapers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.commonsware.cwac.provider.StreamProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends Activity
{

	/**
	 * Used both as the URI authority and as the key for StreamProvider's prefix in getUri.
	 */
	private static final String AUTHORITY = "com.commonsware.cwac.provider.pinkwallpapers";
	private static final Uri PROVIDER = Uri.parse("content://"+ AUTHORITY);
	public Boolean isFileSaved = false;
	/**
	 * Written on the save thread and read by the runnable posted back to the UI thread.
	 */
	public Boolean isFileSavedOnSDCard = false;
	File wallpaperOnSDFilePAth;	
	/**
	 * Fixed name at the root of external storage; each saveToExternalSorage call overwrites it.
	 */
	File wallpapertempFilePath =  new File(Environment.getExternalStorageDirectory() +
											File.separator + "Glitter_Wallpaper.jpg");
	File wallpaperSDCardDirectory =  new File(Environment.getExternalStorageDirectory() +
			File.separator + "WallPapers"+File.separator);
	/**
	 * Null if the asset failed to open; setWallpaperFullStrech then shows the error toast.
	 */
	Bitmap orignalBitmap = null;
	String strechWallpaperMessage = "Wallpaper has been set successfully";
	/**
	 * Defaults to 0 when the extra is missing; it names the asset read, the saved file and the
	 * shared URI path.
	 */
	int index = 0;
	ProgressDialog progressDialog;
	public WallpaperManager wManager;
	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);	
		index = getIntent().getIntExtra("index", 0);
		AssetManager assetManager = getApplicationContext().getAssets();
        try
        {
	        // For example, index 7 reads images/7.jpg.
	        InputStream istr = assetManager.open("images/"+index+".jpg");
	        orignalBitmap = BitmapFactory.decodeStream(istr);	        
	        istr.close();
        }
        catch (IOException e) 
	    {
	    	e.printStackTrace();
        }
        initialization();
        wManager = WallpaperManager.getInstance(getApplicationContext());
	}
	@Override
	protected void onDestroy() 
	{
		if(orignalBitmap != null)
			orignalBitmap.recycle();
		super.onDestroy();
	}
	public void initialization()
	{
	    NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView);
	    
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice("YOUR_DEVICE_ID")
	        .build();
	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
	    // Created here and closed at once, so nothing shows until saveWallpaperToSDCardPermanently
	    // calls show.
	    progressDialog = new ProgressDialog(ShareActivity.this);			
		progressDialog.setMessage("Please Wait....");
		progressDialog.hide();
	    progressDialog.dismiss();
		// One listener serves all three buttons and dispatches on the view id.
		View.OnClickListener clickListner = new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				 if(v.getId() == R.id.buttonStrech)
				 {
				      setWallpaperFullStrech();
				 }
				 else if(v.getId() == R.id.buttonScreenLock)
				 {
				      setAsScreenLock();
				 }
				 else if(v.getId() == R.id.buttonShareAs)
				 {
					 shareImage();
				 }			
			}
	    };
	    findViewById(R.id.buttonStrech).setOnClickListener(clickListner);
	    findViewById(R.id.buttonScreenLock).setOnClickListener(clickListner);
	    findViewById(R.id.buttonShareAs).setOnClickListener(clickListner);
	}
	public void setWallpaperFullStrech() 
	{
		System.gc();
		try 
		{
			if(orignalBitmap != null)
			{		       
				// setStream takes a stream, so the bitmap is compressed to JPEG at quality 100 in
				// memory and wrapped as a byte stream.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	orignalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		    	byte[] bitmapdata = bos.toByteArray();
		    	bs = new ByteArrayInputStream(bitmapdata); 
			    wManager.setStream(bs); 
			    wManager.setWallpaperOffsetSteps(0.0f, 0.0f);
			    strechWallpaperMessage = "Wallpaper has been set successfully";
			    Toast.makeText(getApplicationContext(), strechWallpaperMessage, Toast.LENGTH_LONG).show(); 
			}
			else
			{
				strechWallpaperMessage = "There is some error occured.Please try again";
				Toast.makeText(getApplicationContext(), strechWallpaperMessage, Toast.LENGTH_LONG).show(); 
			}
		}
		catch (IOException e)
		{
			strechWallpaperMessage = "There is some error occured.Please try again";
			Toast.makeText(getApplicationContext(), strechWallpaperMessage, Toast.LENGTH_LONG).show(); 
			e.printStackTrace();
		}  
	}	
	public void saveWallpaperToSDCardPermanently()
	{
		// Needs mounted external storage; otherwise only a toast is shown.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			progressDialog.show();
			//Save in a background thread
			final Handler handlerupdate = new Handler();
			Runnable runnableUpdate = new Runnable()
			{
				public void run() 
				{
					//UI Work can only be done in Main Tread
					progressDialog.hide();
					progressDialog.dismiss();
					if(isFileSavedOnSDCard)
						Toast.makeText(getApplicationContext(), "Wallpaper successfully saved on "+wallpaperOnSDFilePAth, Toast.LENGTH_LONG).show(); 
					else
						Toast.makeText(getApplicationContext(), "There is some error occured. Please try again", Toast.LENGTH_SHORT).show(); 
				}
			};
			// The compress-and-write work runs off the UI thread; the post comes only after
			// saveToExternalSoragePermanent returns.
			Thread t = new Thread()
			{
				public void run() 
				{
					saveToExternalSoragePermanent(orignalBitmap);
					handlerupdate.post(runnableUpdate);
				}
			};
			t.start();        
		}
		else
		{
			Toast.makeText(getApplicationContext(), "This feature requires SD Card, Please insert SD Card and try again", Toast.LENGTH_SHORT).show(); 
		}
	}
	public void saveToExternalSoragePermanent(Bitmap bitmapImage) 
	{
		// Reset first so an earlier success is not reported for this attempt.
		isFileSavedOnSDCard = false;
		if (!wallpaperSDCardDirectory.exists())
		{
		    wallpaperSDCardDirectory.mkdirs();
		}
		// The file is named by index, for example WallPapers/7.jpg, and an existing file is
		// deleted so it is overwritten.
		wallpaperOnSDFilePAth = new File (wallpaperSDCardDirectory, index+".jpg");
		if(wallpaperOnSDFilePAth.exists()) //Check if File already exists then delete it
			wallpaperOnSDFilePAth.delete();

	    try 
	    {
	    	// A failure here is only printed; FileOutputStream creates the file itself when it is
	    	// missing.
	    	wallpaperOnSDFilePAth.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try 
		{
			FileOutputStream fos = new FileOutputStream(wallpaperOnSDFilePAth);
			// A null bitmap throws here, and the catch leaves the flag false.
			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			isFileSavedOnSDCard = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isFileSavedOnSDCard = false;
		}        
	}
	/**
	 * Writes to the fixed temp path; when storage isn't mounted it returns with isFileSaved false.
	 */
	public void saveToExternalSorage(Bitmap bitmapImage)
	{
		isFileSaved = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if(wallpapertempFilePath.exists())
				wallpapertempFilePath.delete();

			try 
			{
				wallpapertempFilePath.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try 
			{
				FileOutputStream fos = new FileOutputStream(wallpapertempFilePath);
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				isFileSaved = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				isFileSaved = false;
			}
		}
	}
    /**
     * Offers a chooser of apps that accept ACTION_ATTACH_DATA for a JPEG, and ignores any
     * exception.
     */
    public void setAsScreenLock()
	{
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		try 
        {
			Uri uri = getUri();
			if(uri != null)
			{
				intent.setDataAndType(uri, "image/jpeg");
				intent.putExtra("mimeType", "image/jpeg");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ShareActivity.this.startActivity(Intent.createChooser(intent, "Set as:")); 
			}
		} catch (Exception e) 
        {
			
		}
	}
    public void shareImage()
    {
    	// The path serves only to find the extension: "assets/7.jpg" gives "jpg", which
    	// MimeTypeMap maps to a MIME type.
    	String path = "assets/" + index + ".jpg";
    	Intent share = new Intent(Intent.ACTION_SEND);
    	String extension=null;

    	int i=path.lastIndexOf('.');

    	if (i>0) {
    		extension=path.substring(i+1);
    	}

    	if (extension!=null) {
    		share.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
    	}

    	// Read permission lets the chosen app open the content URI.
    	share.putExtra(Intent.EXTRA_STREAM, getUri());
    	share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	startActivity(Intent.createChooser(share, "Share Asset"));
    }

    private Uri getUri()
    {
    	String path = "assets/" + index + ".jpg";
    	
    	return(PROVIDER.buildUpon()
    			.appendPath(StreamProvider.getUriPrefix(AUTHORITY))
    			.appendPath(path).build());
    }

	/**
	 * Holds the stream last passed to setWallpaperFullStrech's setStream call.
	 */
	ByteArrayInputStream bs ;
}

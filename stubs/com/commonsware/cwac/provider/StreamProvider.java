// Stand-in for CWAC-Provider's StreamProvider (not served by the registries here). It serves
// content://<authority>/<prefix>/<name>/<file> from the assets folder that the provider's
// meta-data entry <name> names.
package com.commonsware.cwac.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class StreamProvider extends ContentProvider {
	private static final HashMap<String, String> PREFIXES = new HashMap<String, String>();

	/** The prefix of an authority's URIs, made once per process. */
	public static synchronized String getUriPrefix(String authority) {
		String prefix = PREFIXES.get(authority);
		if (prefix == null) {
			prefix = UUID.randomUUID().toString();
			PREFIXES.put(authority, prefix);
		}
		return prefix;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			return getContext().getAssets().openFd(assetPath(uri));
		} catch (IOException e) {
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment()));
	}

	private String assetPath(Uri uri) throws FileNotFoundException {
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !segments.get(0).equals(getUriPrefix(uri.getAuthority())))
			throw new FileNotFoundException(uri.toString());
		String path = TextUtils.join("/", segments.subList(1, segments.size()));
		int slash = path.indexOf('/');
		ProviderInfo info = getContext().getPackageManager().resolveContentProvider(uri.getAuthority(), PackageManager.GET_META_DATA);
		// The assets folder comes from a plain meta-data string keyed by the segment after the
		// prefix, unlike CWAC-Provider, which reads its paths from an XML resource named in
		// meta-data.
		String folder = slash < 0 || info.metaData == null ? null : info.metaData.getString(path.substring(0, slash));
		if (folder == null)
			throw new FileNotFoundException(uri.toString());
		return folder + path.substring(slash);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Always null in this stub, unlike CWAC-Provider, which answers with the file's display
		// name and size.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}

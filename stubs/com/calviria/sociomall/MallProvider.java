// Stand-in for the Soc.io Mall app's two content providers: "<mall package>.credentials" gives the
// logged-in Mall user (parent id and its token, AES-encrypted with the key the licensing API decrypts
// with), "<mall package>.license" gives the release id of the calling app's Mall release. No one is
// logged in and no release is known until logIn/setReleaseId are called.
package com.calviria.sociomall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MallProvider extends ContentProvider {
    private static final SecretKeySpec TOKEN_KEY = new SecretKeySpec(new byte[16], "AES");
    private static String parentId;
    private static byte[] cipherToken;
    private static String releaseId;

    /** Logs a Mall user in (null logs out). */
    public static synchronized void logIn(String user, String token) throws Exception {
        parentId = user;
        cipherToken = null;
        if (user != null) {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, TOKEN_KEY);
            cipherToken = cipher.doFinal(token.getBytes("UTF-8"));
        }
    }

    public static synchronized void setReleaseId(String id) {
        releaseId = id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        synchronized (MallProvider.class) {
            if (uri.getAuthority().endsWith(".credentials")) {
                MatrixCursor c = new MatrixCursor(new String[] {"parent_id", "token"});
                if (parentId != null)
                    c.addRow(new Object[] {parentId, cipherToken});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"release_id"});
            if (releaseId != null)
                c.addRow(new Object[] {releaseId});
            return c;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

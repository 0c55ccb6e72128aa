/*
 * Reads a parent id and an encrypted token from a content provider and turns them into a
 * Credentials object. readCredentials takes the first row, reads column 0 as text and column 1 as
 * a blob, decrypts the blob with a fixed AES key and decodes the bytes as UTF-8. It returns null
 * when the provider gives no cursor or no rows, and lets every cryptographic or encoding exception
 * reach the caller.
 */
package app.license;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CredentialProvider {

    public static Credentials readCredentials(Context context) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cursor c = null;
        Credentials credentials = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(credentialsUri, null, null, null, null);

            // A null cursor, as when no provider answers this URI, or an empty result both yield
            // null rather than an exception.
            if (c == null || !c.moveToFirst()) {
                return credentials;
            }

            String parentId = c.getString(0);
            byte[] cipherToken = c.getBlob(1);

            // The name "AES" gives no mode or padding, so the security provider's defaults apply;
            // the stored blob must have been encrypted with the same ones.
            Cipher decryptionCipher = Cipher.getInstance("AES");
            decryptionCipher.init(Cipher.DECRYPT_MODE, cipherKey);
            byte[] tokenBytes = decryptionCipher.doFinal(cipherToken);

            String token = new String(tokenBytes, "UTF-8");

            credentials = new Credentials(parentId, token);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return credentials;
    }

    private static Uri credentialsUri = Uri.parse("content://com.calviria.sociomall.credentials/");

    // unused column projection
    static {
        (new String[1])[0] = "parent_id";
    }

    private static SecretKeySpec cipherKey = new SecretKeySpec(new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00}, "AES");
}

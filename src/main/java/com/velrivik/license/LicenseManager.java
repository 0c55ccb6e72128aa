/*
 * Downloads a license file for a device and unique id, parses it into key/value entries, and finds
 * the entry whose key is a hash derived from both ids. The public constructor picks a device
 * identifier from the telephony device ID, then the Wi-Fi MAC address, then the Android ID; the
 * private constructor rejects blank ids. fetchLicense returns raw bytes that the caller passes to
 * loadLicense, and getEntry can find something only after loadLicense has filled the table. The
 * derived salt and each computed hashed key are cached on the instance.
 */
package com.velrivik.license;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import org.apache.http.Header;

/**
 * The LicenseManager downloads and loads license data and then offers access to the 
 * license entry for its unique id. 
 */
public final class LicenseManager {
 
	/**
	 * Maps the text before the first colon of each license line to its entry. A repeated key
	 * replaces the earlier entry.
	 */
	private final Hashtable entries = new Hashtable();
	/**
	 * Caches feature name to hashed key, so getEntry computes each hash once. It is cleared
	 * together with entries on every reload.
	 */
	private final Hashtable hashedKeys = new Hashtable();
	private final String uniqueId;
	private final String deviceId;
	private String appName;
	/**
	 * Computed on first use in getEntry from deviceId and uniqueId, which are both final, so once
	 * set it never changes.
	 */
	private String salt;
	private static final Header userAgentHeader = new UserAgentHeader();
	
	 /**
     * Instantiates a licence manager for the given device and for the specified unique id. It will try to obtain
     * the IMEI, then the Wi-Fi MAC address, then the Android ID, and call the following constructor
     * 
     * @param appName The application name, "Unnamed" if empty
     * @param uniqueId The entry from the license we will be looking for
     * @param context The current execution context used to obtain the device identifier 
     */
	public LicenseManager(String appName, String uniqueId, Context context) {
		// resolveDeviceId may return null, which the private constructor rejects by throwing
		// Error.
		this(appName, uniqueId, resolveDeviceId(context));
	}
	
	private static String resolveDeviceId(Context context) {
		 TelephonyManager tm = null;
        Object obj = null;
        if (context != null) {
            // "phone" and "wifi" are the telephony and Wi-Fi system service names; a missing or
            // differently typed service leaves the manager null.
            if ((obj=context.getSystemService("phone"))!=null
                    && obj instanceof TelephonyManager) {
                tm = (TelephonyManager)obj;
            }
        }
        WifiManager wm = null;
        if (context != null) {
            if ((obj=context.getSystemService("wifi"))!=null
                   && obj instanceof WifiManager) {
                 wm = (WifiManager)obj;
            }
       }

        ContentResolver cr = resolveContentResolver(context);
        // Tries each source in order and stops at the first non-null value. A null manager makes
        // its reader's call throw, which the reader catches and returns as null.
        String deviceId = readDeviceId(tm);
        
        if (deviceId == null){
        	deviceId = readMacAddress(wm);
        	if (deviceId == null)
        		deviceId = readAndroidId(cr);
        }
        
        return deviceId;
	}
   
   /**
    * Creates a licence manager for the given device and for the specified unique id
    * 
    * @param appName The application name, "Unnamed" if empty
    * @param uniqueId The entry from the license we will be looking for
    * @param deviceId The identifier of the device
    */
   private LicenseManager(String appName, String uniqueId, String deviceId) {
       // Blank ids throw Error rather than an Exception, so a catch (Exception) block around
       // construction will not intercept them.
       if (uniqueId == null || "".equals(uniqueId.trim())) {
           throw new Error("Inconsistent Unique Identifier");
       }
       
       this.uniqueId = uniqueId;
       
       if (deviceId == null || "".equals(deviceId.trim())) {
           throw new Error("Inconsistent Device Identifier");
       }
       this.deviceId = deviceId;
       
       // A null or whitespace-only name is replaced with "Unnamed".
       if (appName == null || "".equals(appName.trim())) {
    	   appName = "Unnamed";
       }
       
       this.appName = appName;
   }
   
   /**
    * Any exception from getContentResolver yields null instead of propagating.
    */
   private static ContentResolver resolveContentResolver(Context context) {
       ContentResolver cr = null;
       if (context != null) {
           try{
               cr = context.getContentResolver();
           }catch(Exception e){
               cr = null;
           }
       }
       return cr;
   }
   
   /**
    * Spaces are removed from the ID; any exception is treated as no ID.
    */
   private static String readAndroidId(ContentResolver cr) {
       String id = null;
       try {
           id = Settings.Secure.getString(cr,Settings.Secure.ANDROID_ID);
           if(id!=null) {
              id = id.replaceAll(" ", "");
           }
       } catch (Exception e) {
           id = null;
       }
       return id;
   }

   /**
    * Colons and spaces are stripped, so colon-separated pairs become one string. A result that is
    * left empty becomes null, which sends resolveDeviceId on to the Android ID.
    */
   private static String readMacAddress(WifiManager wm) {
       String id = null;
       try{
           WifiInfo info = wm.getConnectionInfo();
           if(info!=null){
               id = info.getMacAddress();
           }
       } catch (Exception e) {
           id = null;
       }
       if(id!=null){
           id = id.replaceAll(":", "");
           id = id.replaceAll(" ", "");
           if("".equals(id)){
               id = null;
           }
       }
       return id;
   }
   
   /**
    * Returns null on exception, on a null ID, or when every character after space removal is '0'.
    * For example, "000000000000000" is rejected, while "0000001" is kept.
    */
   private static String readDeviceId(TelephonyManager tm) {
       String deviceId = null;
       try{
           deviceId = tm.getDeviceId();
       } catch (Exception e) {
           return deviceId = null;
       }

       if(deviceId == null) {
           return null;
       }
       deviceId = deviceId.replaceAll(" ", "");
       // an identifier made only of zeros is not valid
       boolean valid = false;
       for(int i=0,length=deviceId.length(); i < length; ++i){
           if(deviceId.charAt(i)!='0'){
              valid = true;
              break;
           }
       }
       if(!valid) {
           return null;
       }
       
       return deviceId;
   }

   /**
    * Returns the MD5 of the string's platform-default bytes as lower-case hex, always 32
    * characters long.
    */
   private static String md5(String input) {
	    String encoded = null;
	    
	    try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();
        
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
            {
                // The mask turns a signed byte into 0..255, so -1 becomes "ff" rather than
                // "ffffffff". The padding turns 0x0A into "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                int pad = 2 - h.length();
                while (pad > 0)
                {
                    hexString.append("0");
                    pad--;
                }
                hexString.append(h);                
            }
            
            encoded = hexString.toString();
        }
        catch (NoSuchAlgorithmException e){
        	// can not happen
        }
        
	    return encoded;
	}
	 
	/**
	 * Clears both tables and then refills them line by line, splitting at the first colon, so
	 * "a:b:c" gives key "a" and value "b:c". A line without a colon, including an empty line,
	 * throws Error and leaves only the lines read before it.
	 */
	private void loadLicenses(InputStream in) throws IOException {
	        if(in==null) {
	            throw new IllegalArgumentException("Invalid input stream");
	        }
	        this.entries.clear();
	        this.hashedKeys.clear();
	
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	
	        while(true){

	            String line = reader.readLine();
	            if(line==null) {
	                break;
	            }
	            
	            int idx = line.indexOf(':');
	            if(idx==-1) {
	                throw new Error("Altered license data.");
	            }
	            this.entries.put( line.substring(0,idx), new LicenseEntry( line.substring(0,idx),  line.substring(idx+1) ));
	        }
    }
	
    private void downloadLicense(OutputStream out) throws IOException {
        if(out == null) {
            throw new IllegalArgumentException("Invalid output stream.");
        }
        
        // The base comes from the velrivik.server system property, with a built-in default.
        // deviceId and uniqueId are URL-encoded as the last two path segments.
        String url = System.getProperty("velrivik.server", "https://slideme.org/velrivik2/") + URLEncoder.encode(deviceId, "UTF-8") + "/" + URLEncoder.encode(uniqueId, "UTF-8");
       
        URL urlObj = new URL(url);
        URLConnection urlConnection = urlObj.openConnection();  
        urlConnection.setRequestProperty(userAgentHeader.getName(), userAgentHeader.getValue());
        InputStream in = urlConnection.getInputStream();

        // copy contents of in into out
        BufferedOutputStream bout = new BufferedOutputStream(out, 1024);
        // Copies the response one byte at a time through a 1024-byte buffer. The flush pushes the
        // remaining bytes into out, which is left open for the caller.
        int kk;
        while((kk=in.read())!=-1) {
            bout.write(kk);
        }
        bout.flush();
        
        // A failure while closing the input is ignored, since all data has already been copied.
        try
        {
        	in.close();
        }
        catch(Exception e) {
        	
        }
    }
	
    /**
     * Encodes the string's platform-default bytes as Base64, turning each 3 bytes into 4
     * characters. Trace for "ab": bytes 0x61 and 0x62 remain with buffserSize 2, and the shift
     * gives 0x616200. Its 6-bit groups 24, 22 and 8 map to "YWI", and one '=' is added, giving
     * "YWI=".
     */
    private static String base64Encode( String s ) {
        final byte[] data = s.getBytes();
        // cache the byte length
        final int len = (data.length);

        final StringBuffer sb = new StringBuffer();
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

        // accumulator
        int buffer = 0;

        // the number of bytes stored in the buffer
        int buffserSize = 0; 

        for(int i=0; i<len; i++) {
            // shift the bytes to the left by 8 bits
            buffer <<= 8; 

            // add the current byte
            buffer |= 0xFF & data[i]; 

            // Three bytes fill 24 bits, which are written out as four 6-bit alphabet indices, high
            // bits first.
            if(++buffserSize == 3) {
                sb.append( chars.charAt( ( buffer >> 18 ) & 0x3F ) );
                sb.append( chars.charAt( ( buffer >> 12 ) & 0x3F ) );
                sb.append( chars.charAt( ( buffer >>  6 ) & 0x3F ) );
                sb.append( chars.charAt( ( buffer >>  0 ) & 0x3F ) );

                //clear the buffer
                buffer = 0; 

                // clean the number of bytes from the buffer
                buffserSize = 0;
            }
        }

        // Leftover bytes are shifted up as if zero-padded to 3 bytes. One leftover byte gives two
        // characters plus "==", and two leftover bytes give three characters plus "=".
        if(buffserSize != 0) {
            // shift the residuals in the buffer
            buffer <<= (3-buffserSize)*8;

            sb.append( chars.charAt( ( buffer >> 18  ) & 0x3F ) );
            sb.append( chars.charAt( ( buffer >> 12  ) & 0x3F ) );
            sb.append( (buffserSize==1)? '=' : chars.charAt( ( buffer >> 6  ) & 0x3F ) );
            sb.append( '=');
        }

        return sb.toString();
    }
	
	/**
	 * Loads the explicit bytes as a license. 
	 * 
	 * @param license the contents of a license file
	 * 
	 * @throws IOException
	 */
	public final void loadLicense(byte[] license) throws IOException{
        // Null or empty input is rejected before parsing, so the existing entries stay untouched
        // in those cases.
        if(license == null) {
            throw new IllegalArgumentException("Null license");
        }
        if(license.length==0) {
            throw new IllegalArgumentException("Invalid license");
        }
        
        loadLicenses(new ByteArrayInputStream(license));
    }
	
	/**
	 * Downloads the license data for this device and unique id
	 * 
	 * @return the downloaded license bytes
	 * @throws IOException in case an IOException occured while downloading the license
	 */
	public final byte[] fetchLicense() throws IOException {

        // The whole response is held in memory and returned as one array.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        downloadLicense(bout);
        bout.flush();
        return bout.toByteArray();
    }
	
	 /**
	 * Retrieves an entry from the license for the unique id of this manager
	 * 
	 * @return The entry for the required uniqueId or NULL if none is found
	 */
	public final LicenseEntry getEntry() {
		
		String feature = this.uniqueId;
        if (feature == null || "".equals(feature.trim())) {
            throw new IllegalArgumentException("Invalid feature");
        }
                    
        // Once a feature's hash is cached, later calls skip both MD5 computations.
        String hashedKey = (String) this.hashedKeys.get(feature);
        
        if (hashedKey != null) {
        	return (LicenseEntry) this.entries.get(hashedKey);
        }
        else
        {
        	if(salt==null) {
        		// salt = md5(base64(deviceId + ":" + uniqueId)), computed once per instance.
        		this.salt = md5(base64Encode(deviceId + ":" + uniqueId));
        	}
        	// Since feature equals uniqueId, the key is md5(base64(uniqueId + ":" + salt)). It is
        	// cached even when no entry matches, and a later loadLicense clears that cache anyway.
        	hashedKey = md5(base64Encode(feature + ":" + salt));
        	this.hashedKeys.put(feature, hashedKey);
        	// Returns null when the loaded license has no line with this hashed key, or when
        	// nothing has been loaded yet.
        	LicenseEntry entry = (LicenseEntry) this.entries.get(hashedKey);
        	return entry;
        }
	}
}

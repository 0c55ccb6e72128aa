/*
 * Holds process-wide state for the app's market, expansion assets and license check. The market
 * name comes from the "market" asset and decides the market id, which selects how checkLicense
 * verifies the license. Most branches start an asynchronous check whose listener or thread later
 * writes licenseState. loadExpansions reads the expansion list asset named after the package
 * suffix, opens each listed file that exists as a zip source, and puts the zip sources ahead of
 * the app resources in one composite source. Every field is static, so all callers share the
 * cache.
 */
package com.welrelia.android.template;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.welrelia.android.template.assets.AssetSource;
import com.welrelia.android.template.assets.CompositeAssetSource;
import com.welrelia.android.template.assets.ResourceAssetSource;
import com.welrelia.android.template.assets.ZipAssetSource;
import com.welrelia.android.template.download.ZipExpansionDownloaderService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class LicenseManager
{
    /**
     * Stays null until the market asset has been read successfully; once set it is never read
     * again by loadMarketName.
     */
    private static String marketName = null;
    /**
     * null until the first loadExpansions call, so getExpansions returns null before that.
     */
    private static AssetSource expansions = null;
    /**
     * Set when any listed expansion is missing or fails to open during the last load.
     */
    private static boolean expansionError;
    private static boolean expansionsOk;

    /**
     * Written by checkLicense, by the license callbacks and by the check threads, not only by this
     * class.
     */
    static LicenseState licenseState = LicenseState.LICENSE_STATE_NOT_CHECKED;

    // 1: Google Play, 2: no license check, 3: SlideME, 4: Sociomall, 5: Zirconia
    public static int getMarketId(final Context context)
    {
        // Null, unrecognised or "direct"-prefixed names keep the default 2, which means no license
        // check.
        int marketId = 2;

        loadMarketName(context);
        if(marketName != null)
        {
            if(marketName.equalsIgnoreCase("googleplay"))
                marketId = 1;
            else
                if(!marketName.equalsIgnoreCase("handster") && !marketName.equalsIgnoreCase("nook") && !marketName.equalsIgnoreCase("pocketgear") && !marketName.equalsIgnoreCase("amazon"))
                {
                    if(marketName.equalsIgnoreCase("slideme"))
                        marketId = 3;
                    else
                        if(marketName.equalsIgnoreCase("sociomall"))
                            marketId = 4;
                        else
                            if(marketName.equalsIgnoreCase("amazon"))
                                marketId = 5;
                            else
                                if(!marketName.startsWith("direct"))
                                    Log.e("DE", "Invalid market name: "+marketName);
                }
        }

        return marketId;
    }

    public static AssetSource getExpansions()
    {
        return expansions;
    }


    public static void checkLicense(final Activity activity) {
        // Runs only from NOT_CHECKED, so a check that is in progress or finished is not started
        // again; resetLicenseState reopens only an INVALID result.
        if ( licenseState == LicenseState.LICENSE_STATE_NOT_CHECKED ) {
            switch (getMarketId(activity)) {
            // This branch leaves licenseState unchanged here; only MarketLicenseCallback moves it
            // away from NOT_CHECKED.
            case 1:
                String deviceId = android.provider.Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

                MarketLicenseCallback licenseCallback = new MarketLicenseCallback();
                ServerManagedPolicy licensePolicy = new ServerManagedPolicy(activity, new AESObfuscator(ZipExpansionDownloaderService.getSaltBytes(), activity.getPackageName(), deviceId));
                LicenseChecker licenseChecker = new LicenseChecker(activity, licensePolicy, ZipExpansionDownloaderService.getEncodedPublicKey());

                licenseChecker.checkAccess(licenseCallback);
                break;

            case 2:

                licenseState = LicenseState.LICENSE_STATE_VALID;

                break;

            case 5:
                // The state is set to in-progress before the asynchronous check starts, so the
                // listener's later write is the final one.
                licenseState = LicenseState.LICENSE_STATE_CHECK_IN_PROGRESS;

                com.samsung.zirconia.LicenseManager licenseManager = new com.samsung.zirconia.LicenseManager(activity);

                licenseManager.setLicenseCheckListener(new ZirconiaLicenseListener());
                licenseManager.checkLicenseAsync();

                break;

            case 3:
                // Set before the thread starts, so a repeat checkLicense call cannot start a
                // second thread.
                licenseState = LicenseState.LICENSE_STATE_CHECK_IN_PROGRESS;

                Thread t = new VelriVikLicenseThread(activity);

                t.start();

                break;

            case 4:
                licenseState = LicenseState.LICENSE_STATE_CHECK_IN_PROGRESS;

                Thread t2 = new SociomallLicenseThread(activity);

                t2.start();

                break;
            }
        }
    }

    /**
     * Reads once, up to 1024 bytes; read returns -1 at end of stream, which is what 0xffffffff
     * equals as an int.
     */
    private static void readMarketName(final AssetManager assetManager) throws IOException
    {
        final byte buffer[] = new byte[1024];
        final InputStream marketIn = assetManager.open("market");
        final int readBytes = marketIn.read(buffer);
        if(readBytes == 0xffffffff)
            marketName = "";
        else
            marketName = new String(buffer, 0, readBytes);
    }

    /**
     * Returns expansionError, so true means at least one expansion was missing or unreadable; a
     * cached result is returned unless reload is set. An IOException from opening or parsing the
     * list asset propagates and leaves the previous expansions in place.
     */
    public static  boolean loadExpansions(final Context context, final boolean reload) throws IOException
    {
        boolean result;
        if(expansions == null || reload)
        {
            expansionError = false;
            final AssetManager assets = context.getAssets();
            try
            {
                // The market name is read again here even when it is already cached; a failure is
                // only logged.
                readMarketName(assets);
            }
            catch(IOException ex)
            {
                Log.e("DE", "Error reading market name", ex);
            }
            Log.i("DE", "Market "+marketName);
            final CompositeAssetSource asset = new CompositeAssetSource();
            final String postfix = getPackageSuffix(context);
            // For a package com.example.app, the suffix is "app" and the list asset is "app.urls".
            final InputStream fileListIn = assets.open(postfix+".urls");
            final ExpansionFileInfo expansionFileInfo[] = parseExpansionList(fileListIn);
            for(int count = 0; count < expansionFileInfo.length; count++)
            {
                final String fileName = expansionFileInfo[count].fileName;
                // A file counts as present only when it exists with the size the list gives for
                // it.
                if(Helpers.doesFileExist(context, fileName, expansionFileInfo[count].fileSize, false))
                {
                    try
                    {
                        final ZipAssetSource zipAssets = new ZipAssetSource(Helpers.generateSaveFileName(context, fileName));
                        asset.addSource(zipAssets);
                        Log.v("DE", "Expansion opened "+fileName);
                    }
                    catch(IOException ex)
                    {
                        Log.e("DE", "Opening expansion failed "+fileName);
                        expansionError = true;
                    }
                } else
                {
                    Log.v("DE", "Expansion not found "+fileName);
                    expansionError = true;
                }
            }

            final ResourceAssetSource base = new ResourceAssetSource(context);
            // The resource source is added after every zip source, so the composite holds at least
            // this one even when all expansions fail.
            asset.addSource(base);
            expansions = asset;
            expansionsOk = !expansionError;
            result = expansionError;
        } else
        {
            result = expansionError;
        }
        return result;
    }

    /**
     * Reads CSV rows of exactly three fields, using the second as the file name and the third as
     * the size; the first is ignored. A row "a,main.zip,1234" yields main.zip with size 1234. Rows
     * with another field count are logged and skipped, and a non-numeric size throws
     * NumberFormatException.
     */
    private static ExpansionFileInfo[] parseExpansionList(final InputStream in) throws IOException
    {
        final ArrayList<ExpansionFileInfo> fileList = new ArrayList<ExpansionFileInfo>();
        final InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
        final BufferedReader bReader = new BufferedReader(inReader);
        final CsvReader reader = new CsvReader(bReader);
        Log.v("DE", "reading zip file list");
        do
        {
            final String fields[] = reader.readFields();
            if(fields == null)
                break;
            if(fields.length != 3)
            {
                Log.e("DS", "CSV Error");
            } else
            {
                final String url = fields[1];
                final long fileSize = Long.parseLong(fields[2]);
                Log.v("DE", "new file: "+url+" "+fileSize);
                fileList.add(new ExpansionFileInfo(url, fileSize));
            }
        } while(true);
        inReader.close();
        in.close();
        bReader.close();
        return fileList.toArray(new ExpansionFileInfo[fileList.size()]);
    }

    public static String getPackageSuffix(final Context context)
    {
        // Returns the text after the last period, for example "app" from "com.example.app"; a name
        // with no period or ending in one is returned whole.
        String suffix = getQualifiedPackageName(context);
        final int lastPeriod = suffix.lastIndexOf('.');
        if(lastPeriod != 0xffffffff && lastPeriod < suffix.length() - 1)
            suffix = suffix.substring(lastPeriod+1);
        return suffix;
    }

    public static boolean getExpansionsOk()
    {
        return expansionsOk;
    }

    public static LicenseState getLicenseState() {
        return licenseState;
    }

    public static String getQualifiedPackageName(final Context context)
    {
        String packageName;
        try
        {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            Log.e("DE", "qualified package name failed", ex);
            // This placeholder has no period, so getPackageSuffix returns it unchanged.
            packageName = "NONAME";
        }
        return packageName;
    }

    public static String loadMarketName(final Context context)
    {
        // A failed read leaves marketName null, so the next call tries again; each attempt also
        // logs an error.
        if(marketName == null)
        {
            try
            {
                readMarketName(context.getAssets());
            }
            catch(IOException ex)
            {
                Log.e("DE", "readMarketname", ex);
            }
            Log.e("DE", "market==null");
        }
        return marketName;
    }

    public static void resetLicenseState() {
        // Only an INVALID result is cleared; VALID and in-progress states are kept.
        if(licenseState == LicenseState.LICENSE_STATE_INVALID) {
            licenseState = LicenseState.LICENSE_STATE_NOT_CHECKED;
        }
    }

    /**
     * Called when the menu is paused: a failed check is cleared, so the next checkLicense runs it
     * again.
     */
    public static void pause() {
        resetLicenseState();
    }

}

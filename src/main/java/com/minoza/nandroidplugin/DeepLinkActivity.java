/*
 * Receives an incoming intent. If its URI scheme equals the running app's package name, it passes
 * the whole URI string to NAndroidPlugin.DeeplinkDataCallback, then finishes at once without
 * showing anything.
 */
package com.minoza.nandroidplugin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class DeepLinkActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Uri protocolURI = this.getIntent().getData();
        // The Unity activity supplies the package name to compare against, so without it the link
        // is dropped.
        if (protocolURI != null && UnityPlayer.currentActivity != null)
        {
            Util.LogD("DeepLinkActivity: Scheme - " + protocolURI.getScheme());

            String packageName = UnityPlayer.currentActivity.getPackageName();

            if (protocolURI.getScheme().equals(packageName))
            {
                Util.LogD("DeepLinkActivity: Data - " + protocolURI.toString());
                NAndroidPlugin.DeeplinkDataCallback(protocolURI.toString());
            }
        }

        this.finish();
    }
}

/*
 * A screen with no layout. On creation it logs a message, submits a disconnect request through the
 * client base and finishes at once, so launching it only disconnects.
 */
package romz.dev.vpn.activities;

import android.os.Bundle;
import android.util.Log;

import com.panda912.muddy.ObfuscatedString;

public class OpenVPNDisconnect extends OpenVPNClientBase
{

    static {
        new ObfuscatedString(new long[] {-908784509849363783L, -5750472645361874063L, 5932725607872117856L, -921510209780652819L}).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(new ObfuscatedString(new long[]{-8582163088002302043L, 3631455470469356035L, -7508587367888796394L, -5595494811914791492L}).toString(), new ObfuscatedString(new long[]{81954859904864546L, -2873638321857303805L, 8749013695118618449L}).toString());
        submitDisconnectIntent (false);
        finish();
    }

}

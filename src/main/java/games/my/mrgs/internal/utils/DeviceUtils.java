package games.my.mrgs.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

public final class DeviceUtils {

    private DeviceUtils() { }

    /**
     * True where the active network is connected, through the Context the library was started with.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        Context context = ((MRGServiceImpl) MRGService.getInstance()).getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

package games.my.mrgs;

import android.content.Context;

import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGServiceImpl;

public abstract class MRGService {
    private static volatile MRGService instance;

    /**
     * The library's start: a game calls it once with its application Context and the geo server's URL.
     */
    public static void start(Context context, String geoUrl) {
        instance = new MRGServiceImpl(context.getApplicationContext(), new MRGSHost(geoUrl));
    }

    public static MRGService getInstance() {
        return instance;
    }
}

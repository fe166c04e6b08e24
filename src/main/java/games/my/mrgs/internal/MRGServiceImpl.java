/*
 * Concrete service that MRGService.start builds, holding the application Context and host settings
 * that helpers such as DeviceUtils read back by casting getInstance().
 */
package games.my.mrgs.internal;

import android.content.Context;

import games.my.mrgs.MRGService;

public final class MRGServiceImpl extends MRGService {
    private final Context context;
    private final MRGSHost host;

    public MRGServiceImpl(Context context, MRGSHost host) {
        this.context = context;
        this.host = host;
    }

    public Context getContext() {
        return context;
    }

    public MRGSHost getHost() {
        return host;
    }
}
